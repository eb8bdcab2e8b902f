/*
 * Stand-in for the app's BFF (backend for frontend), a server we cannot have: a JDK HttpServer on
 * 127.0.0.1 (a free port) answering the paths the app posts to, each answer computed from the
 * request. Each part of the app has its route set, `fun xxxRoutes(bff: BffStandIn)` in bff/XxxRoutes.kt,
 * calling `bff.route(path) { call -> answer }`.
 * Start: `val bff = BffStandIn().start(); BffProvider.bffUrlOverride = bff.url`; end: `bff.stop()`.
 */
package bff

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** One request as it reached the server: its path, headers and JSON body. */
class BffCall(val path: String, val headers: Headers, val body: JsonObject) {
    fun string(name: String): String? = body.get(name)?.takeIf { it.isJsonPrimitive }?.asString
}

/** The BFF envelope: code 0 with data, or an error code with its message. */
fun ok(data: Any? = null): Any = mapOf("code" to 0, "msg" to "ok", "data" to data)

fun fail(code: Int, msg: String): Any = mapOf("code" to code, "msg" to msg)

class BffStandIn {
    private val gson = Gson()
    private val routes = ConcurrentHashMap<String, (BffCall) -> Any>()
    private var server: HttpServer? = null

    /** Every call received, oldest first. */
    val calls = CopyOnWriteArrayList<BffCall>()
    val port: Int get() = server!!.address.port
    val url: String get() = "http://127.0.0.1:$port"

    fun route(path: String, answer: (BffCall) -> Any) {
        routes[path] = answer
    }

    fun start(): BffStandIn {
        sessionRoutes(this)
        riskRoutes(this)
        recoveryRoutes(this)
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { answer(it) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun answer(exchange: HttpExchange) = exchange.use {
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: JsonObject()
        val call = BffCall(exchange.requestURI.path, exchange.requestHeaders, body)
        calls += call
        val route = routes[call.path]
        val out = gson.toJson(route?.invoke(call) ?: fail(404, "no route ${call.path}")).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (route == null) 404 else 200, out.size.toLong())
        exchange.responseBody.write(out)
    }

    // Session state: the open human-verification challenges and the devices seen.
    private val challenges = ConcurrentHashMap<String, String>()
    private val guests = ConcurrentHashMap.newKeySet<String>()

    /**
     * Guest login: a device id that contains "verify" gets a challenge (code 1001) until the
     * login carries a Turnstile token and the challengeId issued to that device.
     */
    internal fun guestLogin(call: BffCall): Any {
        val deviceId = call.string("deviceId")?.takeIf { it.isNotBlank() } ?: return fail(400, "deviceId required")
        if (deviceId.contains("verify") &&
            (call.string("turnstileToken").isNullOrBlank() || challenges[deviceId] != call.string("challengeId"))
        ) {
            val challengeId = "ch_" + UUID.randomUUID()
            challenges[deviceId] = challengeId
            val challenge = mapOf("challengeId" to challengeId, "requestId" to "rq_" + UUID.randomUUID(),
                "extra" to mapOf("deviceId" to deviceId))
            return mapOf("code" to 1001, "msg" to "human verification required", "data" to challenge)
        }
        challenges.remove(deviceId)
        val token = "tok_" + UUID.randomUUID().toString().replace("-", "")
        val uid = "guest_" + UUID.nameUUIDFromBytes(deviceId.toByteArray()).toString().take(8)
        return ok(mapOf("uid" to uid, "loginStatus" to if (guests.add(deviceId)) 0 else 1, "accessToken" to token))
    }
}
