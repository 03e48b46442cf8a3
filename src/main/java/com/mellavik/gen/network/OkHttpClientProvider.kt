package com.mellavik.gen.network

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * The OkHttpClient that the player's data source and the start use: redirects followed, the same
 * 10-second timeouts as the app's other connections. Each client that create() gives shares one
 * connection pool and dispatcher, so the player's fallbacks start no new pool or threads.
 */
object OkHttpClientProvider {
    private val shared = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .followRedirects(true)
        .followSslRedirects(true)
        .build()

    fun create(): OkHttpClient = shared.newBuilder().build()
}
