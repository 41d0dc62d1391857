/*
 * Drives MainActivity under Robolectric and checks, through the shadow web view, what WebFragment
 * does with loads, links, errors, downloads, menus, preferences, keys and the lifecycle. Each test
 * calls start for a fresh activity, which fills the fields with the fragment and its views. Config
 * flags are static and are read while the fragment is built, so tests set them before start, and
 * resetConfig clears them after every test.
 */
package com.norsadex.mobile.multiweb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norsadex.mobile.multiweb.R;
import com.norsadex.mobile.multiweb.interfaces.DrawerToFragment;
import com.norsadex.mobile.multiweb.util.Config;

import im.delight.android.webview.AdvancedWebView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Each job of the app, run from its launcher activity as a user or caller would. */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebFragment fragment;
    private AdvancedWebView webview;
    private ShadowWebView web;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refresh;

    /**
     * setup takes the activity through create, start, resume and visible, and idling then runs
     * whatever was posted. A second call builds a new activity and repoints every field at it.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (WebFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        webview = activity.findViewById(R.id.webview);
        web = shadowOf(webview);
        progressBar = activity.findViewById(R.id.progressBar);
        refresh = activity.findViewById(R.id.refreshBrowser);
    }

    @After
    public void resetConfig() {
        Config.useProgressBar = false;
        Config.useSwipeRefresh = false;
    }

    /**
     * The shadow holds the wrapper client that AdvancedWebView installed, so one call reaches both
     * the fragment's client and its listener methods, as a real page event would.
     */
    private WebViewClient client() {
        return web.getWebViewClient();
    }

    /**
     * Every method of this proxy returns the parsed URL, so only getUrl answers correctly. A call
     * that expects another type would fail with ClassCastException.
     */
    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebFragmentTest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    /**
     * Takes the next started activity off the queue, so each call uses up one intent. When none is
     * left, getAction throws NullPointerException.
     */
    private void assertViewed(String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /** Both overloads of the page's link check: whether the link goes out instead of loading here. */
    private void assertGoesOut(String url, boolean out) {
        assertEquals(out, client().shouldOverrideUrlLoading(webview, url));
        assertEquals(out, client().shouldOverrideUrlLoading(webview, request(url)));
        // Each overload that sends a link out starts its own view intent, hence two pops. The
        // final null check proves nothing else started, and for a kept link nothing at all.
        if (out) {
            assertViewed(url);
            assertViewed(url);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void click(int menuId) {
        shadowOf(activity).clickMenuItem(menuId);
        // Idling lets whatever the item posted, such as a dialog or a load, run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view in the latest dialog whose text holds the given text. */
    private static View inLatestDialog(String text) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches any view whose text contains the string, ignoring case. When
        // none matches, get(0) throws and the test fails here.
        return found.get(0);
    }

    /** The back key as the web view hands it to its key listener (Robolectric's web view does not). */
    private void backKey() {
        // View has no getter for its key listener, so it is read from the private mListenerInfo
        // holder by the framework's field names.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webview, "mListenerInfo"), "mOnKeyListener");
        // Both the down and the up event must be reported as handled, yet each press may move back
        // only one step, so only one of them may act.
        assertTrue(keys.onKey(webview, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(keys.onKey(webview, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
    }

    private void twoPagesInHistory() {
        // Two entries let the shadow go back exactly once, so the next back press finds no
        // history.
        web.pushEntryToHistory(Config.BaseUrl);
        web.pushEntryToHistory("https://webapp.example/two");
    }

    @Test
    public void startLoadsBaseUrlUnderTheActionBar() {
        start();
        assertEquals(Config.BaseUrl, web.getLastLoadedUrl());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("Web App", activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, progressBar.getVisibility());

        // The flag takes effect only with the second start, because it is read during the build.
        Config.useProgressBar = true;
        start();
        assertEquals(View.VISIBLE, progressBar.getVisibility());
    }

    @Test
    public void linksStayInsideOrGoOutInBothOverloads() {
        start();
        // A plain web link stays in the view, while a YouTube page and a tel: link both go out as
        // ACTION_VIEW of the same URL.
        assertGoesOut("https://news.example/a", false);
        assertGoesOut("https://m.youtube.com/watch", true);
        assertGoesOut("tel:123", true);
    }

    @Test
    public void swipeRefreshIsOffUnlessConfiguredThenReloads() {
        start();
        assertFalse(refresh.isEnabled());

        Config.useSwipeRefresh = true;
        Config.useProgressBar = true;
        start();
        assertTrue(refresh.isEnabled());
        // A pull shows the spinner, then the layout calls its listener (after an animation that
        // Robolectric does not draw).
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // The listener reloads once and turns the spinner off at once, without waiting for the
        // page to finish.
        assertEquals(1, web.getReloadInvocations());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void offlineStartAlertsAndPageErrorShowsNoticeThenReloadGoesHome() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the fragment's start treats as offline, and it answers
        // with an alert whose positive button opens the system settings.
        shadowOf(manager).setActiveNetworkInfo(null);
        start();
        assertNotNull(inLatestDialog("No internet connection!"));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // A second start raises a new alert, and its negative button only dismisses it.
        start();
        alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());

        client().onPageFinished(webview, Config.BaseUrl);
        client().onReceivedError(webview, WebViewClient.ERROR_HOST_LOOKUP, "offline", Config.BaseUrl);
        // A host lookup error makes the fragment load its own notice text as page data.
        assertTrue(web.getLastLoadData().data.contains("Please Check Wi-Fi or Mobile Data"));
        webview.loadUrl("https://webapp.example/other");
        click(R.id.menu_relaod);
        // After the error, the reload item loads the base URL again instead of reloading, even
        // though another URL was loaded since.
        assertEquals(Config.BaseUrl, web.getLastLoadedUrl());
        assertEquals(0, web.getReloadInvocations());
    }

    /** Whether each SETTINGS preference is applied as on (or else as off) to the web view. */
    private void assertSettingsOn(boolean on) {
        RoboWebSettings settings = (RoboWebSettings) webview.getSettings();
        assertEquals(on, settings.getAppCacheEnabled());
        assertEquals(on, settings.getGeolocationEnabled());
        // Cookie acceptance is kept by the process-wide CookieManager, not by the view's settings.
        assertEquals(on, CookieManager.getInstance().acceptCookie());
        assertEquals(on, settings.getJavaScriptEnabled());
        assertEquals(on, settings.getBuiltInZoomControls());
        // DESKTOPMODE is checked through the wide viewport, one of the settings that desktop mode
        // changes.
        assertEquals(on, settings.getUseWideViewPort());
    }

    @Test
    public void settingsMissingKeysAreOnAndFalseTurnsThemOff() {
        start();
        assertSettingsOn(true);

        // commit writes synchronously, so the next start already reads these values. With no saved
        // value, every key reads as on.
        activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit().putBoolean("CACHE", false)
                .putBoolean("LOCATION", false).putBoolean("COOCKIE", false).putBoolean("JAVASCRIPT", false)
                .putBoolean("ZOOM", false).putBoolean("DESKTOPMODE", false).commit();
        start();
        assertSettingsOn(false);
    }

    @Test
    public void backKeyGoesBackInHistoryThenClosesTheActivity() {
        start();
        twoPagesInHistory();
        backKey();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        backKey();
        assertEquals(1, web.getGoBackInvocations());
        // With history left, the key only goes back. With none left, it finishes the activity, and
        // goBack is not called again.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageEventsMoveProgressAndSetTitle() {
        Config.useProgressBar = true;
        start();
        web.getWebChromeClient().onProgressChanged(webview, 40);
        assertEquals(40, progressBar.getProgress());
        client().onPageStarted(webview, Config.BaseUrl, null);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        // With the progress bar on, a page start shows the bar and leaves the swipe spinner off,
        // and the finish hides the bar.
        assertFalse(refresh.isRefreshing());
        client().onPageFinished(webview, Config.BaseUrl);
        assertEquals(View.GONE, progressBar.getVisibility());
        // The shadow web view's title is the loaded URL.
        assertEquals("Web App", activity.getSupportActionBar().getTitle());
        // A plain word is loaded so that the shadow's title becomes readable text for the finished
        // page to copy. An empty title then leaves the previous title in place.
        webview.loadUrl("Welcome");
        client().onPageFinished(webview, "Welcome");
        assertEquals("Welcome", activity.getSupportActionBar().getTitle());
        webview.loadUrl("");
        client().onPageFinished(webview, "");
        assertEquals("Welcome", activity.getSupportActionBar().getTitle());

        Config.useProgressBar = false;
        start();
        client().onPageStarted(webview, Config.BaseUrl, null);
        assertEquals(View.GONE, progressBar.getVisibility());
        // With the bar off, the swipe spinner stands in for it: on at page start, off at finish.
        assertTrue(refresh.isRefreshing());
        client().onPageFinished(webview, Config.BaseUrl);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void downloadIsQueuedOrElseViewed() {
        start();
        web.getDownloadListener().onDownloadStart("https://webapp.example/files/report.pdf", "agent",
                "attachment; filename=report.pdf", "application/pdf", 10);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The queued request's destination ends with the name guessed from the content
        // disposition.
        assertEquals("report.pdf", shadowOf(shadowOf(manager).getRequest(0)).getDestination().getLastPathSegment());
        assertEquals("Downloading file", ShadowToast.getTextOfLatestToast());

        // DownloadManager.Request accepts only HTTP and HTTPS URIs, so this ftp link cannot be
        // queued and is opened with a view intent instead.
        web.getDownloadListener().onDownloadStart("ftp://webapp.example/report.pdf", "agent", "", "application/pdf", 10);
        assertViewed("ftp://webapp.example/report.pdf");
    }

    @Test
    public void externalPageRequestLoadsHere() {
        start();
        fragment.onExternalPageRequest("https://other.example/");
        assertEquals("https://other.example/", web.getLastLoadedUrl());
    }

    @Test
    public void optionsMenuItemsDoTheirJobs() {
        start();
        Menu menu = shadowOf(activity).getOptionsMenu();
        // At least six items are expected, all visible, and getItem past the menu's size would
        // throw.
        for (int i = 0; i < 6; i++) {
            assertTrue(menu.getItem(i).isVisible());
        }
        webview.loadUrl("https://webapp.example/two");
        // With no page finished yet, the reload item loads the base URL afresh. After a finish it
        // reloads in place.
        click(R.id.menu_relaod);
        assertEquals(Config.BaseUrl, web.getLastLoadedUrl());
        assertEquals(0, web.getReloadInvocations());
        client().onPageFinished(webview, Config.BaseUrl);
        click(R.id.menu_relaod);
        assertEquals(1, web.getReloadInvocations());

        twoPagesInHistory();
        click(R.id.menu_back);
        assertEquals(1, web.getGoBackInvocations());
        click(R.id.menu_forward);
        assertEquals(1, web.getGoForwardInvocations());
        click(R.id.menu_back);
        click(R.id.menu_home);
        assertEquals(Config.BaseUrl, web.getLastLoadedUrl());

        click(R.id.menu_about);
        inLatestDialog(activity.getString(R.string.AboutText));

        // The last back used up the history, so this back asks to exit. No closes that dialog, and
        // Yes from the exit item shows a toast and finishes the activity.
        click(R.id.menu_back);
        inLatestDialog("Exit ?");
        Dialog exit = ShadowDialog.getLatestDialog();
        inLatestDialog("No").performClick();
        assertFalse(exit.isShowing());
        click(R.id.menu_exit);
        inLatestDialog("Yes").performClick();
        assertEquals("Thank you for using our application!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void urlFromTheDrawerLoads() {
        start();
        ((DrawerToFragment) fragment).navActionClicked("https://webapp.example/news");
        assertEquals("https://webapp.example/news", web.getLastLoadedUrl());
    }

    @Test
    public void lifecycleReachesTheWebViewAndPickedFileReachesThePage() {
        start();
        Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> page = value -> received[0] = value;
        web.getWebChromeClient().onShowFileChooser(webview, page, null);
        // The chooser is started for a result on the activity, which passes the result through
        // MainActivity.onActivityResult to the fragment and the view.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://files/1");
        // receiveResult replays the result with the request code the chooser was started with,
        // which the view checks before answering the page.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, received[0][0]);

        controller.pause();
        assertTrue(web.wasOnPauseCalled());
        controller.resume();
        assertTrue(web.wasOnResumeCalled());
        controller.pause().stop().destroy();
        assertTrue(web.wasDestroyCalled());
    }
}
