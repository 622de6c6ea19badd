package com.britetro.narwhal

import android.os.Looper
import backend.BackendServer
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until it is idle, as a phone would between frames. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the condition holds: network replies come on other threads. */
fun idleUntil(seconds: Int = 10, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (true) {
        idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** The backend stand-in, fresh for each test, with the app pointed at it. */
object Backend {
    lateinit var server: BackendServer

    fun start(password: String = "coral-pass"): BackendServer {
        server = BackendServer(0, password).also { it.start() }
        System.setProperty("narwhal.base_url", "http://127.0.0.1:${server.port}/")
        return server
    }
}
