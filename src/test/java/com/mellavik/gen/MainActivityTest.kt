package com.mellavik.gen

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : PortalTest() {
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private val MainActivity.webView get() = requireViewById<WebView>(R.id.webView)

    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    // A link as the WebView hands it to the page's WebViewClient.
    private fun MainActivity.open(url: String) =
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request(url))

    private fun MainActivity.nextIntent() = shadowOf(this).nextStartedActivity

    @Test
    fun mainLoadsWithItsSettingsUserAgentAndHeaders() {
        val activity = start()
        val web = shadowOf(activity.webView)
        assertEquals("${portal.base}/main.html", web.lastLoadedUrl)
        assertEquals(mapOf("Referer" to "${portal.base}/", "Origin" to portal.base, "Cookie" to "session=local",
            "X-Forwarded-For" to "127.0.0.1", "X-Requested-With" to "",
            "Accept" to "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,*/*;q=0.8",
            "Accept-Language" to "en-US,en;q=0.9", "Upgrade-Insecure-Requests" to "1"), web.lastAdditionalHttpHeaders)
        val settings = activity.webView.settings
        assertEquals(Constants.buildDefaultWebViewUserAgent(Constants.getDeviceModel(), Constants.getAndroidVersion()),
            settings.userAgentString)
        assertTrue(settings.javaScriptEnabled)
        assertFalse(settings.builtInZoomControls)
        assertTrue(activity.requireViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled)
    }

    @Test
    fun configWithoutMainGoesBackToTheStart() {
        ConfigManager.setConfigFromString("""{"webviews":[]}""")
        val activity = start()
        assertEquals(SplashActivity::class.java.name, activity.nextIntent().component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun goLinksOpenChannelsWebviewsAndOutsidePages() {
        val activity = start()
        assertTrue(activity.open("go:tv1"))
        val player = activity.nextIntent()
        assertEquals(PlayerActivity::class.java.name, player.component!!.className)
        assertEquals("tv1", player.getStringExtra(PlayerActivity.EXTRA_CHANNEL_ID))

        activity.open("go:news")
        assertEquals("${portal.base}/news.html", shadowOf(activity.webView).lastLoadedUrl)
        val settings = activity.webView.settings
        assertEquals("AlbKanaleNews/1.0", settings.userAgentString)
        assertFalse(settings.javaScriptEnabled)
        assertTrue(settings.builtInZoomControls)
        assertFalse(activity.requireViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled)

        activity.open("go:site")
        val outside = activity.nextIntent()
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals("${portal.base}/outside.html", outside.dataString)

        activity.open("go:main")
        assertEquals("${portal.base}/main.html", shadowOf(activity.webView).lastLoadedUrl)

        activity.open("go:missing")
        assertEquals("Lidhja nuk u gjet", ShadowToast.getTextOfLatestToast())
        assertNull(activity.nextIntent())
    }

    @Test
    fun webLinksLoadWithTheHeadersAndOtherSchemesGoOutside() {
        val activity = start()
        assertTrue(activity.open("${portal.base}/news.html"))
        val web = shadowOf(activity.webView)
        assertEquals("${portal.base}/news.html", web.lastLoadedUrl)
        assertEquals("session=local", web.lastAdditionalHttpHeaders["Cookie"])
        assertEquals("", web.lastAdditionalHttpHeaders["X-Requested-With"])

        assertTrue(activity.open("tel:+35500000000"))
        val dial = activity.nextIntent()
        assertEquals(Intent.ACTION_VIEW, dial.action)
        assertEquals("tel:+35500000000", dial.dataString)
    }

    @Test
    fun mainFrameRequestsAreSentAgainWithTheConfigHeaders() {
        val activity = start()
        val client = shadowOf(activity.webView).webViewClient
        val page = client.shouldInterceptRequest(activity.webView, request("${portal.base}/main.html"))!!
        assertTrue(page.data.readBytes().decodeToString().contains("go:tv1"))
        val sent = portal.headersOf("/main.html")
        assertEquals("session=local", sent.getFirst("Cookie"))
        assertEquals("${portal.base}/", sent.getFirst("Referer"))
        assertEquals(activity.webView.settings.userAgentString, sent.getFirst("User-Agent"))

        assertNull(client.shouldInterceptRequest(activity.webView, request("${portal.base}/news.html", mainFrame = false)))
        assertTrue(portal.requests.none { it.first == "/news.html" })
    }

    @Test
    fun loadErrorShowsTheErrorViewAndRetryReloads() {
        val activity = start()
        val errorView = activity.requireViewById<View>(R.id.webErrorLayout)
        shadowOf(activity.webView).webViewClient.onReceivedError(activity.webView, request("${portal.base}/main.html"), null)
        assertEquals(View.VISIBLE, errorView.visibility)
        // The WebView still reports the failed page as finished.
        shadowOf(activity.webView).webViewClient.onPageFinished(activity.webView, "${portal.base}/main.html")
        assertEquals(View.VISIBLE, errorView.visibility)

        activity.requireViewById<View>(R.id.buttonRetryWeb).performClick()
        assertEquals(View.GONE, errorView.visibility)
        assertEquals(1, shadowOf(activity.webView).reloadInvocations)
    }

    @Test
    fun backGoesBackInHistoryOrAsksBeforeLeaving() {
        val activity = start()
        val web = shadowOf(activity.webView)
        web.setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, web.goBackInvocations)

        activity.open("go:news") // history off
        activity.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fileChooserOpensThePickerAndCancelsAPendingOne() {
        val activity = start()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
        }
        val chrome = shadowOf(activity.webView).webChromeClient
        val answers = mutableListOf<Array<Uri>?>()
        assertTrue(chrome.onShowFileChooser(activity.webView, { answers += it }, params))
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).nextStartedActivityForResult.intent.action)

        // Robolectric has no WebView provider to parse a picked file, so the test stops at the picker.
        assertTrue(chrome.onShowFileChooser(activity.webView, { answers += it }, params))
        assertEquals(listOf<Array<Uri>?>(null), answers)
    }
}
