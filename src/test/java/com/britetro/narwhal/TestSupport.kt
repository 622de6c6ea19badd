package com.britetro.narwhal

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.shadows.ShadowDialog
import backend.BackendServer
import com.britetro.narwhal.modules.map.view.widgets.MapToolView
import com.britetro.narwhal.view.fragment.user.AccountInfo
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import com.britetro.narwhal.utils.SPUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.InetSocketAddress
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

/** Lets the replies still on their way arrive and be handled. */
fun settle() = repeat(15) { Thread.sleep(20); idle() }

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
        MapToolView.currentSelectedTool = null
        Backend.start()
    }

    @After
    fun closeApp() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        idle()
        Backend.server.stop()
        Backend.other?.stop(0)
        Backend.other = null
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { controllers += it }.setup().get().also { idle() }

    /** Opens the screen that the given one started, as the system would. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        return launch(type, intent)
    }

    /** Recreates the screen as a rotation does, and returns the new one. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> recreate(activity: T): T =
        (controllers.first { it.get() === activity } as ActivityController<T>).recreate().get().also { idle() }

    /** Leaves the screen for good, as the back key does. */
    fun close(activity: Activity) {
        controllers.first { it.get() === activity }.also { controllers -= it }.pause().stop().destroy()
        idle()
    }
}

/** The backend stand-in, fresh for each test, with the app pointed at it. */
object Backend {
    const val PASSWORD = "coral-pass"
    lateinit var server: BackendServer
    var other: HttpServer? = null
    @Volatile var otherServed = 0

    fun start(): BackendServer {
        server = BackendServer(0, PASSWORD).also { it.start() }
        System.setProperty("narwhal.base_url", "http://127.0.0.1:${server.port}/")
        return server
    }

    /** Points the app at a server that gives every request this HTTP status and body instead. */
    fun answerAll(status: Int, body: String = "") {
        otherServed = 0
        other = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val bytes = body.toByteArray()
                exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
                otherServed++
            }
            start()
            System.setProperty("narwhal.base_url", "http://127.0.0.1:${address.port}/")
        }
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

    /** Logs the phone in on the server only: its token and user id. */
    fun account(phone: String): Pair<String, String> {
        val reply = call("/api/v1/user/login/password", mapOf("phone" to phone, "password" to PASSWORD))
        return reply.get("token").asString to reply.getAsJsonObject("data").get("user_id").asString
    }

    /** Adds a marker on the server as the user with that token; returns its id. */
    fun marker(token: String, name: String, lat: Double, lon: Double, status: Int = 0, depth: Double = 5.0): String =
        call("/api/v1/map/marker/add", mapOf("name" to name, "lat" to lat, "lon" to lon, "status" to status, "pollutant_depth" to depth), token)
            .getAsJsonObject("data").get("id").asString

    /** Calls a clean-up event on the marker as the user with that token; returns its id. */
    fun event(token: String, markerId: String, name: String, status: Int = 2): String =
        call("/api/v1/map/event/add", mapOf(
            "event_name" to name, "marker_id" to markerId, "event_start_time" to "2030-01-10T00:00:00",
            "event_end_time" to "2030-01-11T00:00:00", "creator_tel" to "13900000001", "event_max_people" to 8,
            "event_fee_type" to 1, "event_budget" to 0, "event_diving_permit_type" to 2, "event_equip_type" to 1,
            "event_remark" to "带手套", "event_status" to status
        ), token).getAsJsonObject("data").get("id").asString

    /** The event as the server keeps it, seen by the user with that token. */
    fun eventOnServer(token: String, id: String): JsonObject? =
        get("/api/v1/map/event/detail?event_id=$id", token).getAsJsonArray("data")?.get(0)?.asJsonObject

    fun get(path: String, token: String): JsonObject {
        val connection = URL("http://127.0.0.1:${server.port}$path").openConnection() as HttpURLConnection
        connection.setRequestProperty("token", token)
        return connection.inputStream.reader().use { Gson().fromJson(it, JsonObject::class.java) }
    }

    /** Logs the phone in on the server and keeps the user on the device, as the login screens do. */
    fun signIn(phone: String): String {
        val (token, userId) = account(phone)
        userPrefs().edit().putString("token", token).putString("userId", userId).putString("mobile", phone).commit()
        AccountInfo.token = token
        AccountInfo.userId = userId
        AccountInfo.mobile = phone
        return userId
    }
}

/** A finger's tap at a point of the view. */
fun View.tapAt(x: Float, y: Float) {
    val time = SystemClock.uptimeMillis()
    dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
    dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0))
    idle()
}

/** Every view below the root, depth first. */
fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

fun View.texts(): List<String> = all().filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

/** Taps the control that shows the text, as a finger on it would. */
fun View.tapText(text: String) {
    var view: View? = all().first { it is TextView && it.text.toString() == text && it.isShown }
    while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
    view!!.performClick()
    idle()
}

fun View.edits(): List<EditText> = all().filterIsInstance<EditText>()

/** The open detail sheet of the screen. */
fun sheet(activity: FragmentActivity): View {
    idle()
    return (activity.supportFragmentManager.findFragmentByTag("register") as DialogFragment).requireDialog().window!!.decorView
}

/** Answers the confirm dialog that is showing. */
fun answerConfirm(yes: Boolean) {
    ShadowDialog.getLatestDialog().findViewById<View>(if (yes) R.id.tvConfirm else R.id.tvCancel).performClick()
    idle()
}
