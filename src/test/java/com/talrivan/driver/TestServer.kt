package com.talrivan.driver

import android.os.Looper
import com.bralevex.library.aop.aspect.ViewClickAspect
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.util.json.MoshiFactory
import com.fenrano.api.DriverStateManager
import stubs.server.BackendStub
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

/** A back end on 127.0.0.1: [routes] by path (no leading "/"), else the envelope code 1; [hits] counts requests. */
class TestServer : AutoCloseable {
    val routes = ConcurrentHashMap<String, (HttpExchange) -> Unit>()
    val hits = ConcurrentHashMap<String, Int>()
    /**
     * Port 0 lets the OS pick a free port, and url reads it back from the bound address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val path = ex.requestURI.path.removePrefix("/")
            // Hits are counted before routing, so unrouted paths are counted too.
            hits.merge(path, 1, Int::plus)
            (routes[path] ?: json("""{"code":1,"msg":"none"}"""))(ex)
        }
        // Daemon threads keep handler threads from holding the JVM open. The cached pool serves
        // concurrent requests.
        executor = java.util.concurrent.Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        start()
    }
    val url get() = "http://127.0.0.1:${server.address.port}/"

    /**
     * A delay of 0 stops the server without waiting for exchanges in progress.
     */
    override fun close() = server.stop(0)

    companion object {
        // Content length is the UTF-8 byte count, not the character count, so non-ASCII text is
        // framed correctly.
        fun json(text: String): (HttpExchange) -> Unit = { ex ->
            ex.sendResponseHeaders(200, text.toByteArray().size.toLong())
            ex.responseBody.use { it.write(text.toByteArray()) }
        }
    }
}

/** The back-end stand-in on the data [text] (data.json's by default); the app is pointed at it, its driver logged in. */
fun backendOn(text: String = File("stubs/server/data.json").readText()): BackendStub {
    // The copy is deleted when the JVM exits.
    val stub = BackendStub(File.createTempFile("data", ".json").apply { deleteOnExit(); writeText(text) })
    EnvConfigManager.setBaseUrl(stub.baseUrl)
    EnvConfigManager.setIntegralUrl(stub.baseUrl)
    // The !! fails here if the stub's user JSON does not parse into UserEntity.
    DriverStateManager.getInstance().saveUser(MoshiFactory.build().adapter(UserEntity::class.java).fromJson(stub.userJson())!!, true)
    return stub
}

/** Runs the main looper (Rx answers and ARouter starts land there) until [done] holds; fails after [timeoutMs]. */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    // 10,000 / 50 gives 200 rounds. Each round idles, then checks, then sleeps, so an answer
    // already posted returns without sleeping.
    repeat((timeoutMs / 50).toInt()) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(50)
    }
    throw AssertionError("timed out")
}

/** Forgets the click aspect's last click around a test: Robolectric restarts SystemClock per test, the singleton does not. */
class FreshClickAspect : ExternalResource() {
    override fun before() = reset()
    override fun after() = reset()
    /**
     * Setting the field to null makes the next click count as the first.
     */
    private fun reset() = ViewClickAspect::class.java.getDeclaredField("lastClickAt")
        .apply { isAccessible = true }.set(ViewClickAspect.aspectOf(), null)
}
