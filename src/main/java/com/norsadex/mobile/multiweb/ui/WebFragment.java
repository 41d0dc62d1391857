/*
 * Hosts a web view that opens the URL passed to newInstance and keeps the host activity's action
 * bar, swipe-refresh spinner and progress bar in step with page loads. onCreateView inflates the
 * layout, reads the "SETTINGS" preferences and installs both web clients; setWebViewClient also
 * starts the first load, and applyPrefs runs after that load has been started. Web view listener
 * callbacks switch between progress bar and spinner and copy page titles to the action bar. Menu
 * items and the back key drive navigation, and the lifecycle overrides forward pause, resume,
 * destroy and activity results to the web view.
 */
package com.norsadex.mobile.multiweb.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.refactor.lib.colordialog.ColorDialog;
import cn.refactor.lib.colordialog.PromptDialog;

import com.norsadex.mobile.multiweb.R;
import com.norsadex.mobile.multiweb.databinding.FragmentWebBinding;
import com.norsadex.mobile.multiweb.interfaces.DrawerToFragment;
import com.norsadex.mobile.multiweb.util.Config;

import es.dmoral.toasty.Toasty;

import im.delight.android.webview.AdvancedWebView;

import java.net.MalformedURLException;
import java.net.URL;

public class WebFragment extends Fragment implements AdvancedWebView.Listener,DrawerToFragment {
    /**
     * Tag used for the log message written when the navigation drawer sends a URL.
     */
    private String TAG = "WebFragment";
    /**
     * Start URL, read from the "URL" argument in onCreateView; the reload and home menu items fall
     * back to it.
     */
    private String HOMEPAGE;
    private FragmentWebBinding binding;
    SharedPreferences preferences;
    /**
     * Starts as the activity title and is replaced by each usable page title in onPageFinished.
     */
    private String actionbarTitle;
    private String title;
    /**
     * Set true when a page finishes and false after the offline page is shown, so the reload item
     * knows whether to reload or load HOMEPAGE again.
     */
    boolean iswebviewLoaded=false;

    /**
     * Stores the URL under the "URL" key that onCreateView reads; a fragment made without these
     * arguments would fail in onCreateView when getArguments() returns null.
     */
    public static WebFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("URL", url);
        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments, the web view listener, the progress bar mode and the preferences are set
        // before the clients are installed, because setWebViewClient starts loading HOMEPAGE
        // straight away.
        binding = FragmentWebBinding.inflate(getLayoutInflater(),container,false);

        actionbarTitle = getActivity().getTitle().toString();
        HOMEPAGE = getArguments().getString("URL");
        binding.webview.setListener(getActivity(), this);
        binding.webview.setMixedContentAllowed(true);
        if (Config.useProgressBar){
            binding.progressBar.setVisibility(View.VISIBLE);
        }else {
            binding.progressBar.setVisibility(View.GONE);
        }
        preferences = getActivity().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        setWebChromeClient();
        setWebViewClient();
        applyPrefs();

        return binding.getRoot();
    }
    void setWebViewClient(){
        binding.webview.setWebViewClient(new WebViewClient(){

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Stays false if the URL cannot be parsed, so a malformed link is handed to an
                // external app rather than loaded here.
                boolean override = false;

                try {
                    URL url1 = new URL(url);
                    String host = url1.getHost();

                    if (!host.contains("play.google.com") && !host.contains("telephone") && !host.contains("mailto") && !host.contains("youtube") ){
                        override = true;

                    }else{
                        override = false;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                if (override){
                    // The default WebViewClient returns false, which lets the web view load the
                    // URL itself.
                    return super.shouldOverrideUrlLoading(view, url);
                }
                else {
                    try {
                        Intent in= new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        startActivity(in);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Returns true even when no app could handle the intent, so the web view never
                    // loads these links.
                    return true;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Same host rule as the older overload; this one takes a WebResourceRequest, the
                // form newer Android versions call.
                boolean override = false;
                String url = request.getUrl().toString();
                try {
                    URL url1 = new URL(url);
                    String host = url1.getHost();

                    if (!host.contains("play.google.com") && !host.contains("telephone") && !host.contains("mailto") && !host.contains("youtube")){
                        override = true;

                    }else{
                        override = false;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                if (override){
                    return super.shouldOverrideUrlLoading(view, request);
                }
                else {

                    try {
                        Intent in= new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        startActivity(in);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }

        });

        // The swipe listener below is still attached, but a disabled layout never starts a refresh
        // gesture.
        if (!Config.useSwipeRefresh) binding.refreshBrowser.setEnabled(false);

        binding.refreshBrowser.setColorSchemeColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorPrimary));
        binding.refreshBrowser.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // In progress-bar mode the spinner is hidden at once because the bar shows
                // progress; otherwise it stays until onPageFinished or onPageError clears it.
                if (Config.useProgressBar){
                    binding.refreshBrowser.setRefreshing(false);
                }

                binding.webview.reload();

            }
        });
        // The offline alert only offers to open settings; the homepage load below is attempted
        // whether or not a network is present.
        if (!isConnected())
        {
            noInternetAlert();
        }

        binding.webview.loadUrl(HOMEPAGE);
    }
    void applyPrefs(){
        // Each preference defaults to true when the key has never been written, so a fresh install
        // gets every feature turned on.
        if (preferences.getBoolean("CACHE",true)){
            binding.webview.getSettings().setAppCacheEnabled(true);
        }else {
            binding.webview.getSettings().setAppCacheEnabled(false);
        }

        if (preferences.getBoolean("LOCATION",true)){
            binding.webview.setGeolocationEnabled(true);
        }else{
            binding.webview.setGeolocationEnabled(false);
        }

        // Third-party cookies and ordinary cookies are switched together by the one "COOCKIE"
        // flag.
        if (preferences.getBoolean("COOCKIE",true)){
            binding.webview.setThirdPartyCookiesEnabled(true);
            binding.webview.setCookiesEnabled(true);

        }else {
            binding.webview.setThirdPartyCookiesEnabled(false);
            binding.webview.setCookiesEnabled(false);

        }

        if (preferences.getBoolean("JAVASCRIPT",true)){
            binding.webview.getSettings().setJavaScriptEnabled(true);
        }else {
            binding.webview.getSettings().setJavaScriptEnabled(false);
        }
        if (preferences.getBoolean("ZOOM",true)){
            binding.webview.getSettings().setSupportZoom(true);
            binding.webview.getSettings().setBuiltInZoomControls(true);
            binding.webview.getSettings().setDisplayZoomControls(true);
        }else {
            binding.webview.getSettings().setSupportZoom(false);
            binding.webview.getSettings().setBuiltInZoomControls(false);
            binding.webview.getSettings().setDisplayZoomControls(false);
        }

        if (preferences.getBoolean("DESKTOPMODE",true)){
            binding.webview.setDesktopMode(true);
        }else {
            binding.webview.setDesktopMode(false);
        }

        // Handles hardware back while the web view has focus, stepping back through page history
        // first.
        binding.webview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the back key navigates; other keys reach the page
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                // Both the down and up events of back are consumed, but action happens only on up,
                // so one press moves back one page.
                if (event.getAction() == KeyEvent.ACTION_UP) {

                    if (binding.webview.canGoBack()) {

                        binding.webview.goBack();

                    }
                    else
                    {
                        // With no history left, the press is passed on to the activity's own back
                        // handling.
                        getActivity().onBackPressed();
                    }

                }
                return true;
            }
        });

    }
    void setWebChromeClient(){
        binding.webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100 and goes straight to the progress bar, which is
                // visible only in progress-bar mode.
                binding.progressBar.setProgress(newProgress);

            }
        });
    }
    /**
     * Asks for confirmation before leaving; the menu's back item shows it when there is no page
     * history, and the exit item shows it directly.
     */
    public void exitAlert(){
        final ColorDialog dialog = new ColorDialog(getActivity());
        dialog.setTitle("Exit ?");
        dialog.setContentText("Are you sure ?");
        dialog.setContentImage(getResources().getDrawable(R.drawable.ic_warning_white_48dp));
        dialog.setPositiveListener("Yes", new ColorDialog.OnPositiveListener() {
            @Override
            public void onClick(ColorDialog dialog) {
                exit();
            }
        }).setNegativeListener("No", new ColorDialog.OnNegativeListener() {
            @Override
            public void onClick(ColorDialog dialog) {
                dialog.dismiss();
            }
        }).show();

    }

    void exit() {
        // The web view is paused before the activity finishes, so page activity stops before the
        // fragment is torn down.
        Toasty.success(getActivity(), "Thank you for using our application!").show();
        binding.webview.onPause();
        getActivity().finish();
    }

    void noInternetText()
    {
        // Replaces the current page with a built-in HTML warning, so the failed page is no longer
        // shown.
        binding.webview.loadData("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>No Internet</title></head><body style=\"background-color:rgba(200,200,200,0.3)\"><h1 style=\"color:#F0AD4E;text-align:center\"> Warning ! </h1><h1 style=\"color:#337AB7;text-align:center\">There was an error!</h1><h3 style=\"color:#C44A7B;text-align:center\">Please Check Wi-Fi or Mobile Data</h3></body></html>\n", "text/html", "utf-8");
        // Cleared so the reload menu item loads HOMEPAGE again instead of reloading this built-in
        // page.
        iswebviewLoaded = false;
    }

    public boolean isConnected()
    {
        ConnectivityManager manager = (ConnectivityManager)getActivity().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which gives false
        // here; a network that is still connecting counts as connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    public void noInternetAlert()
    {
        // Not cancelable, so the user must press YES, which opens the system settings screen, or
        // NO, which only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle("No internet connection!")
                .setMessage("Do you want to turn on internet ?")
                .setIcon(R.mipmap.icon_warning)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                })
                .setNegativeButton("NO", null)
                .setCancelable(false)
                .show();
    }
    /**
     * Dialog type 0 is passed unchanged to the dialog library; the text comes from the AboutText
     * string resource.
     */
    void aboutdialog() {
        new PromptDialog(getActivity())
                .setDialogType(0)
                .setAnimationEnable(true)
                .setTitleText("About Us")
                .setContentText(getString(R.string.AboutText))
                .setPositiveListener("ok", new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }
    @Override
    public void navActionClicked(String Url) {
        // Here we have Url from NavigationView
        Log.i(TAG,"Url Received from nav click");
        // Loads the drawer's URL in this same web view; HOMEPAGE is not changed, so the home item
        // still returns to the start URL.
        binding.webview.loadUrl(Url);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the web view when the fragment's view goes away; onDestroy below makes the same
        // call again.
        binding.webview.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The web view resumes after the fragment does, mirroring onPause, which pauses it before
        // the fragment.
        binding.webview.onResume();
    }

    @Override
    public void onPause() {
        binding.webview.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {

        if (binding.webview != null) {
            binding.webview.onDestroy();
        }

        super.onDestroy();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards every activity result so the web view can act on results of activities it
        // started.
        binding.webview.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // In progress-bar mode the bar shows the load and the spinner is hidden; otherwise the
        // spinner stands in as the only load indicator.
        if (Config.useProgressBar){
            binding.refreshBrowser.setRefreshing(false);
            binding.progressBar.setVisibility(View.VISIBLE);
        }else {

            binding.progressBar.setVisibility(View.GONE);
            binding.refreshBrowser.setRefreshing(true);

        }

    }

    @Override
    public void onPageFinished(String url) {
        iswebviewLoaded = true;
        binding.refreshBrowser.setRefreshing(false);
        binding.progressBar.setVisibility(View.GONE);
        title = binding.webview.getTitle();
        try {
            // The catch below covers a null title and an activity without a support action bar;
            // either one leaves the title unchanged.
            if (!title.equals("") && !title.contains("http")) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
                actionbarTitle = title;
            }

        } catch (NullPointerException e) {

        }

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // Any load error shows the built-in offline page, whatever the error code.
        noInternetText();
        binding.refreshBrowser.setRefreshing(false);
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
        // Whether handleDownload succeeds or throws, the spinner is stopped first and the
        // "Downloading file" toast is shown at the end.
        binding.refreshBrowser.setRefreshing(false);

        // Fall back to opening the link externally if the download cannot be handled
        try {
            AdvancedWebView.handleDownload(getActivity(), url, suggestedFilename);
        } catch (Exception e) {
            // This fallback intent is started without a catch, so an ActivityNotFoundException
            // here is not handled.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
        Toasty.success(getActivity(), "Downloading file", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onExternalPageRequest(String url) {
        // Pages the web view treats as external are still loaded here rather than sent to another
        // app.
        binding.webview.loadUrl(url);
        binding.refreshBrowser.setRefreshing(false);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.home, menu);

        // Items are picked by position, so the entries in R.menu.home must stay in the order back,
        // reload, forward, home, about, exit to match their boolean resources.
        final MenuItem back = menu.getItem(0);
        back.setVisible(getResources().getBoolean(R.bool.backward_button_enable));
        final MenuItem reload = menu.getItem(1);
        reload.setVisible(getResources().getBoolean(R.bool.reload_button_enable));
        final MenuItem forward = menu.getItem(2);
        forward.setVisible(getResources().getBoolean(R.bool.forward_button_enable));
        final MenuItem home = menu.getItem(3);
        home.setVisible(getResources().getBoolean(R.bool.home_button_enable));
        final MenuItem about = menu.getItem(4);
        about.setVisible(getResources().getBoolean(R.bool.about_us_menu_enable));
        final MenuItem exit = menu.getItem(5);
        exit.setVisible(getResources().getBoolean(R.bool.exit_button_enable));

        // don't change order of buttons

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Item IDs not listed here fall through to the superclass result.
        switch (item.getItemId()) {

            case R.id.menu_relaod:
                // After an error the web view holds the built-in offline page, so HOMEPAGE is
                // loaded again instead of reloading that page.
                if (iswebviewLoaded){

                    binding.webview.reload();

                }else {
                    binding.webview.loadUrl(HOMEPAGE);
                }
                break;

            case R.id.menu_back:
                if (binding.webview.canGoBack()) {

                    binding.webview.goBack();

                }
                else
                {
                    // On the first page, back asks to leave the app instead of doing nothing.
                    exitAlert();
                }
                break;

            case R.id.menu_forward:

                // Does nothing when there is no forward history.
                if (binding.webview.canGoForward()) {

                    binding.webview.goForward();
                }
                break;

            case R.id.menu_home:
                binding.webview.loadUrl(HOMEPAGE);
                break;

            case R.id.menu_exit:
                exitAlert();
                break;

            case R.id.menu_about:
                aboutdialog();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu would never run, and the navigation
        // items would not appear.
        setHasOptionsMenu(true);
    }
}
