// Replacement for Google's REST APIs (not reachable here): a small local HTTP server on 127.0.0.1
// that keeps one user's Gmail, Calendar, People, Tasks and Drive data in memory, plus the OAuth
// token endpoint that renews its access tokens. Every reply is computed from that state.
package com.rework.replacement.google

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.nio.charset.StandardCharsets.ISO_8859_1
import java.nio.charset.StandardCharsets.UTF_8
import java.time.Instant
import java.util.UUID
import java.util.zip.GZIPInputStream
import java.util.concurrent.atomic.AtomicInteger

/**
 * The server for one Google user, [email]. The app reaches it when the account's receive host
 * auth address is [rootUrl]. Tokens come from [signIn]; an access token lasts an hour or until
 * [expireAccessTokens], a refresh token until [revokeRefreshTokens].
 */
class GoogleServer(val email: String) : AutoCloseable {
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val gmail = GmailService(email)
    val calendar = CalendarService(email) { rootUrl }
    val people = PeopleApiService { rootUrl }
    val tasks = TasksService { rootUrl }
    val drive = DriveService { rootUrl }

    private val accessTokens = mutableMapOf<String, Long>()
    private val refreshTokens = mutableSetOf<String>()

    /** How many times the token endpoint was asked for a new access token, granted or not. */
    val refreshCount = AtomicInteger()

    val rootUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { respond(it) } }
        gmail.onSent = { name, address -> people.noteOtherContact(name, address) }
    }

    fun start(): GoogleServer = apply { server.start() }

    override fun close() = server.stop(0)

    /** Signs the user in: a new access token and the refresh token that renews it. */
    @Synchronized
    fun signIn(): Pair<String, String> {
        val refresh = "1//" + UUID.randomUUID()
        refreshTokens += refresh
        return newAccessToken() to refresh
    }

    @Synchronized
    fun expireAccessTokens() = accessTokens.replaceAll { _, _ -> 0L }

    @Synchronized
    fun revokeRefreshTokens() = refreshTokens.clear()

    private fun newAccessToken(): String {
        val token = "ya29." + UUID.randomUUID()
        accessTokens[token] = System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000
        return token
    }

    private fun respond(exchange: HttpExchange) {
        val gzipped = exchange.requestHeaders.getFirst("Content-Encoding").equals("gzip", true)
        val body = (if (gzipped) GZIPInputStream(exchange.requestBody) else exchange.requestBody).readBytes()
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val call = Call(exchange.requestMethod, exchange.requestURI, headers, body)
        val reply = handle(call)
        reply.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) exchange.responseBody.write(reply.body)
    }

    @Synchronized
    internal fun handle(call: Call): Reply = try {
        val segments = call.segments
        when {
            segments.firstOrNull() == "token" -> token(call)
            segments.firstOrNull() == "batch" -> batch(call)
            segments.firstOrNull() == "photos" && segments.size == 2 -> people.photo(segments[1])
            !authorized(call) -> throw ApiError(401, "Request had invalid authentication credentials.", "UNAUTHENTICATED")
            segments.getOrNull(0) == "gmail" -> gmail.handle(call, segments.drop(2))
            segments.getOrNull(0) == "calendar" -> calendar.handle(call, segments.drop(2))
            segments.getOrNull(0) == "tasks" -> tasks.handle(call, segments.drop(2))
            segments.getOrNull(0) == "drive" -> drive.handle(call, segments.drop(2))
            segments.take(2) == listOf("upload", "drive") -> drive.upload(call, segments.drop(3))
            segments.getOrNull(0) == "v1" -> people.handle(call, segments.drop(1))
            else -> null
        } ?: throw ApiError(404, "Not Found: ${call.method} ${call.path}", "notFound")
    } catch (e: ApiError) {
        Reply.error(e.status, e.message ?: "", e.reason)
    } catch (e: Exception) {
        e.printStackTrace()
        Reply.error(if (e is IllegalStateException || e is com.google.gson.JsonParseException) 400 else 500, e.toString(), "backendError")
    }

    private fun authorized(call: Call): Boolean {
        val token = call.headers["authorization"]?.removePrefix("Bearer ")?.trim() ?: return false
        val expiry = accessTokens[token] ?: return false
        return expiry > System.currentTimeMillis()
    }

    /** The OAuth token endpoint: grant_type=refresh_token gives a new access token. */
    private fun token(call: Call): Reply {
        val form = parseQuery(String(call.body, UTF_8))
        // Only the refresh_token grant is accepted here, and no client_id or client_secret is
        // checked, unlike Google's token endpoint, which also exchanges authorization codes and
        // requires the client's credentials.
        if (form["grant_type"]?.firstOrNull() != "refresh_token") {
            return Reply.json(JsonObject().apply { addProperty("error", "unsupported_grant_type") }, 400)
        }
        refreshCount.incrementAndGet()
        if (form["refresh_token"]?.firstOrNull() !in refreshTokens) {
            return Reply.json(JsonObject().apply {
                addProperty("error", "invalid_grant")
                addProperty("error_description", "Token has been expired or revoked.")
            }, 400)
        }
        return Reply.json(JsonObject().apply {
            addProperty("access_token", newAccessToken())
            addProperty("expires_in", TOKEN_LIFETIME_SECONDS)
            addProperty("token_type", "Bearer")
        })
    }

    /**
     * The batch endpoint: a multipart/mixed body of HTTP requests, answered by a multipart/mixed
     * body of their responses in the same order.
     */
    private fun batch(call: Call): Reply {
        val boundary = boundaryOf(call.headers["content-type"]) ?: throw ApiError(400, "No boundary", "badRequest")
        val out = StringBuilder()
        val responseBoundary = "batch_" + UUID.randomUUID().toString().replace("-", "")
        splitMultipart(call.body, boundary).forEachIndexed { index, part ->
            val inner = parseHttpPart(part)
            val reply = handle(inner)
            out.append("--").append(responseBoundary).append("\r\n")
                .append("Content-Type: application/http\r\n")
                .append("Content-ID: <response-").append(index + 1).append(">\r\n\r\n")
                .append("HTTP/1.1 ").append(reply.status).append(' ').append(reasonPhrase(reply.status)).append("\r\n")
                .append("Content-Type: ").append(reply.contentType).append("\r\n")
                .append("Content-Length: ").append(reply.body.size).append("\r\n\r\n")
                .append(String(reply.body, ISO_8859_1)).append("\r\n")
        }
        out.append("--").append(responseBoundary).append("--\r\n")
        return Reply(200, out.toString().toByteArray(ISO_8859_1), "multipart/mixed; boundary=$responseBoundary")
    }

    /** One part of a batch: part headers, a blank line, then "METHOD url HTTP/1.1", headers, body. */
    private fun parseHttpPart(part: ByteArray): Call {
        val text = String(part, ISO_8859_1)
        val afterPartHeaders = text.indexOf("\r\n\r\n").let { if (it < 0) 0 else it + 4 }
        val httpText = text.substring(afterPartHeaders)
        val headerEnd = httpText.indexOf("\r\n\r\n").let { if (it < 0) httpText.length else it }
        val lines = httpText.substring(0, headerEnd).split("\r\n")
        val (method, target) = lines.first().split(" ")
        val headers = lines.drop(1).filter { ':' in it }
            .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
        val body = if (headerEnd + 4 <= httpText.length) httpText.substring(headerEnd + 4).toByteArray(ISO_8859_1) else ByteArray(0)
        return Call(method, URI(target), headers, body)
    }

    companion object {
        const val TOKEN_LIFETIME_SECONDS = 3600L

        /**
         * Codes not listed here get the reason phrase "Status" in batch responses, unlike Google,
         * which sends the standard phrase, such as "Forbidden" for 403.
         */
        private fun reasonPhrase(status: Int) = when (status) {
            200 -> "OK"
            204 -> "No Content"
            400 -> "Bad Request"
            401 -> "Unauthorized"
            404 -> "Not Found"
            409 -> "Conflict"
            410 -> "Gone"
            else -> "Status"
        }
    }
}

/** One HTTP request, from the wire or from a batch part. */
class Call(method: String, uri: URI, val headers: Map<String, String>, val body: ByteArray) {
    /** The method, with a POST's X-HTTP-Method-Override (how the client sends PATCH) applied. */
    val method: String = headers["x-http-method-override"] ?: method
    val path: String = uri.rawPath
    val segments: List<String> = path.split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it, UTF_8) }
    val query: Map<String, List<String>> = parseQuery(uri.rawQuery ?: "")

    fun param(name: String): String? = query[name]?.firstOrNull()

    fun params(name: String): List<String> = query[name] ?: emptyList()

    fun json(): JsonObject = if (body.isEmpty()) JsonObject() else JsonParser.parseString(String(body, UTF_8)).asJsonObject
}

class Reply(val status: Int, val body: ByteArray, val contentType: String = "application/json; charset=UTF-8",
            val headers: Map<String, String> = emptyMap()) {
    companion object {
        private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

        fun json(element: JsonElement, status: Int = 200) = Reply(status, gson.toJson(element).toByteArray(UTF_8))

        fun empty() = Reply(204, ByteArray(0))

        /** Google's JSON error shape: {"error": {"code", "message", "errors": [{"reason", ...}], "status"}}. */
        fun error(status: Int, message: String, reason: String) = json(JsonObject().apply {
            add("error", JsonObject().apply {
                addProperty("code", status)
                addProperty("message", message)
                add("errors", JsonArray().apply {
                    add(JsonObject().apply {
                        addProperty("domain", "global")
                        addProperty("reason", reason)
                        addProperty("message", message)
                    })
                })
                // Statuses not listed here, such as 403 or 429, are reported as INTERNAL, unlike
                // Google, which gives PERMISSION_DENIED or RESOURCE_EXHAUSTED for them.
                addProperty("status", when {
                    reason == "failedPrecondition" -> "FAILED_PRECONDITION"
                    status == 400 -> "INVALID_ARGUMENT"
                    status == 401 -> "UNAUTHENTICATED"
                    status == 404 -> "NOT_FOUND"
                    status == 409 -> "ALREADY_EXISTS"
                    else -> "INTERNAL"
                })
            })
        }, status)
    }
}

class ApiError(val status: Int, message: String, val reason: String) : Exception(message)

internal fun notFound(what: String): Nothing = throw ApiError(404, "Requested entity was not found: $what", "notFound")

internal fun badRequest(message: String): Nothing = throw ApiError(400, message, "badRequest")

internal fun parseQuery(raw: String): Map<String, List<String>> = raw.split('&').filter { it.isNotEmpty() }
    .groupBy({ URLDecoder.decode(it.substringBefore('='), UTF_8) }, { URLDecoder.decode(it.substringAfter('=', ""), UTF_8) })

internal fun boundaryOf(contentType: String?): String? =
    contentType?.split(';')?.map { it.trim() }?.firstOrNull { it.startsWith("boundary=", true) }
        ?.substringAfter('=')?.trim('"')

/** The parts of a multipart body, each without its delimiter lines. */
internal fun splitMultipart(body: ByteArray, boundary: String): List<ByteArray> {
    val text = String(body, ISO_8859_1)
    val delimiter = "--$boundary"
    return text.split(delimiter).drop(1).takeWhile { !it.startsWith("--") }
        .map { it.removePrefix("\r\n").removePrefix("\n").removeSuffix("\r\n").removeSuffix("\n").toByteArray(ISO_8859_1) }
}

internal fun rfc3339(millis: Long): String = Instant.ofEpochMilli(millis).toString()

internal fun JsonObject.string(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString

internal fun JsonObject.merge(patch: JsonObject) = patch.entrySet().forEach { (name, value) -> add(name, value) }

/** A PATCH merges the call's fields into this resource, a PUT replaces them; the [kept] ones stay. */
internal fun JsonObject.update(call: Call, kept: Set<String>): JsonObject = apply {
    if (call.method == "PUT") entrySet().map { it.key }.filter { it !in kept }.forEach { remove(it) }
    call.json().entrySet().filter { it.key !in kept }.forEach { (name, value) -> add(name, value) }
}

internal fun jsonArray(items: Iterable<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }

internal fun stringArray(items: Iterable<String>) = JsonArray().apply { items.forEach { add(it) } }

/** A page of [items] from the offset in [pageToken]; the next token when more remain. */
internal fun <T> page(items: List<T>, pageToken: String?, size: Int): Pair<List<T>, String?> {
    // Page tokens here are plain decimal offsets into the list, unlike Google's opaque tokens.
    val from = pageToken?.toIntOrNull() ?: 0
    val to = minOf(items.size, from + size)
    return items.subList(minOf(from, items.size), to) to (if (to < items.size) to.toString() else null)
}
