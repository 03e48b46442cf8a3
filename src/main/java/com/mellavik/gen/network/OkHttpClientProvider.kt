package com.mellavik.gen.network

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * The OkHttpClient that the player's data source and the start use: redirects followed, the same
 * 10-second timeouts as the app's other connections.
 */
object OkHttpClientProvider {
    fun create(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .followRedirects(true)
        .followSslRedirects(true)
        .build()
}
