package com.mellavik.gen

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Host driver for the README's start command, not a test (`mvn test` does not run it): starts the
 * launcher activity under Robolectric, follows the app to the screen it opens and prints what that
 * screen shows. The JVM property config_url points the app at the portal served on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity = launch(intent)
        println("started ${activity.javaClass.simpleName} with config from ${System.getProperty("config_url")}")
        waitUntil(30_000) {
            shadowOf(activity).peekNextStartedActivity() != null ||
                activity.findViewById<View>(R.id.buttonRetry)?.visibility == View.VISIBLE
        }
        shadowOf(activity).nextStartedActivity?.let { activity = launch(it) }
        println("screen: ${activity.javaClass.simpleName}")
        activity.findViewById<TextView>(R.id.textError)?.takeIf { it.visibility == View.VISIBLE }?.let {
            println("error shown: ${it.text} (with a Retry button)")
        }
        activity.findViewById<WebView>(R.id.webView)?.let { webView ->
            val shadow = shadowOf(webView)
            println("webview loaded: ${shadow.lastLoadedUrl}")
            println("user agent: ${webView.settings.userAgentString}")
            shadow.lastAdditionalHttpHeaders.forEach { (name, value) -> println("header $name: $value") }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
}
