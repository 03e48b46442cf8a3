/*
 * Hosts a configurable WebView screen whose pages and behaviour come from config entries that
 * ConfigManager looks up by id. onCreate applies locked-down defaults in setupWebView, then
 * loadWebviewById("main") calls loadWebviewConfig, which resets the flags, cookie and cache
 * settings, user agent and header map for that entry before loading its URL. Link taps go through
 * handleUrlWithAds and handleUrl: "go:" links become in-app navigation to another config id or a
 * channel, web links reload with the stored headers, and anything else goes to an external app.
 * While headers are set, the WebViewClient re-fetches main-frame pages itself so those headers
 * reach the server.
 */
package com.mellavik.gen

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.mellavik.gen.databinding.ActivityMainBinding
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding

    /**
     * Per-page flags that loadWebviewConfig overwrites from each config. Outside that method, only
     * allowCookies (in onPageFinished) and allowHistory (in onBackPressed) are read.
     */
    private var allowPullRefresh = false
    private var allowCache = false
    private var allowCookies = false
    private var allowJavascript = true
    private var allowZoom = false
    private var allowHistory = true

    // HEADERS të kërkesave (nga config)
    private var currentWebHeaders: MutableMap<String, String>? = null
    // User-Agent i WebView, që kërkesat në background të mos lexojnë settings jashtë UI thread
    private var currentUserAgent: String? = null
    private var currentWebviewId: String = "main"

    /**
     * Pending WebView file-chooser callback. It must be answered exactly once, either with the
     * picked URIs or with null, so that the page can open the chooser again later.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Registered as a property initializer so that registration happens before the activity is
     * started, as the Activity Result API requires. parseResult yields null on cancel, and that
     * null still answers the callback.
     */
    private val fileChooserLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val results = WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data)
        filePathCallback?.onReceiveValue(results)
        filePathCallback = null
    }

    /**
     * Set by handleNavigation("main") and consumed by the next onPageFinished whose URL starts
     * with the main entry's URL.
     */
    private var shouldClearHistoryOnMainLoad = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The config has to be loaded before loadWebviewById reads it at the end of onCreate.
        ConfigManager.ensureLoaded(this)

        AdsManager.notifyActivityIsNonPlayer()

        window.navigationBarColor = Color.BLACK
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // setupWebView only sets defaults. loadWebviewById below then replaces the JavaScript,
        // cache, zoom and cookie settings with the main entry's values.
        setupWebView()

        binding.swipeRefresh.setOnRefreshListener {
            binding.webView.reload()
        }

        AdsManager.attachAdmobBannerIfNeeded(binding.adView, this)
        binding.buttonRetryWeb.setOnClickListener {
            hideWebError()
            binding.progressLoader.visibility = View.VISIBLE
            binding.webView.reload()
        }
        binding.progressLoader.visibility = View.VISIBLE
    
        loadWebviewById("main")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each destroy call is wrapped separately, so a failure in one does not skip the other or
        // the AdsManager call.
        try { binding.adView.destroy() } catch (_: Throwable) {}
        try { binding.webView.destroy() } catch (_: Throwable) {}
        AdsManager.notifyActivityIsNonPlayer()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        val webView = binding.webView
        val webSettings = webView.settings

        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.loadsImagesAutomatically = true
        // Pages may load HTTP sub-resources even when the page itself is HTTPS.
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true

        webSettings.setSupportZoom(false)
        webSettings.builtInZoomControls = false
        webSettings.displayZoomControls = false

        // 100% no cache/history/cookies defaultisht për çdo hostim WebView
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Clears the cache, history, web storage and cookies once at startup, so nothing from
        // earlier runs survives before any config is applied.
        webView.clearCache(true)
        webView.clearHistory()
        WebStorage.getInstance().deleteAllData()
        CookieManager.getInstance().setAcceptCookie(false)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, false)
        CookieManager.getInstance().flush()

        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                incomingPathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Answers any earlier callback with null before replacing it, so the earlier
                // request is not left waiting forever.
                this@MainActivity.filePathCallback?.onReceiveValue(null)
                this@MainActivity.filePathCallback = incomingPathCallback

                val intent = try { fileChooserParams?.createIntent() } catch (_: Exception) { null }
                return if (intent != null) {
                    fileChooserLauncher.launch(intent)
                    true
                } else {
                    // Returning false tells WebView the chooser was not handled. The callback must
                    // then not be used, so it is dropped here.
                    this@MainActivity.filePathCallback = null
                    Toast.makeText(this@MainActivity, "Nuk u hap zgjedhja e dosjeve", Toast.LENGTH_SHORT).show()
                    false
                }
            }
        }

        webView.webViewClient = object : WebViewClient() {
            // onPageFinished vjen edhe pas një gabimi të main frame; atëherë gabimi mbetet i dukshëm
            private var mainFrameFailed = false

            // Resets the failure flag at the start of each page load, so an error on an earlier
            // page cannot keep the error view shown.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                mainFrameFailed = false
                binding.progressLoader.visibility = View.VISIBLE
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                binding.progressLoader.visibility = View.GONE
                binding.swipeRefresh.isRefreshing = false
                if (!mainFrameFailed) hideWebError()

                // Cookies can still be set during a page load. When the current config disallows
                // them, they are wiped after each page.
                if (!allowCookies) {
                    CookieManager.getInstance().removeAllCookies(null)
                    CookieManager.getInstance().flush()
                }

                // Qe historik të pastruar vetëm kur hapet main
                if (shouldClearHistoryOnMainLoad && url != null && url.startsWith(ConfigManager.getWebviewById("main")?.optString("url") ?: "")) {
                    // clearHistory leaves the current entry, so after a "go:main" jump, Back no
                    // longer returns to the pages visited before.
                    view?.clearHistory()
                    shouldClearHistoryOnMainLoad = false
                }

                super.onPageFinished(view, url)
            }

            // Both overloads send every navigation through handleUrlWithAds. Returning true means
            // the app handled the URL and WebView must not load it itself.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (request == null) return false
                val url = request.url?.toString() ?: return false
                return handleUrlWithAds(view, url)
            }

            @Deprecated("Backward compatibility")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return if (url == null) false else handleUrlWithAds(view, url)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                binding.progressLoader.visibility = View.GONE
                binding.swipeRefresh.isRefreshing = false
                // Errors on sub-resources only stop the spinner. Only a main-frame failure shows
                // the error layout and sets the flag that onPageFinished checks.
                if (request?.isForMainFrame == true) {
                    mainFrameFailed = true
                    showWebError()
                }
            }

            // KRITIKE: intercept çdo kërkesë në main frame e zëvendëso headers dhe UA
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                // Runs on a WebView background thread, which is why it reads only the cached
                // currentWebHeaders and currentUserAgent fields. Any early return to super lets
                // WebView load the request normally.
                if (request == null) return super.shouldInterceptRequest(view, request as WebResourceRequest?)

                // currentWebHeaders stays null until the first loadWebviewConfig. After that the
                // map is never empty, because that method always adds at least four keys.
                val headers = currentWebHeaders ?: return super.shouldInterceptRequest(view, request)
                val urlStr = request.url?.toString() ?: return super.shouldInterceptRequest(view, request)
                if (headers.isEmpty()) return super.shouldInterceptRequest(view, request)

                // Zëvendëso vetëm për main frame (faqja kryesore)
                if (!request.isForMainFrame) return super.shouldInterceptRequest(view, request)
                // The "http" prefix also matches https. Other schemes (data:, file: and so on) are
                // left to WebView.
                if (!urlStr.startsWith("http")) return super.shouldInterceptRequest(view, request)

                return try {
                    val connection = URL(urlStr).openConnection() as HttpURLConnection
                    connection.connectTimeout = 10000
                    connection.readTimeout = 10000
                    connection.requestMethod = "GET"
                    // The page is always re-requested as GET, with redirects followed inside
                    // HttpURLConnection.
                    connection.instanceFollowRedirects = true

                    // User-Agent i njëjtë me atë të WebView
                    connection.setRequestProperty("User-Agent", currentUserAgent)

                    // Headers reale si nga Chrome mobil, nëse mungojnë
                    val accept = headers["Accept"] ?: "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,*/*;q=0.8"
                    connection.setRequestProperty("Accept", accept)
                    val lang = headers["Accept-Language"] ?: "en-US,en;q=0.9"
                    connection.setRequestProperty("Accept-Language", lang)
                    // Each of these three headers takes its value from the config map when
                    // present, otherwise a browser-like default.
                    val upgrade = headers["Upgrade-Insecure-Requests"] ?: "1"
                    connection.setRequestProperty("Upgrade-Insecure-Requests", upgrade)

                    // Mos dërgo X-Requested-With kurrë
                    connection.setRequestProperty("X-Requested-With", "")

                    // Vendos headers custom nga config (përveç User-Agent dhe X-Requested-With)
                    for ((k, v) in headers) {
                        // The comparison ignores case, so the config map cannot override these two
                        // headers in any spelling.
                        if (k.equals("User-Agent", true) || k.equals("X-Requested-With", true)) continue
                        // setRequestProperty replaces any earlier value, so a config value wins
                        // over the defaults set above.
                        connection.setRequestProperty(k, v)
                    }

                    val responseCode = connection.responseCode
                    // Only 2xx responses are served from this connection. Anything else is
                    // disconnected and refetched by WebView itself, and so is any exception, such
                    // as a timeout after 10 s.
                    if (responseCode in 200..299) {
                        // The encoding is parsed from Content-Type. For example, "text/html;
                        // charset=ISO-8859-1" gives "ISO-8859-1" and MIME type "text/html".
                        // Without a charset parameter it falls back to "utf-8".
                        val encoding = connection.contentType?.substringAfter("charset=", "")?.substringBefore(";")?.trim()?.ifEmpty { null } ?: "utf-8"
                        val contentType = connection.contentType?.substringBefore(";") ?: "text/html"
                        val inputStream = connection.inputStream
                        // WebView reads and closes the connection's stream, so the connection is
                        // not disconnected on this path.
                        return WebResourceResponse(contentType, encoding, inputStream)
                    } else {
                        connection.disconnect()
                        super.shouldInterceptRequest(view, request)
                    }
                } catch (_: Exception) {
                    super.shouldInterceptRequest(view, request)
                }
            }
        }
    }

    /**
     * "go:" links skip the interstitial. For other links the ad call gets an empty callback, and
     * navigation proceeds right away without waiting for it.
     */
    private fun handleUrlWithAds(view: WebView?, url: String): Boolean {
        if (url.startsWith("go:")) {
            return handleUrl(view, url)
        }
        AdsManager.maybeShowInterstitial(this) { }
        return handleUrl(view, url)
    }

    private fun handleUrl(view: WebView?, url: String): Boolean {
        if (url.startsWith("go:")) {
            // For example, "go:main" yields the id "main", which handleNavigation resolves.
            val target = url.removePrefix("go:")
            handleNavigation(target)
            return true
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            binding.progressLoader.visibility = View.VISIBLE

            // Përgatit headers, shtëno X-Requested-With: ""
            val headers = currentWebHeaders?.toMutableMap() ?: mutableMapOf()
            headers["X-Requested-With"] = ""
            // Sigurohemi që ka Accept, Accept-Language, Upgrade-Insecure-Requests se real browser
            if (!headers.containsKey("Accept")) {
                headers["Accept"] = "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,*/*;q=0.8"
            }
            if (!headers.containsKey("Accept-Language")) {
                headers["Accept-Language"] = "en-US,en;q=0.9"
            }
            if (!headers.containsKey("Upgrade-Insecure-Requests")) {
                headers["Upgrade-Insecure-Requests"] = "1"
            }

            // Loading the URL here, instead of letting WebView follow the link, is what attaches
            // the headers to the navigation request.
            view?.loadUrl(url, headers)
            return true
        }
        // Other schemes, such as mailto:, go to an external app. If no app can handle the intent,
        // false lets WebView try the URL.
        return try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            true
        } catch (_: Exception) {
            false
        }
    }

    // Ngarko webview sipas ID-së nga config
    private fun loadWebviewById(id: String) {
        val webviewConfig = ConfigManager.getWebviewById(id)
        if (webviewConfig == null) {
            // A missing main entry means there is nothing to show, so the activity hands over to
            // SplashActivity and closes. A missing secondary id only shows a toast.
            if (id == "main") {
                startActivity(Intent(this, SplashActivity::class.java))
                finish()
            } else {
                Toast.makeText(this, "Seksioni nuk u gjet për: $id", Toast.LENGTH_SHORT).show()
            }
            return
        }

        binding.progressLoader.visibility = View.VISIBLE
        loadWebviewConfig(webviewConfig)

        currentWebviewId = id
    }

    // KRITIKE: Çdo hapje lëshon cache, cookies, dhe headers custom nga config
    private fun loadWebviewConfig(config: JSONObject) {
        // Each flag defaults to its optBoolean fallback when the key is absent, so an entry with
        // no options loads with JavaScript and history on and cache, cookies, zoom and
        // pull-to-refresh off.
        allowCache = config.optBoolean("enable_cache", false)
        allowCookies = config.optBoolean("enable_cookies", false)
        allowJavascript = config.optBoolean("enable_javascript", true)
        allowZoom = config.optBoolean("enable_zoom", false)
        allowHistory = config.optBoolean("enable_history", true)
        allowPullRefresh = config.optBoolean("pull_refresh", false)

        binding.swipeRefresh.isEnabled = allowPullRefresh

        val ws = binding.webView.settings
        ws.javaScriptEnabled = allowJavascript

        // LESHO CACHE nëse duhet, ose default no-cache
        if (!allowCache) {
            ws.cacheMode = WebSettings.LOAD_NO_CACHE
            binding.webView.clearCache(true)
            WebStorage.getInstance().deleteAllData()
        } else {
            ws.cacheMode = WebSettings.LOAD_DEFAULT
        }

        ws.setSupportZoom(allowZoom)
        ws.builtInZoomControls = allowZoom
        ws.displayZoomControls = false

        // LESHO COOKIES nëse duhet, ose default no-cookies
        CookieManager.getInstance().setAcceptCookie(allowCookies)
        CookieManager.getInstance().setAcceptThirdPartyCookies(binding.webView, allowCookies)
        if (!allowCookies) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        }

        // User-Agent custom ose default nga Constants
        val customUa = config.optString("custom_user_agent", "").ifBlank { null }
        val fallbackUa = Constants.buildDefaultWebViewUserAgent(Constants.getDeviceModel(), Constants.getAndroidVersion())
        // Stored in a field as well as in settings, because shouldInterceptRequest runs off the UI
        // thread and reads the field instead of the settings.
        currentUserAgent = customUa ?: fallbackUa
        ws.userAgentString = currentUserAgent

        // Headers nga config
        val headersObj = config.optJSONObject("headers")
        val headersMap = mutableMapOf<String, String>()
        // Only these four keys are copied from the config's headers object. Other keys are
        // ignored, and blank or missing values are skipped.
        if (headersObj != null) {
            headersObj.optString("Referer").takeIf { it.isNotBlank() }?.let { headersMap["Referer"] = it }
            headersObj.optString("Origin").takeIf { it.isNotBlank() }?.let { headersMap["Origin"] = it }
            headersObj.optString("Cookie").takeIf { it.isNotBlank() }?.let { headersMap["Cookie"] = it }
            headersObj.optString("X-Forwarded-For").takeIf { it.isNotBlank() }?.let { headersMap["X-Forwarded-For"] = it }
        }
        // Mos dërgo kurrë X-Requested-With në asnjë request
        headersMap["X-Requested-With"] = ""
        // Sigurohu që daemon headers real se browser vendos
        if (!headersMap.containsKey("Accept"))
            headersMap["Accept"] = "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,*/*;q=0.8"
        if (!headersMap.containsKey("Accept-Language"))
            headersMap["Accept-Language"] = "en-US,en;q=0.9"
        if (!headersMap.containsKey("Upgrade-Insecure-Requests"))
            headersMap["Upgrade-Insecure-Requests"] = "1"

        // Set before loadUrl, so the interception of the page about to load already sees the new
        // headers.
        currentWebHeaders = headersMap

        // URL: përdor headers për të qenë sa "real browser" që mundesh
        val url = config.optString("url")
        binding.webView.loadUrl(url, headersMap)
    }

    private fun handleNavigation(id: String) {
        // "main" is checked first. Channel ids are checked before webview ids, so an id present in
        // both opens the player.
        if (id == "main") {
            shouldClearHistoryOnMainLoad = true
            loadWebviewById("main")
            return
        }
        if (ConfigManager.getChannelById(id) != null) {
            openChannel(id)
            return
        }
    val websiteConfig = ConfigManager.getWebviewById(id)
    if (websiteConfig != null) {
        val url = websiteConfig.optString("url")
        val openOutside = websiteConfig.optBoolean("open_outside", false)

        // Entries marked open_outside go to an external browser and leave the current page and
        // settings untouched.
        if (openOutside) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(this, "Browseri nuk u hap", Toast.LENGTH_SHORT).show()
            }
            return
        }
        // The entry is applied directly, not through loadWebviewById, so currentWebviewId is not
        // changed.
        loadWebviewConfig(websiteConfig)
        return
    }
    Toast.makeText(this, "Lidhja nuk u gjet", Toast.LENGTH_SHORT).show()
}

    private fun openChannel(id: String) {
        val intent = Intent(this, PlayerActivity::class.java)
        intent.putExtra(PlayerActivity.EXTRA_CHANNEL_ID, id)
        startActivity(intent)
    }

    private fun showWebError() {
        binding.webErrorLayout.visibility = View.VISIBLE
    }

    private fun hideWebError() {
        binding.webErrorLayout.visibility = View.GONE
    }

    override fun onBackPressed() {
        // With history disabled by config, Back always asks for confirmation, even when WebView
        // has pages to go back to.
        if (allowHistory && binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Po dilni?")
                .setMessage("Dëshironi të dilni nga AlbKanale IPTV?")
                .setPositiveButton("Po") { _, _ -> onBackPressedDispatcher.onBackPressed() }
                .setNegativeButton("Jo", null)
                .show()
        }
    }
}
