/*
 * Stand-in for the vendor's own HTTP services (the NFAL platform, the hosted-mailbox admin, AI, the
 * organisation chart, customer contacts, chat and the others whose routes are listed below), which
 * can't be had here. A small local HTTP server on 127.0.0.1 and an ephemeral port; each route set
 * keeps its service's state in memory and computes every reply from it. README: "The vendor
 * replacement" says how a route is added.
 */
package com.rework.replacement

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The vendor replacement. [url] is what the client's endpoint setting
 * (PreferenceRepository.defaultNfalUrl) points at; each service answers under its own folder of it
 * ("mailbox/...", "ai/...", "chat/..."). Requests are answered one at a time, so the route sets
 * need no locking of their own.
 */
class VendorServer : Closeable {
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val platform = PlatformRoutes()
    val mailbox = MailboxRoutes(platform)
    val compliance = ComplianceRoutes()
    val ai = AiRoutes(platform)
    val organization = OrganizationRoutes()
    val contacts = ContactsRoutes()
    val chat = ChatRoutes(platform)
    val update = UpdateRoutes()
    val signatures = SignatureRoutes()
    val logo = CompanyLogoRoutes()
    val notes = OfficeNoteRoutes()
    val vault = VaultRoutes()
    val storage = StorageRoutes()

    /** Every route set, one line each. */
    private val routeSets: List<VendorRoutes> = listOf(
        platform,
        mailbox,
        compliance,
        LicenseRoutes(),
        ai,
        organization,
        contacts,
        chat,
        update,
        signatures,
        logo,
        notes,
        vault,
        storage,
    )

    private val routes by lazy { routeSets.flatMap { it.routes } }

    val url: String get() = "http://127.0.0.1:${http.address.port}/"

    fun start(): VendorServer {
        http.createContext("/") { exchange -> exchange.use { answer(it) } }
        http.executor = Executors.newCachedThreadPool()
        http.start()
        routeSets.forEach { it.start(this) }
        return this
    }

    private fun answer(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.rawPath.trim('/')
        val reply = try {
            val (route, params) = routes.firstNotNullOfOrNull { route -> route.match(method, path)?.let { route to it } }
                ?: throw Refused(404, "no route for $method /$path")
            val call = Call(this, exchange, params)
            synchronized(this) { route.handle(call) }
        } catch (e: Refused) {
            e.reply()
        } catch (e: JSONException) {
            Refused(400, e.message ?: "bad JSON").reply()
        } catch (e: RuntimeException) {
            Refused(500, e.toString()).reply()
        }
        exchange.responseHeaders.set("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) exchange.responseBody.write(reply.body)
    }

    override fun close() {
        routeSets.forEach { it.stop() }
        http.stop(0)
        (http.executor as ExecutorService).shutdownNow()
    }
}

/** The routes of one service; the class that holds them keeps that service's state. */
interface VendorRoutes {
    val routes: List<Route>

    /** Called once the server listens, for a route set that starts more (a socket) or needs the server. */
    fun start(server: VendorServer) {}

    fun stop() {}
}

/** [method] on [pattern], a path under the server's URL whose `{name}` parts [Call.param] reads. */
class Route(val method: String, pattern: String, val handle: (Call) -> Reply) {
    private val parts = pattern.trim('/').split('/')

    fun match(method: String, path: String): Map<String, String>? {
        val given = path.split('/')
        if (method != this.method || given.size != parts.size) return null
        val params = mutableMapOf<String, String>()
        for ((part, value) in parts.zip(given)) {
            if (part.startsWith("{")) params[part.trim('{', '}')] = URLDecoder.decode(value, "UTF-8")
            else if (part != value) return null
        }
        return params
    }
}

/** One request. */
class Call(private val server: VendorServer, private val exchange: HttpExchange, private val params: Map<String, String>) {
    val body: ByteArray = exchange.requestBody.readBytes()

    val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { it.substringBefore('=').decoded() to it.substringAfter('=', "").decoded() }

    fun param(name: String): String = params.getValue(name)

    fun longParam(name: String): Long = param(name).toLongOrNull() ?: throw Refused(400, "$name is not a number")

    fun json(): JSONObject = JSONObject(String(body))

    fun jsonArray(): JSONArray = JSONArray(String(body))

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    /** The e-mail address of the signed-in user the request's bearer token stands for; 401 without one. */
    val user: String
        get() = server.platform.userOf(header("Authorization")?.removePrefix("Bearer "))
            ?: throw Refused(401, "not signed in")

    private fun String.decoded() = URLDecoder.decode(this, "UTF-8")
}

class Reply(val status: Int, val body: ByteArray, val type: String = "application/json")

fun ok(json: Any): Reply = Reply(200, json.toString().toByteArray())

fun ok(): Reply = Reply(204, ByteArray(0))

/** A refused request: answered with [status] and the message. */
class Refused(val status: Int, message: String) : Exception(message) {
    fun reply() = Reply(status, JSONObject().put("error", message).toString().toByteArray())
}
