/*
 * Singleton that reads AdMob and Unity Ads ids and intervals from a JSON config, starts both SDKs,
 * keeps one interstitial preloaded per network and decides on each maybeShowInterstitial call
 * whether to show one. initialize must run first: it stores the ids, derives which networks are
 * enabled and starts the first loads, and it does nothing once it has finished. Each show request
 * bumps the counters, tries Unity and then AdMob, and ends by calling onContinue, either at once
 * or from the ad's finish or failure callback. notifyActivityIsPlayer and
 * notifyActivityIsNonPlayer set a flag that gates onAdShown, and setConsent changes only ad
 * requests built after it.
 */
package com.mellavik.gen

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsShowOptions
import org.json.JSONObject

object AdsManager {
    // Config / IDs
    private var admobBannerId: String? = null
    private var admobInterstitialId: String? = null
    /**
     * Number of maybeShowInterstitial calls between AdMob interstitials; when it is 0, initialize
     * does not preload an interstitial.
     */
    private var admobInterstitialInterval: Int = 0
    private var unityGameId: String? = null

    private var unityInterstitialId: String? = null
    private var unityInterstitialInterval: Int = 0

    /**
     * Both are derived once in initialize from which ids are present.
     */
    private var admobEnabled: Boolean = false
    private var unityEnabled: Boolean = false

    private var admobInterstitial: InterstitialAd? = null
    private var admobCounter = 0

    /**
     * unityLoaded is true from a successful load until a show completes or fails; unityLoading and
     * unityInitializing stop duplicate SDK requests while one is pending.
     */
    private var unityLoaded = false
    private var unityLoading = false
    private var unityInitializing = false
    private var unityCounter = 0

    /**
     * Volatile so a value written by an activity is seen when SDK callbacks read it through
     * shouldControlPlayer.
     */
    @Volatile
    private var isInsidePlayerActivity: Boolean = false

    /**
     * Defaults to false, so every request is non-personalized until setConsent(true) is called.
     */
    private var allowPersonalizedAds = false

    @Volatile
    private var initialized = false


    fun initialize(app: Application, config: JSONObject?) {
        if (initialized) return
        // A null config returns before initialized is set, so a later call with a real config
        // still runs.
        if (config == null) return

        // org.json optString gives an empty string for a missing key, and takeIf turns blank
        // values into null.
        admobBannerId = config.optString("admob_banner_id").takeIf { it.isNotBlank() }
        admobInterstitialId = config.optString("admob_interstitial_id").takeIf { it.isNotBlank() }
        admobInterstitialInterval = config.optInt("admob_interstitial_interval", 0)

        unityGameId = config.optString("unity_game_id").takeIf { it.isNotBlank() }
        unityInterstitialId = config.optString("unity_interstitial_id").takeIf { it.isNotBlank() }
        unityInterstitialInterval = config.optInt("unity_interstitial_interval", 0)

        admobEnabled = admobBannerId != null || admobInterstitialId != null
        // Unity needs a game id, a placement and a positive interval; for example,
        // unity_interstitial_interval 0 leaves Unity disabled even with both ids set.
        unityEnabled = unityGameId != null && unityInterstitialId != null && unityInterstitialInterval > 0

        // Initialize AdMob if needed
        if (admobEnabled) {
            // Exceptions from the AdMob SDK are swallowed, so a setup failure leaves AdMob without
            // a preloaded ad and initialize still continues.
            try {
                MobileAds.initialize(app) { }
                if (admobInterstitialId != null && admobInterstitialInterval > 0) {
                    loadAdmobInterstitial(app, admobInterstitialId!!)
                }
            } catch (e: Exception) {
            }
        }

        // Initialize Unity if needed
        if (unityEnabled) {
            initUnity(app)
        }

        initialized = true
    }

    fun notifyActivityIsPlayer() { isInsidePlayerActivity = true }
    fun notifyActivityIsNonPlayer() { isInsidePlayerActivity = false }
    private fun initUnity(app: Application) {
        if (unityInitializing) return
        unityInitializing = true
        // The third argument false turns off Unity test mode.
        UnityAds.initialize(app, unityGameId!!, false, object : IUnityAdsInitializationListener {
            override fun onInitializationComplete() {
                unityInitializing = false
                // after init, load interstitial
                loadUnity()
            }

            override fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError, msg: String) {
                unityInitializing = false
                unityLoaded = false
            }
        })
    }

    /**
     * Loads asynchronously; the result is stored in admobInterstitial, or null on failure, so
     * maybeShowInterstitial skips AdMob until a later load succeeds.
     */
    private fun loadAdmobInterstitial(app: Application, unit: String) {
        val adRequestBuilder = AdRequest.Builder()
        if (!allowPersonalizedAds) {
            val extras = Bundle()
            // npa=1 asks AdMob for non-personalized ads.
            extras.putString("npa", "1")
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        val adRequest = adRequestBuilder.build()

        val callback = object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                admobInterstitial = ad
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                admobInterstitial = null
            }
        }
        InterstitialAd.load(app, unit, adRequest, callback)
    }

    private fun loadUnity() {
        if (unityLoading) return
        unityLoading = true
        val listener = object : IUnityAdsLoadListener {
            override fun onUnityAdsAdLoaded(placementId: String) {
                unityLoading = false
                unityLoaded = true
            }

            override fun onUnityAdsFailedToLoad(placementId: String, error: UnityAds.UnityAdsLoadError, msg: String) {
                unityLoading = false
                unityLoaded = false
            }
        }
        UnityAds.load(unityInterstitialId!!, listener)
    }

    /**
     * Example with unity interval 3: calls 1 and 2 continue at once and call 3 shows Unity if it
     * is loaded. Counters reset only when an ad actually starts, so if nothing is loaded the count
     * keeps growing and the first call after a load shows the ad.
     */
    fun maybeShowInterstitial(activity: Activity, onAdShown: (() -> Unit)? = null, onContinue: () -> Unit) {
        // increment counters
        if (unityEnabled) unityCounter++
        if (admobEnabled) admobCounter++

        // try unity first
        if (unityEnabled && unityLoaded && unityCounter >= unityInterstitialInterval) {
            showUnity(activity, unityInterstitialId!!, onAdShown, onContinue)
            return
        }

        // then try admob
        if (admobEnabled && admobInterstitial != null && admobCounter >= admobInterstitialInterval) {
            // Wraps the nullable onAdShown in a non-null lambda as showAdmob expects.
            showAdmob(activity, { onAdShown?.invoke() }, onContinue)
            return
        }

        // none to show
        onContinue()
    }

    private fun showAdmob(activity: Activity, onAdStarted: () -> Unit, onAdFinished: () -> Unit) {
        // If the ad was cleared after the check, the run branch continues without showing
        // anything.
        admobInterstitial?.let { ad ->
            // As on the Unity path: the count resets when the ad really starts, and dismissal or a
            // failure clears the ad, loads the next and continues.
            fun next() {
                admobInterstitial = null
                loadAdmobInterstitial(activity.application, admobInterstitialId!!)
                onAdFinished()
            }
            // The callback is set before show so that no event is missed.
            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    admobCounter = 0
                    if (shouldControlPlayer()) onAdStarted()
                }

                override fun onAdDismissedFullScreenContent() = next()

                override fun onAdFailedToShowFullScreenContent(adError: AdError) = next()
            }
            ad.show(activity)
        } ?: run { onAdFinished() }
    }

    /**
     * Unity placements are single use: completion or failure clears unityLoaded, starts the next
     * load and then continues.
     */
    private fun showUnity(activity: Activity, unitId: String, onAdStarted: (() -> Unit)?, onAdFinished: () -> Unit) {
        val options = UnityAdsShowOptions()
        val listener = object : IUnityAdsShowListener {
            override fun onUnityAdsShowComplete(placementId: String, state: UnityAds.UnityAdsShowCompletionState) {
                unityLoaded = false
                loadUnity()
                onAdFinished()
            }

            override fun onUnityAdsShowStart(placementId: String) {
                // The count resets only on an actual start, so a failed show keeps the counter at
                // or above the interval.
                unityCounter = 0
                // mute/pause for UnityAds
                if (shouldControlPlayer()) {
                    onAdStarted?.invoke()
                }
            }

            override fun onUnityAdsShowFailure(placementId: String, error: UnityAds.UnityAdsShowError, msg: String) {
                unityLoaded = false
                loadUnity()
                onAdFinished()
            }

            override fun onUnityAdsShowClick(placementId: String) { /* no-op */ }
        }
        UnityAds.show(activity, unitId, options, listener)
    }

    /**
     * True only between notifyActivityIsPlayer and notifyActivityIsNonPlayer, and false before
     * either is called.
     */
    fun shouldControlPlayer(): Boolean = isInsidePlayerActivity

    /**
     * Hides the banner view when no banner id is configured; otherwise it shows the view and
     * starts a load on it.
     */
    fun attachAdmobBannerIfNeeded(adView: AdView, activity: Activity) {
        // banner is shown only when an AdMob banner id is configured
        admobBannerId ?: run {
            adView.visibility = View.GONE
            return
        }
        adView.adUnitId = admobBannerId!!
        adView.visibility = View.VISIBLE

        // Consent is read at call time; a banner already loaded is not reloaded when setConsent
        // changes later.
        val adRequestBuilder = AdRequest.Builder()
        if (!allowPersonalizedAds) {
            val extras = Bundle()
            extras.putString("npa", "1")
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        val adRequest = adRequestBuilder.build()
        adView.loadAd(adRequest)
    }

    fun setConsent(personalized: Boolean) {
        allowPersonalizedAds = personalized
    }
}
