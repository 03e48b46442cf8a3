/*
 * Ties the custom_exo_player_controls layout to typed fields for its play/pause, rewind,
 * fast-forward, fit and quality buttons, its position and duration text and its time bar. inflate
 * builds the tree and calls bind. bind casts the root, then checks eight children in turn, and
 * either returns a complete binding or throws naming the first ID it could not find. A binding
 * only holds references and keeps no other state.
 */
package com.mellavik.gen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media3.ui.DefaultTimeBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mellavik.gen.R;

/**
 * Each public field is final and never null once construction succeeds, since bind rejects any
 * missing child before calling the constructor.
 */
public final class CustomExoPlayerControlsBinding implements ViewBinding {
    public final LinearLayout exoController;
    public final TextView exoDuration;
    public final ImageButton exoFfwd;
    public final ImageButton exoFitToggle;
    public final ImageButton exoPlayPause;
    public final TextView exoPosition;
    public final DefaultTimeBar exoProgress;
    public final ImageButton exoQuality;
    public final ImageButton exoRew;
    /**
     * Same object as exoController; getRoot() and exoController are interchangeable.
     */
    private final LinearLayout rootView;

    private CustomExoPlayerControlsBinding(LinearLayout rootView, LinearLayout exoController, TextView exoDuration, ImageButton exoFfwd, ImageButton exoFitToggle, ImageButton exoPlayPause, TextView exoPosition, DefaultTimeBar exoProgress, ImageButton exoQuality, ImageButton exoRew) {
        this.rootView = rootView;
        this.exoController = exoController;
        this.exoDuration = exoDuration;
        this.exoFfwd = exoFfwd;
        this.exoFitToggle = exoFitToggle;
        this.exoPlayPause = exoPlayPause;
        this.exoPosition = exoPosition;
        this.exoProgress = exoProgress;
        this.exoQuality = exoQuality;
        this.exoRew = exoRew;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static CustomExoPlayerControlsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CustomExoPlayerControlsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so inflate returns the layout's own root, not the parent; the
        // parent only supplies layout parameters.
        View root = inflater.inflate(R.layout.custom_exo_player_controls, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CustomExoPlayerControlsBinding bind(View rootView) {
        // The root cast comes before any lookup, so a root that is not a LinearLayout throws
        // ClassCastException before any missing-child check.
        LinearLayout exoController = (LinearLayout) rootView;
        // id is updated before each lookup and left at the failing ID when a check falls through.
        int id = R.id.exo_duration;
        TextView exoDuration = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (exoDuration != null) {
            id = R.id.exo_ffwd;
            ImageButton exoFfwd = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (exoFfwd != null) {
                id = R.id.exo_fit_toggle;
                ImageButton exoFitToggle = (ImageButton) ViewBindings.findChildViewById(rootView, id);
                if (exoFitToggle != null) {
                    id = R.id.exo_play_pause;
                    ImageButton exoPlayPause = (ImageButton) ViewBindings.findChildViewById(rootView, id);
                    if (exoPlayPause != null) {
                        id = R.id.exo_position;
                        TextView exoPosition = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (exoPosition != null) {
                            id = R.id.exo_progress;
                            DefaultTimeBar exoProgress = (DefaultTimeBar) ViewBindings.findChildViewById(rootView, id);
                            if (exoProgress != null) {
                                id = R.id.exo_quality;
                                ImageButton exoQuality = (ImageButton) ViewBindings.findChildViewById(rootView, id);
                                if (exoQuality != null) {
                                    id = R.id.exo_rew;
                                    ImageButton exoRew = (ImageButton) ViewBindings.findChildViewById(rootView, id);
                                    if (exoRew != null) {
                                        // exoController is passed for both rootView and
                                        // exoController, as the root view fills both roles.
                                        return new CustomExoPlayerControlsBinding(exoController, exoController, exoDuration, exoFfwd, exoFitToggle, exoPlayPause, exoPosition, exoProgress, exoQuality, exoRew);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, with exo_quality absent, the six earlier lookups succeed, id stays
        // R.id.exo_quality, and the message ends with that ID's resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
