/*
 * Holds the app's JSON config in memory, parses it from a string and stores it in
 * SharedPreferences as text so a later launch can restore it, then answers lookups by section.
 * Callers fill it with setConfigFromString followed by saveToCache, or with ensureLoaded from the
 * cache. Until one of these succeeds, each getter returns its default: null, 0, an empty result or
 * the webview flag defaults.
 */
package com.mellavik.gen

import android.content.Context
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ConfigManager {
    /**
     * Replaced only by setConfigFromString or by a successful loadFromCache.
     */
    private var configJson: JSONObject? = null

    fun hasConfig(): Boolean = configJson != null

    /**
     * Keeps a config already in memory; if reading the cache fails, configJson stays null.
     */
    fun ensureLoaded(context: Context) {
        if (configJson == null) loadFromCache(context)
    }

    /**
     * Throws on malformed JSON; the assignment happens only after parsing succeeds, so the
     * previous config is kept.
     */
    @Throws(JSONException::class)
    fun setConfigFromString(json: String) {
        configJson = JSONObject(json)
    }

    /**
     * Does nothing when no config is loaded; apply writes to SharedPreferences asynchronously.
     */
    fun saveToCache(context: Context) {
        configJson?.toString()?.let { s ->
            val prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
            prefs.edit().putString(Constants.KEY_CONFIG_JSON, s).apply()
        }
    }

    /**
     * Returns false when nothing is cached or the cached text fails to parse, and in either case
     * leaves configJson unchanged.
     */
    fun loadFromCache(context: Context): Boolean {
        val prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
        val s = prefs.getString(Constants.KEY_CONFIG_JSON, null) ?: return false
        return try {
            configJson = JSONObject(s)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * A missing key or a non-array value gives an empty array, so the lookup loops run zero times.
     */
    private fun getArray(name: String): JSONArray {
        return configJson?.optJSONArray(name) ?: JSONArray()
    }

    /**
     * Linear scan where the first match wins; entries that are not JSON objects are skipped.
     */
    fun getChannelById(id: String): JSONObject? {
        val arr = getArray("channels")
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i)
            if (o != null && o.optString("id", "") == id) return o
        }
        return null
    }

    fun getWebviewById(id: String): JSONObject? {
        val arr = getArray("webviews")
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i)
            if (o != null && o.optString("id", "") == id) return o
        }
        return null
    }

    // Webview helpers
    fun getWebviewEnableJavascript(obj: JSONObject?): Boolean = obj?.optBoolean("enable_javascript", true) ?: true
    fun getWebviewEnableZoom(obj: JSONObject?): Boolean = obj?.optBoolean("enable_zoom", false) ?: false
    fun getWebviewEnableCache(obj: JSONObject?): Boolean = obj?.optBoolean("enable_cache", false) ?: false
    fun getWebviewEnableHistory(obj: JSONObject?): Boolean = obj?.optBoolean("enable_history", true) ?: true
    fun getWebviewEnableCookies(obj: JSONObject?): Boolean = obj?.optBoolean("enable_cookies", false) ?: false
    fun getWebviewPullRefresh(obj: JSONObject?): Boolean = obj?.optBoolean("pull_refresh", false) ?: false

    // Ads / notifications helpers
    fun getAdsConfig(): JSONObject? = configJson?.optJSONObject("ads")
    /**
     * Blank or missing values become null, matching how AdsManager treats ids.
     */
    fun getAdmobBannerId(): String? = getAdsConfigObj()?.optString("admob_banner_id", "")?.takeIf { it.isNotBlank() }
    fun getAdmobInterstitialId(): String? = getAdsConfigObj()?.optString("admob_interstitial_id", "")?.takeIf { it.isNotBlank() }
    fun getUnityInterstitialId(): String? = getAdsConfigObj()?.optString("unity_interstitial_id", "")?.takeIf { it.isNotBlank() }
    fun getUnityGameId(): String? = getAdsConfigObj()?.optString("unity_game_id", "")?.takeIf { it.isNotBlank() }

    private fun getAdsConfigObj(): JSONObject? = configJson?.optJSONObject("ads")
    private fun getNotificationsConfigObj(): JSONObject? = configJson?.optJSONObject("notifications")
    fun getOneSignalAppId(): String? = getNotificationsConfigObj()?.optString("onesignal_app_id","")?.takeIf{ it.isNotBlank() }
    fun getAdmobAppId(): String? = getAdsConfigObj()?.optString("admob_app_id","")?.takeIf{ it.isNotBlank() }
    /**
     * A missing ads section or key gives 0.
     */
    fun getAdmobInterstitialInterval(): Int = getAdsConfigObj()?.optInt("admob_interstitial_interval", 0) ?: 0
    fun getUnityInterstitialInterval(): Int = getAdsConfigObj()?.optInt("unity_interstitial_interval", 0) ?: 0
    fun getSplashImageUrl(): String? =
        configJson?.optJSONObject("splashscreen")?.optString("image_url", "")?.takeIf { it.isNotBlank() }
}
