/*
 * Inflates the web screen's layout and holds its root plus three views, each looked up by id once
 * in the private constructor, so callers use fields instead of searching again. Only inflate
 * builds an instance.
 */
package com.norsadex.mobile.multiweb.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norsadex.mobile.multiweb.R;

import im.delight.android.webview.AdvancedWebView;

/**
 * The view binding of R.layout.fragment_web, as view binding would generate it.
 */
public final class FragmentWebBinding {
    private final LinearLayout rootView;
    public final ProgressBar progressBar;
    public final SwipeRefreshLayout refreshBrowser;
    public final AdvancedWebView webview;

    private FragmentWebBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // findViewById gives null when the layout lacks the id, so any of these three fields can
        // be null.
        progressBar = rootView.findViewById(R.id.progressBar);
        refreshBrowser = rootView.findViewById(R.id.refreshBrowser);
        webview = rootView.findViewById(R.id.webview);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentWebBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with false and adding the view by hand keeps the returned view the layout's
        // own root rather than the parent, so the cast below holds. attachToParent true with a
        // null parent throws NullPointerException.
        View root = inflater.inflate(R.layout.fragment_web, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentWebBinding((LinearLayout) root);
    }
}
