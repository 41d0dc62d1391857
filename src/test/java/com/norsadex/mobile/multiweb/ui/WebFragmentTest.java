package com.norsadex.mobile.multiweb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.norsadex.mobile.multiweb.R;
import com.norsadex.mobile.multiweb.util.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app started from its launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    private MainActivity activity;

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void resetConfig() {
        Config.useProgressBar = false;
    }

    @Test
    public void startLoadsBaseUrlUnderTheActionBar() {
        start();
        assertEquals(Config.BaseUrl, shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("Web App", activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

        Config.useProgressBar = true;
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
    }
}
