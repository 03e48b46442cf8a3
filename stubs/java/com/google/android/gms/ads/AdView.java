// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no network, nothing drawn.
// The banner keeps the last request it was asked to load, so a caller can see what it sent.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdRequest loadedRequest;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null) throw new IllegalStateException("The ad unit ID must be set before loadAd is called.");
        loadedRequest = request;
    }

    public AdRequest getLoadedRequest() {
        return loadedRequest;
    }

    public void destroy() {
        loadedRequest = null;
    }
}
