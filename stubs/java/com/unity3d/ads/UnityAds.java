// Stand-in for the Unity Ads SDK, which no registry here serves: no network, nothing drawn.
// Initialisation succeeds for any game id and a load for any placement once it has; a show of a
// loaded placement reports its start at once and its completion when the ad's few seconds are
// over, and fails when the placement is not loaded or the activity is finishing.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.HashSet;
import java.util.Set;

public final class UnityAds {
    static final long AD_DURATION_MS = 5000;
    private static final Set<String> loaded = new HashSet<>();
    private static boolean initialized;

    public enum UnityAdsInitializationError { INVALID_ARGUMENT }

    public enum UnityAdsLoadError { INITIALIZE_FAILED, INVALID_ARGUMENT }

    public enum UnityAdsShowError { NOT_READY, INVALID_ARGUMENT }

    public enum UnityAdsShowCompletionState { COMPLETED }

    private UnityAds() {
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        main().post(() -> {
            if (gameId == null || gameId.isEmpty()) {
                listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "No game id.");
                return;
            }
            initialized = true;
            listener.onInitializationComplete();
        });
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        main().post(() -> {
            if (!initialized) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "Not initialized.");
            } else if (placementId == null || placementId.isEmpty()) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INVALID_ARGUMENT, "No placement id.");
            } else {
                loaded.add(placementId);
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    public static void show(Activity activity, String placementId, UnityAdsShowOptions options, IUnityAdsShowListener listener) {
        if (activity == null || activity.isFinishing()) {
            main().post(() -> listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.INVALID_ARGUMENT, "The activity is not available."));
        } else if (!loaded.remove(placementId)) {
            main().post(() -> listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement not loaded."));
        } else {
            main().post(() -> listener.onUnityAdsShowStart(placementId));
            main().postDelayed(() -> listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED), AD_DURATION_MS);
        }
    }
}
