/*
 * Hosts a single WebFragment, opened on Config.BaseUrl in the content area, and hands activity
 * results on to it. The web view starts its file chooser from this activity, so the picked file
 * reaches the page only through the onActivityResult relay.
 */
package com.norsadex.mobile.multiweb.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norsadex.mobile.multiweb.util.Config;

/**
 * The launcher activity: shows WebFragment on Config.BaseUrl under the action bar.
 */
public class MainActivity extends AppCompatActivity {
    private WebFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = WebFragment.newInstance(Config.BaseUrl);
        // commit schedules the transaction rather than running it at once, so the fragment's views
        // do not exist yet when onCreate returns.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The web view starts its file chooser through this activity: its result goes back there.
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
