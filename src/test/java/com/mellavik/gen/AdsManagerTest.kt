package com.mellavik.gen

import android.app.Activity
import android.os.Looper
import android.view.View
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val events = mutableListOf<String>()

    @Before
    fun reset() = resetAds()

    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun initialize(ads: String) {
        AdsManager.initialize(app, JSONObject(ads))
        looper.idle()
    }

    private fun call(activity: Activity, name: String) =
        AdsManager.maybeShowInterstitial(activity, onAdShown = { events += "$name shown" }) { events += "$name continued" }

    private fun counter(name: String): Int =
        AdsManager::class.java.getDeclaredField(name).apply { isAccessible = true }.getInt(null)

    @Test
    fun intervalShowsEveryNthCallAndAFailedShowKeepsTheCount() {
        initialize("""{"unity_game_id":"1","unity_interstitial_id":"video","unity_interstitial_interval":3}""")
        AdsManager.notifyActivityIsPlayer()
        val activity = activity()
        call(activity, "1"); call(activity, "2")
        assertEquals(listOf("1 continued", "2 continued"), events)

        val finishing = activity().apply { finish() }
        call(finishing, "3")
        looper.idle()
        assertEquals("3 continued", events.last())

        call(activity, "4")
        looper.idle()
        assertEquals("4 shown", events.last())
        looper.idleFor(Duration.ofSeconds(5))
        assertEquals("4 continued", events.last())
    }

    @Test
    fun unityComesBeforeAdmobAndOnlyPlayerScreensArePaused() {
        initialize("""{"unity_game_id":"1","unity_interstitial_id":"video","unity_interstitial_interval":2,
            "admob_interstitial_id":"unit","admob_interstitial_interval":1}""")
        val activity = activity()
        // Unity is not due yet: AdMob shows, and its start hook is skipped outside the player.
        call(activity, "web")
        looper.idle()
        assertEquals(listOf(0, 1), listOf(counter("admobCounter"), counter("unityCounter")))
        looper.idleFor(Duration.ofSeconds(5))
        assertEquals(listOf("web continued"), events)

        // Both are due: Unity shows.
        AdsManager.notifyActivityIsPlayer()
        call(activity, "player")
        looper.idle()
        assertEquals(listOf(1, 0), listOf(counter("admobCounter"), counter("unityCounter")))
        assertEquals("player shown", events.last())
        looper.idleFor(Duration.ofSeconds(5))
        assertEquals("player continued", events.last())
    }

    @Test
    fun nullConfigLeavesInitializeToALaterCall() {
        AdsManager.initialize(app, null)
        initialize("""{"admob_banner_id":"banner"}""")
        val adView = AdView(app)
        AdsManager.attachAdmobBannerIfNeeded(adView, activity())
        assertEquals("banner", adView.adUnitId)
    }

    @Test
    fun bannerNeedsAnIdAndConsentDecidesNpa() {
        val hidden = AdView(app)
        AdsManager.attachAdmobBannerIfNeeded(hidden, activity())
        assertEquals(View.GONE, hidden.visibility)
        assertNull(hidden.loadedRequest)

        resetAds()
        initialize("""{"admob_banner_id":"banner"}""")
        val banner = AdView(app)
        AdsManager.attachAdmobBannerIfNeeded(banner, activity())
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals("1", banner.loadedRequest.getNetworkExtrasBundle(AdMobAdapter::class.java).getString("npa"))

        AdsManager.setConsent(true)
        AdsManager.attachAdmobBannerIfNeeded(banner, activity())
        assertNull(banner.loadedRequest.getNetworkExtrasBundle(AdMobAdapter::class.java))
    }
}
