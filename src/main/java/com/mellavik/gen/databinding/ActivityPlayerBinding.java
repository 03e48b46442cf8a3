/*
 * Ties the activity_player layout to typed fields for its player view, loading text and the
 * radio-mode panel with its icon and status text. The inflate overloads build the tree and pass it
 * to bind. bind looks up each child in a fixed order and throws on the first one missing.
 */
package com.mellavik.gen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mellavik.gen.R;

public final class ActivityPlayerBinding implements ViewBinding {
    public final TextView loadingText;
    public final FrameLayout playerRoot;
    public final PlayerView playerView;
    public final ImageView radioIcon;
    public final LinearLayout radioModeLayout;
    public final TextView radioStatus;
    /**
     * Same object as playerRoot, because bind casts the root view for both.
     */
    private final FrameLayout rootView;

    private ActivityPlayerBinding(FrameLayout rootView, TextView loadingText, FrameLayout playerRoot, PlayerView playerView, ImageView radioIcon, LinearLayout radioModeLayout, TextView radioStatus) {
        this.rootView = rootView;
        this.loadingText = loadingText;
        this.playerRoot = playerRoot;
        this.playerView = playerView;
        this.radioIcon = radioIcon;
        this.radioModeLayout = radioModeLayout;
        this.radioStatus = radioStatus;
    }

    @Override // androidx.viewbinding.ViewBinding
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static ActivityPlayerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityPlayerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here; attaching, if asked for, happens on the next lines so
        // the returned view stays the layout root.
        View root = inflater.inflate(R.layout.activity_player, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityPlayerBinding bind(View rootView) {
        // Holds the ID of the current lookup so the exception below can name whichever view was
        // missing.
        int id = R.id.loadingText;
        TextView loadingText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (loadingText != null) {
            // The root is cast rather than searched for, since child lookups never match the root;
            // a non-FrameLayout root throws ClassCastException only once loadingText is found.
            FrameLayout playerRoot = (FrameLayout) rootView;
            id = R.id.playerView;
            PlayerView playerView = (PlayerView) ViewBindings.findChildViewById(rootView, id);
            if (playerView != null) {
                id = R.id.radioIcon;
                ImageView radioIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if (radioIcon != null) {
                    id = R.id.radioModeLayout;
                    LinearLayout radioModeLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                    if (radioModeLayout != null) {
                        id = R.id.radioStatus;
                        TextView radioStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (radioStatus != null) {
                            // The root is passed twice, as rootView and as playerRoot, so
                            // getRoot() and playerRoot return the same view.
                            return new ActivityPlayerBinding((FrameLayout) rootView, loadingText, playerRoot, playerView, radioIcon, radioModeLayout, radioStatus);
                        }
                    }
                }
            }
        }
        // For example, if radioIcon is missing, id is R.id.radioIcon and the message ends with
        // that ID's resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
