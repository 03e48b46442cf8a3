package com.mellavik.gen

import android.os.Looper
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * Serves stubs/portal on 127.0.0.1 at a free port, with the sample config pointed at that port,
 * and keeps the path and headers of every request.
 */
class TestPortal : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val base get() = "http://127.0.0.1:${server.address.port}"
    val requests = CopyOnWriteArrayList<Pair<String, Headers>>()
    /** Bodies served at these paths in place of what stubs/portal holds there, or where it holds nothing. */
    val extra = java.util.concurrent.ConcurrentHashMap<String, ByteArray>()

    init {
        server.createContext("/") { exchange ->
            requests += exchange.requestURI.path to exchange.requestHeaders
            val file = File("stubs/portal" + exchange.requestURI.path)
            val bytes = extra[exchange.requestURI.path] ?: when {
                file.name == "config.json" -> config().toByteArray()
                file.isFile -> file.readBytes()
                else -> null
            }
            if (bytes == null) {
                exchange.sendResponseHeaders(404, -1)
            } else {
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.write(bytes)
            }
            exchange.close()
        }
        server.executor = Executors.newCachedThreadPool()
        server.start()
        System.setProperty("config_url", "$base/config.json")
    }

    fun config(): String = File("stubs/portal/config.json").readText().replace("http://127.0.0.1:8765", base)

    fun headersOf(path: String): Headers = requests.last { it.first == path }.second

    override fun close() = server.stop(0)
}

/** Each test starts with no ads and the sample config, served from a portal of its own. */
abstract class PortalTest {
    lateinit var portal: TestPortal

    @Before
    fun startPortal() {
        resetAds()
        portal = TestPortal()
        ConfigManager.setConfigFromString(portal.config())
    }

    @After
    fun stopPortal() = portal.close()
}

/**
 * Runs the main looper until [done] holds, while the app's own threads work; the clock moves on
 * as it sleeps, so the player's own looper, which schedules by that clock, works too.
 */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }
}

/** Puts the process-wide AdsManager back to its first state, as a new process would have it. */
fun resetAds() = AdsManager::class.java.declaredFields
    .filter { java.lang.reflect.Modifier.isStatic(it.modifiers) && it.name != "INSTANCE" }
    .forEach { field ->
        field.isAccessible = true
        field.set(null, when (field.type) {
            Boolean::class.javaPrimitiveType -> false
            Int::class.javaPrimitiveType -> 0
            else -> null
        })
    }
