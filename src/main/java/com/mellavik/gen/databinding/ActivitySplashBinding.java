/*
 * Ties the activity_splash layout to typed fields for its image, progress bar, error text and
 * retry button. The inflate overloads inflate without attaching, optionally add the root to a
 * parent, and pass it to bind. bind returns a binding only when every required child exists.
 */
package com.mellavik.gen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mellavik.gen.R;

public final class ActivitySplashBinding implements ViewBinding {
    public final Button buttonRetry;
    public final ImageView imageSplash;
    public final ProgressBar progressBar;
    private final ConstraintLayout rootView;
    public final ConstraintLayout splashRoot;
    public final TextView textError;

    private ActivitySplashBinding(ConstraintLayout rootView, Button buttonRetry, ImageView imageSplash, ProgressBar progressBar, ConstraintLayout splashRoot, TextView textError) {
        this.rootView = rootView;
        this.buttonRetry = buttonRetry;
        this.imageSplash = imageSplash;
        this.progressBar = progressBar;
        this.splashRoot = splashRoot;
        this.textError = textError;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ActivitySplashBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivitySplashBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating unattached keeps the returned view the layout root; attachToParent true with a
        // null parent fails on the next line.
        View root = inflater.inflate(R.layout.activity_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivitySplashBinding bind(View rootView) {
        // Lookups run in the order buttonRetry, imageSplash, progressBar, textError, and id always
        // names the one just attempted.
        int id = R.id.buttonRetry;
        Button buttonRetry = (Button) ViewBindings.findChildViewById(rootView, id);
        if (buttonRetry != null) {
            id = R.id.imageSplash;
            ImageView imageSplash = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imageSplash != null) {
                id = R.id.progressBar;
                ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
                if (progressBar != null) {
                    // The root is cast here instead of looked up, so a root that is not a
                    // ConstraintLayout throws ClassCastException, but only after the first three
                    // children were found.
                    ConstraintLayout splashRoot = (ConstraintLayout) rootView;
                    id = R.id.textError;
                    TextView textError = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (textError != null) {
                        return new ActivitySplashBinding((ConstraintLayout) rootView, buttonRetry, imageSplash, progressBar, splashRoot, textError);
                    }
                }
            }
        }
        // If, say, textError is missing, every earlier check passed and id still holds
        // R.id.textError, so the message names that view.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
