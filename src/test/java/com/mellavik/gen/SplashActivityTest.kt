package com.mellavik.gen

import android.content.Context
import android.content.Intent
import android.view.View
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun startSplash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun nextActivity(splash: SplashActivity): Intent {
        var next: Intent? = null
        waitUntil { next = shadowOf(splash).nextStartedActivity; next != null }
        return next!!
    }

    @Test
    fun servedConfigReachesMainActivityAndIsCached() {
        TestPortal().use { portal ->
            val splash = startSplash()
            assertEquals(MainActivity::class.java.name, nextActivity(splash).component!!.className)
            assertTrue(splash.isFinishing)
            val cached = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(Constants.KEY_CONFIG_JSON, null)!!
            assertEquals(JSONObject(portal.config()).toString(), cached)
            assertTrue(File(context.filesDir, Constants.SPLASH_CACHE_FILE).length() > 0)
        }
    }

    @Test
    fun serverDownGoesOnWithCachedConfig() {
        val config = TestPortal().use { it.config() }
        ConfigManager.setConfigFromString(config)
        ConfigManager.saveToCache(context)
        ConfigManager.setConfigFromString("{}")
        val splash = startSplash()
        assertEquals(MainActivity::class.java.name, nextActivity(splash).component!!.className)
        assertTrue(ConfigManager.getWebviewById("main") != null)
    }

    @Test
    fun neitherShowsErrorAndRetryFetchesAgain() {
        TestPortal().close()
        val splash = startSplash()
        val retry = splash.requireViewById<View>(R.id.buttonRetry)
        waitUntil { retry.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, splash.requireViewById<View>(R.id.textError).visibility)
        assertEquals(View.GONE, splash.requireViewById<View>(R.id.progressBar).visibility)

        TestPortal().use { portal ->
            // Bad JSON counts as a failure too.
            portal.extra["/config.json"] = "{ not json".toByteArray()
            retry.performClick()
            waitUntil { portal.requests.isNotEmpty() && retry.visibility == View.VISIBLE }

            portal.extra.clear()
            retry.performClick()
            assertEquals(MainActivity::class.java.name, nextActivity(splash).component!!.className)
        }
    }
}
