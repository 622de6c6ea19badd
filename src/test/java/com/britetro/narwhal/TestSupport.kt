package com.britetro.narwhal

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.widget.TextView
import backend.BackendServer
import com.britetro.narwhal.view.fragment.user.AccountInfo
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.britetro.narwhal.utils.SPUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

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

/** The text of the last toast shown, or null. */
fun lastToast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvMessage)?.text?.toString()

/** The app's own preferences: SPUtil opens them once, as in one process. */
fun prefs(name: String) = SPUtil::class.java.getDeclaredField(name).apply { isAccessible = true }.get(SPUtil) as SharedPreferences

fun userPrefs() = prefs("userSp")

/**
 * Each test starts as a fresh process would, with the backend stand-in running; the screens it
 * opens are closed after it.
 */
abstract class AppTest {
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun startApp() {
        // The app's singletons outlive Robolectric's application of each test.
        userPrefs().edit().clear().commit()
        prefs("latlngSp").edit().clear().commit()
        AccountInfo.token = ""
        AccountInfo.userId = null
        AccountInfo.mobile = ""
        Backend.start()
    }

    @After
    fun closeApp() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        idle()
        Backend.server.stop()
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { controllers += it }.setup().get().also { idle() }

    /** Opens the screen that the given one started, as the system would. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        return launch(type, intent)
    }
}

/** The backend stand-in, fresh for each test, with the app pointed at it. */
object Backend {
    const val PASSWORD = "coral-pass"
    lateinit var server: BackendServer

    fun start(): BackendServer {
        server = BackendServer(0, PASSWORD).also { it.start() }
        System.setProperty("narwhal.base_url", "http://127.0.0.1:${server.port}/")
        return server
    }

    /** Calls the backend as any client would. */
    fun call(path: String, body: Any, token: String = ""): JsonObject {
        val connection = URL("http://127.0.0.1:${server.port}$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("token", token)
        connection.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
        return connection.inputStream.reader().use { Gson().fromJson(it, JsonObject::class.java) }
    }

    /** Logs the phone in on the server and keeps the user on the device, as the login screens do. */
    fun signIn(phone: String): String {
        val reply = call("/api/v1/user/login/password", mapOf("phone" to phone, "password" to PASSWORD))
        val token = reply.get("token").asString
        val userId = reply.getAsJsonObject("data").get("user_id").asString
        userPrefs().edit().putString("token", token).putString("userId", userId).putString("mobile", phone).commit()
        AccountInfo.token = token
        AccountInfo.userId = userId
        AccountInfo.mobile = phone
        return userId
    }
}
