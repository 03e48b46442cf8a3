/*
 * Shared preference keys, file names and the config endpoint, plus helpers that build User-Agent
 * strings from the device's Build fields.
 */
package com.mellavik.gen

object Constants {
    const val PREFS_NAME = "albkanale_prefs"
    const val KEY_CONFIG_JSON = "config_json"
    const val SPLASH_CACHE_FILE = "splash_cache.jpg"
    const val CONFIG_BASE_URL = "https://portal.example/users/app/config.php"

    // User-Agent helpers
    fun getAndroidVersion(): String {
        val version = android.os.Build.VERSION.RELEASE
        return version ?: "Unknown"
    }

    fun getDeviceModel(): String {
        val manufacturer = android.os.Build.MANUFACTURER
        val model = android.os.Build.MODEL
        // trim drops the joining space when one part is empty; for example, an empty MODEL yields
        // just the manufacturer.
        return "$manufacturer $model".trim()
    }

    /**
     * Only androidVersion goes into the result; for example, "14" gives "Mozilla/5.0 (Linux;
     * Android 14; K) ..." with a fixed Chrome token.
     */
    fun buildDefaultWebViewUserAgent(deviceModel: String, androidVersion: String): String {
        return "Mozilla/5.0 (Linux; Android $androidVersion; K) " +
                "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/142.0.0.0 Mobile Safari/537.36"
    }

    /**
     * For example, androidVersion "14" gives "APlayer/9.0 (Linux; Android 14) ExoPlayer/1.0".
     */
    fun buildDefaultPlayerUserAgent(androidVersion: String): String {
        return "APlayer/9.0 (Linux; Android $androidVersion) ExoPlayer/1.0"
    }
}
