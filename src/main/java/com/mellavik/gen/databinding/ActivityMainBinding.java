/*
 * Ties the activity_main layout to typed fields for its ad view, web view, refresh container,
 * loader and error panel. Either inflate overload builds the view tree and hands it to bind. bind
 * resolves each required child by ID and returns a binding only when all of them are present;
 * otherwise it throws, naming the first absent ID. The binding holds view references and no other
 * state.
 */
package com.mellavik.gen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mellavik.gen.R;
import com.google.android.gms.ads.AdView;

/**
 * Every field is final and set once, so a binding always reflects the tree it was bound to; a new
 * tree needs a new binding.
 */
public final class ActivityMainBinding implements ViewBinding {
    public final AdView adView;
    public final Button buttonRetryWeb;
    public final ConstraintLayout mainRoot;
    public final ProgressBar progressLoader;
    private final ConstraintLayout rootView;
    public final SwipeRefreshLayout swipeRefresh;
    public final TextView textWebError;
    public final LinearLayout webErrorLayout;
    public final WebView webView;

    private ActivityMainBinding(ConstraintLayout rootView, AdView adView, Button buttonRetryWeb, ConstraintLayout mainRoot, ProgressBar progressLoader, SwipeRefreshLayout swipeRefresh, TextView textWebError, LinearLayout webErrorLayout, WebView webView) {
        this.rootView = rootView;
        this.adView = adView;
        this.buttonRetryWeb = buttonRetryWeb;
        this.mainRoot = mainRoot;
        this.progressLoader = progressLoader;
        this.swipeRefresh = swipeRefresh;
        this.textWebError = textWebError;
        this.webErrorLayout = webErrorLayout;
        this.webView = webView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // Passes a null parent, so the root gets no layout parameters from a container and is
        // never attached.
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false even when attachToParent is true, so the returned view
        // is the layout's own root rather than the parent; a given parent still supplies layout
        // parameters.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        // Attaching is done by hand after inflation; with attachToParent true and a null parent,
        // this throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        // id is reassigned before each lookup, so after a failed check it still holds the ID that
        // was not found.
        int id = R.id.adView;
        AdView adView = (AdView) ViewBindings.findChildViewById(rootView, id);
        if (adView != null) {
            id = R.id.buttonRetryWeb;
            Button buttonRetryWeb = (Button) ViewBindings.findChildViewById(rootView, id);
            if (buttonRetryWeb != null) {
                // findChildViewById searches only beneath the root, so the root itself is cast
                // here; a root of another type throws ClassCastException, but only after adView
                // and buttonRetryWeb were found.
                ConstraintLayout mainRoot = (ConstraintLayout) rootView;
                id = R.id.progressLoader;
                ProgressBar progressLoader = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
                if (progressLoader != null) {
                    id = R.id.swipeRefresh;
                    SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
                    if (swipeRefresh != null) {
                        id = R.id.textWebError;
                        TextView textWebError = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (textWebError != null) {
                            id = R.id.webErrorLayout;
                            LinearLayout webErrorLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                            if (webErrorLayout != null) {
                                id = R.id.webView;
                                WebView webView = (WebView) ViewBindings.findChildViewById(rootView, id);
                                if (webView != null) {
                                    return new ActivityMainBinding((ConstraintLayout) rootView, adView, buttonRetryWeb, mainRoot, progressLoader, swipeRefresh, textWebError, webErrorLayout, webView);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached from any failed check; for example, if progressLoader is absent, id equals
        // R.id.progressLoader and its resource name ends the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
