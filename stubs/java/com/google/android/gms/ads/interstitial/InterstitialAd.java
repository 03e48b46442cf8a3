// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no network, nothing drawn.
// A load succeeds for any unit id; a show reports its start at once and its dismissal when the
// ad's few seconds are over, or a failure when the activity is finishing or the ad was shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    static final long AD_DURATION_MS = 5000;

    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private InterstitialAd() {
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        main().post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit ID."));
            else callback.onAdLoaded(new InterstitialAd());
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback == null) callback = new FullScreenContentCallback() {};
        final FullScreenContentCallback target = callback;
        if (shown || activity == null || activity.isFinishing()) {
            AdError error = shown ? new AdError(1, "The ad has already been shown.") : new AdError(0, "The activity is not available.");
            main().post(() -> target.onAdFailedToShowFullScreenContent(error));
            return;
        }
        shown = true;
        main().post(target::onAdShowedFullScreenContent);
        main().postDelayed(target::onAdDismissedFullScreenContent, AD_DURATION_MS);
    }
}
