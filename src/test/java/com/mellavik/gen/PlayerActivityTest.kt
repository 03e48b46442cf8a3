package com.mellavik.gen

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.hls.HlsManifest
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest : PortalTest() {
    private val app = RuntimeEnvironment.getApplication()

    private val started = mutableListOf<ActivityController<PlayerActivity>>()

    private fun controller(channel: String?) = Robolectric.buildActivity(PlayerActivity::class.java,
        Intent(app, PlayerActivity::class.java).putExtra(PlayerActivity.EXTRA_CHANNEL_ID, channel)).also { started += it }

    private fun start(channel: String?) = controller(channel).setup().get()

    /** Starts [channel] with a listener on its player from the first event on: the errors it reports. */
    private fun startCountingErrors(channel: String): Pair<PlayerActivity, List<PlaybackException>> {
        val errors = mutableListOf<PlaybackException>()
        val controller = controller(channel).create()
        controller.get().player.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) { errors += error }
        })
        return controller.start().postCreate(null).resume().visible().get() to errors
    }

    // Releases each test's players, so that none goes on loading into the next test.
    @After
    fun closePlayers() = started.forEach { it.pause().stop().destroy() }

    private fun addChannel(id: String, path: String) = ConfigManager.setConfigFromString(JSONObject(portal.config()).apply {
        getJSONArray("channels").put(JSONObject().put("id", id).put("url", portal.base + path))
    }.toString())

    private val PlayerActivity.playerView get() = requireViewById<PlayerView>(R.id.playerView)
    private val PlayerActivity.player get() = playerView.player!!
    private fun count(path: String) = portal.requests.count { it.first == path }

    private fun PlayerActivity.waitUntilReady() = waitUntil { player.playbackState == Player.STATE_READY }

    @Test
    fun streamIsRequestedWithTheChannelUserAgentAndHeaders() {
        start("radio1")
        waitUntil { count("/media/radio.wav") > 0 }
        val radio = portal.headersOf("/media/radio.wav")
        assertEquals("AlbRadio/1.0", radio.getFirst("User-Agent"))
        assertEquals("radio=1", radio.getFirst("Cookie"))

        start("tv1")
        waitUntil { count("/media/live.m3u8") > 0 }
        val tv = portal.headersOf("/media/live.m3u8")
        assertEquals(Constants.buildDefaultPlayerUserAgent(Constants.getAndroidVersion()), tv.getFirst("User-Agent"))
        assertEquals("${portal.base}/", tv.getFirst("Referer"))
        assertEquals(portal.base, tv.getFirst("Origin"))
    }

    @Test
    fun missingOrUnknownChannelShowsAToastAndCloses() {
        assertTrue(start(null).isFinishing)
        assertEquals("Kanali nuk u gjet", ShadowToast.getTextOfLatestToast())
        assertTrue(start("nope").isFinishing)
        assertEquals("Kanali nuk është në konfigurim", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun failingStreamFallsBackToHlsThenDashButMp4DoesNot() {
        // Served where the URL names no type, so the first, progressive, try fails; each type that
        // fails reports one error, and the next type is tried.
        portal.extra["/media/live"] = java.io.File("stubs/portal/media/live.m3u8").readBytes()
        addChannel("hls", "/media/live")
        val (hls, hlsErrors) = startCountingErrors("hls")
        hls.waitUntilReady()
        assertTrue(hls.player.currentManifest is HlsManifest)
        assertEquals(1, hlsErrors.size)

        portal.extra["/media/dash"] = """<?xml version="1.0"?>
            <MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" mediaPresentationDuration="PT1H" minBufferTime="PT1S">
              <Period><AdaptationSet mimeType="text/vtt" lang="sq">
                <Representation id="subs" bandwidth="1000"><BaseURL>subs.vtt</BaseURL></Representation>
              </AdaptationSet></Period>
            </MPD>""".toByteArray()
        addChannel("dash", "/media/dash")
        val (dash, dashErrors) = startCountingErrors("dash")
        dash.waitUntilReady()
        assertTrue(dash.player.currentManifest is DashManifest)
        assertEquals(2, dashErrors.size)
        assertEquals(3, count("/media/dash"))

        // The same playlist under a name with "mp4" in it is not tried as HLS.
        portal.extra["/media/live.mp4"] = portal.extra["/media/live"]!!
        addChannel("mp4", "/media/live.mp4")
        val mp4 = start("mp4")
        waitUntil { mp4.player.playerError != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        assertEquals(1, count("/media/live.mp4"))
    }

    @Test
    fun audioOnlyStreamSwitchesToTheRadioLayoutAndLiveVideoHidesTheTimeBar() {
        val radio = start("radio1")
        radio.waitUntilReady()
        assertEquals(View.VISIBLE, radio.requireViewById<View>(R.id.radioModeLayout).visibility)
        assertEquals(View.GONE, radio.playerView.visibility)

        val tv = start("tv1")
        tv.waitUntilReady()
        assertEquals(View.GONE, tv.requireViewById<View>(R.id.radioModeLayout).visibility)
        assertEquals(View.VISIBLE, tv.playerView.visibility)
        assertEquals(View.GONE, tv.playerView.requireViewById<View>(R.id.exo_progress).visibility)
    }

    @Test
    fun controlButtonsWaitForTheAdWhichPausesThePlayer() {
        AdsManager.initialize(app, JSONObject("""{"unity_game_id":"1","unity_interstitial_id":"video","unity_interstitial_interval":2}"""))
        val activity = start("tv1")
        activity.waitUntilReady()
        val looper = shadowOf(Looper.getMainLooper())

        activity.playerView.requireViewById<View>(R.id.exo_fit_toggle).performClick()
        looper.idle()
        assertFalse(activity.player.playWhenReady)
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, activity.playerView.resizeMode)
        looper.idleFor(Duration.ofSeconds(5))
        assertTrue(activity.player.playWhenReady)
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, activity.playerView.resizeMode)

        activity.playerView.requireViewById<View>(R.id.exo_quality).performClick()
        looper.idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun onTvTheControlsAreHiddenAgain() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        val activity = start("tv1")
        activity.waitUntilReady()
        // Paused, the player view itself would keep the controls up for good.
        activity.player.pause()
        activity.playerView.showController()
        assertTrue(activity.playerView.isControllerFullyVisible)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertFalse(activity.playerView.isControllerFullyVisible)
    }

    @Test
    fun backStopsPlaybackAndCloses() {
        val activity = start("tv1")
        activity.waitUntilReady()
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(Player.STATE_IDLE, activity.player.playbackState)
        assertTrue(activity.isFinishing)
    }
}
