// Stand-in for the app's REST backend (a server that cannot be had here): a small HTTP server on
// this machine that does the real work in memory. SMS codes are printed on its console; an
// account is made on its phone's first login; password login takes the password this server is
// started with. Replies use the envelopes the app's models read, code 0 for success and the codes
// of utils/Constants otherwise. Run alone: main(port, password), or BACKEND_PASSWORD.
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlin.math.abs
import kotlin.random.Random

class BackendServer(port: Int, private val password: String) {
    companion object {
        const val OK = 0
        const val ERR_PARAMS = 10001
        const val ERR_NOT_FOUND = 10002
        const val ERR_MUST_LOGIN = 10004
        const val ERR_CODE_INVALID = 10005
    }

    private class User(val id: String, val phone: String, var nickname: String? = null, var avatar: String? = null)

    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val gson = Gson()
    private var lastId = 0

    /** The last SMS code sent to each phone. */
    val sentCodes = HashMap<String, Int>()
    private val users = LinkedHashMap<String, User>()
    private val tokens = HashMap<String, String>()
    private val markers = LinkedHashMap<String, JsonObject>()
    private val events = LinkedHashMap<String, JsonObject>()

    val port: Int get() = http.address.port

    init {
        http.createContext("/") { exchange -> handle(exchange) }
    }

    fun start() = http.start()

    fun stop() = http.stop(0)

    private fun nextId() = (++lastId).toString()

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.reader().readText().let { if (it.isBlank()) JsonObject() else gson.fromJson(it, JsonObject::class.java) }
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val caller = tokens[exchange.requestHeaders.getFirst("token")]?.let { users[it] }
        val reply = route(exchange.requestMethod, exchange.requestURI.path, body, query, caller)
        val bytes = gson.toJson(reply).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: String, body: JsonObject, query: Map<String, String>, caller: User?): JsonObject {
        when (path) {
            "/api/v1/user/sms" -> return sendSms(body.str("phone"))
            "/api/v1/user/login/code" -> return loginWithCode(body.str("phone"), body.get("verify_code")?.asInt)
            "/api/v1/user/login/password" -> return loginWithPassword(body.str("phone"), body.str("password"))
            "/api/v1/map/marker/query" -> return envelope(OK, "markers", queryMarkers(query))
            "/api/v1/map/marker/list/mark" -> return envelope(OK, "data", JsonArray().apply {
                markers.values.take(body.get("page_size")?.asInt ?: 100).forEach { add(markerJson(it, caller)) }
            })
        }
        caller ?: return if (path.startsWith("/api/v1/user")) simple(ERR_MUST_LOGIN, "请先登录") else fail(ERR_MUST_LOGIN, "请先登录")
        return when (path) {
            "/api/v1/user/update" -> updateUser(caller, body)
            "/api/v1/user/logoff" -> logoff(caller, body)
            "/api/v1/map/marker/add" -> saveMarker(JsonObject().apply {
                addProperty("id", nextId())
                addProperty("create_time", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Date()))
                addProperty("creator_id", caller.id)
            }, body)
            "/api/v1/map/marker/edit" -> mine(markers, body.str("id"), caller) { saveMarker(it, body) }
            "/api/v1/map/marker/delete" -> mine(markers, body.str("id"), caller) { marker ->
                markers.remove(marker.str("id"))
                events.values.removeIf { it.str("marker_id") == marker.str("id") }
                envelope(OK)
            }
            "/api/v1/map/marker/list/mymark" -> envelope(OK, "marker_created", JsonArray().apply {
                markers.values.filter { it.str("creator_id") == caller.id }.forEach { add(markerJson(it, caller)) }
            })
            "/api/v1/map/event/add" -> addEvent(caller, body)
            "/api/v1/map/event/edit" -> mine(events, body.str("id"), caller) { event ->
                body.entrySet().filter { it.key.startsWith("event_") && it.key != "event_participants" }
                    .forEach { event.add(it.key, it.value) }
                envelope(OK, "data", eventJson(event, caller))
            }
            "/api/v1/map/event/delete" -> mine(events, body.str("id"), caller) {
                events.remove(it.str("id"))
                envelope(OK, "data", eventJson(it, caller))
            }
            "/api/v1/map/event/detail" -> events[query["event_id"]]?.let { envelope(OK, "data", JsonArray().apply { add(eventJson(it, caller)) }) }
                ?: fail(ERR_NOT_FOUND, "活动不存在")
            "/api/v1/map/event/apply" -> events[body.str("event_id")]?.let { event ->
                val participants = event.getAsJsonArray("event_participants")
                participants.remove(gson.toJsonTree(caller.id))
                if (method != "DELETE") participants.add(caller.id)
                envelope(OK)
            } ?: fail(ERR_NOT_FOUND, "活动不存在")
            "/api/v1/map/event/list/my_create" -> eventList(caller) { it.str("creator_id") == caller.id }
            "/api/v1/map/event/list/my_apply" -> eventList(caller) { caller.id in participants(it) }
            else -> fail(ERR_PARAMS, "unknown path $path")
        }
    }

    private fun sendSms(phone: String?): JsonObject {
        if (phone == null || !phone.matches(Regex("\\d{11}"))) return simple(ERR_PARAMS, "手机号无效")
        val code = Random.nextInt(100000, 1000000)
        sentCodes[phone] = code
        println("[backend] SMS code for $phone: $code")
        return simple(OK, "ok")
    }

    private fun loginWithCode(phone: String?, code: Int?): JsonObject {
        if (phone == null || code == null || sentCodes[phone] != code) return login(ERR_CODE_INVALID, "验证码错误", null)
        sentCodes.remove(phone)
        return login(OK, "ok", phone)
    }

    private fun loginWithPassword(phone: String?, given: String?): JsonObject =
        if (phone == null || given != password) login(ERR_PARAMS, "手机号或密码错误", null) else login(OK, "ok", phone)

    /** A phone that logs in for the first time gets its account. */
    private fun login(code: Int, message: String, phone: String?): JsonObject {
        val reply = simple(code, message)
        if (phone == null) return reply.apply { addProperty("token", "") }
        val user = users.values.find { it.phone == phone } ?: User(nextId(), phone).also { users[it.id] = it }
        val token = UUID.randomUUID().toString()
        tokens[token] = user.id
        reply.addProperty("token", token)
        reply.add("data", JsonObject().apply {
            addProperty("user_id", user.id)
            addProperty("nick_name", user.nickname)
            addProperty("avatar", user.avatar)
        })
        return reply
    }

    private fun updateUser(caller: User, body: JsonObject): JsonObject {
        if (body.str("user_id") != caller.id) return simple(ERR_PARAMS, "只能修改自己的资料")
        body.str("nick_name")?.let { caller.nickname = it }
        body.str("avatar")?.let { caller.avatar = it }
        return simple(OK, "ok")
    }

    private fun logoff(caller: User, body: JsonObject): JsonObject {
        if (body.str("user_id") != caller.id) return simple(ERR_PARAMS, "只能注销自己的账号")
        users.remove(caller.id)
        tokens.values.removeIf { it == caller.id }
        return simple(OK, "ok")
    }

    /** MarkerData names its position lon/lat; MarkerBean reads longitude/latitude. */
    private fun saveMarker(marker: JsonObject, body: JsonObject): JsonObject {
        marker.add("name", body.get("name") ?: JsonNull.INSTANCE)
        marker.add("longitude", body.get("lon") ?: JsonNull.INSTANCE)
        marker.add("latitude", body.get("lat") ?: JsonNull.INSTANCE)
        marker.add("status", body.get("status") ?: JsonNull.INSTANCE)
        marker.add("pollutant_depth", body.get("pollutant_depth") ?: JsonNull.INSTANCE)
        markers[marker.str("id")!!] = marker
        return envelope(OK, "data", markerJson(marker, null))
    }

    private fun queryMarkers(query: Map<String, String>): JsonArray {
        val lon = query["center_lon"]?.toDoubleOrNull() ?: 0.0
        val lat = query["center_lat"]?.toDoubleOrNull() ?: 0.0
        val spanLon = query["span_lon"]?.toDoubleOrNull() ?: 0.0
        val spanLat = query["span_lat"]?.toDoubleOrNull() ?: 0.0
        return JsonArray().apply {
            markers.values.filter {
                abs(it.get("longitude").asDouble - lon) <= spanLon / 2 && abs(it.get("latitude").asDouble - lat) <= spanLat / 2
            }.forEach { add(markerJson(it, null)) }
        }
    }

    private fun addEvent(caller: User, body: JsonObject): JsonObject {
        if (markers[body.str("marker_id")] == null) return fail(ERR_NOT_FOUND, "标记点不存在")
        val event = body.deepCopy().apply {
            addProperty("id", nextId())
            addProperty("creator_id", caller.id)
            addProperty("creator_name", caller.nickname ?: caller.phone)
            add("event_participants", JsonArray())
        }
        events[event.str("id")!!] = event
        return envelope(OK, "data", eventJson(event, caller))
    }

    private fun eventList(caller: User, filter: (JsonObject) -> Boolean) =
        envelope(OK, "data", JsonArray().apply { events.values.filter(filter).forEach { add(eventJson(it, caller)) } })

    /** Only the creator may change or remove what it made. */
    private fun mine(store: Map<String, JsonObject>, id: String?, caller: User, action: (JsonObject) -> JsonObject): JsonObject {
        val item = store[id] ?: return fail(ERR_NOT_FOUND, "不存在")
        if (item.str("creator_id") != caller.id) return fail(ERR_PARAMS, "只有创建者可以修改")
        return action(item)
    }

    private fun participants(event: JsonObject) = event.getAsJsonArray("event_participants").map { it.asString }

    private fun markerJson(marker: JsonObject, caller: User?): JsonObject = marker.deepCopy().apply {
        add("events", JsonArray().apply {
            events.values.filter { it.str("marker_id") == marker.str("id") }.forEach { add(eventJson(it, caller)) }
        })
    }

    private fun eventJson(event: JsonObject, caller: User?): JsonObject = event.deepCopy().apply {
        markers[event.str("marker_id")]?.let { add("mark_detail", it.deepCopy()) }
        addProperty("event_current_people", participants(event).size)
        addProperty("is_apply", caller != null && caller.id in participants(event))
    }

    private fun simple(code: Int, message: String) = JsonObject().apply {
        addProperty("code", code)
        addProperty("message", message)
    }

    private fun envelope(code: Int, key: String? = null, data: JsonElement? = null) = JsonObject().apply {
        addProperty("code", code)
        addProperty("msg", "ok")
        if (key != null) add(key, data)
    }

    private fun fail(code: Int, msg: String) = JsonObject().apply {
        addProperty("code", code)
        addProperty("msg", msg)
    }

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
}

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8080
    val password = args.getOrNull(1) ?: System.getenv("BACKEND_PASSWORD") ?: "coral-pass"
    BackendServer(port, password).start()
    println("[backend] listening on http://127.0.0.1:$port/")
}
