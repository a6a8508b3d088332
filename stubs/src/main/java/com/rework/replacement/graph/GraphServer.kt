// Replacement for Microsoft Graph and its sign-in's token endpoint (neither can be had here): a
// small HTTP server on 127.0.0.1 and an ephemeral port that keeps one user's OneDrive files,
// sharing links, addresses and online meetings in memory, and the tokens it handed out.
package com.rework.replacement.graph

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

/**
 * Graph for the user [email] (with [aliases]). An account reaches it with the Graph root [graphUrl]
 * and signs in at [authorityUrl], whose token endpoint renews a refresh token from [signIn].
 * Access tokens last an hour or until [expireAccessTokens].
 */
class GraphServer(val email: String, private val aliases: List<String> = emptyList()) : AutoCloseable {
    class DriveFile(val id: String, val path: String, val content: ByteArray) {
        val links = mutableListOf<JSONObject>()
    }

    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val accessTokens = mutableMapOf<String, Long>()
    private val refreshTokens = mutableSetOf<String>()
    val files = linkedMapOf<String, DriveFile>()
    val meetings = linkedMapOf<String, JSONObject>()

    /** How many times the token endpoint was asked for a token. */
    val tokenRequests = AtomicInteger()

    private val root get() = "http://127.0.0.1:${server.address.port}/"
    val graphUrl: String get() = root + "v1.0/"
    val authorityUrl: String get() = root + "oauth2/v2.0/authorize"

    init {
        server.createContext("/") { exchange -> exchange.use { respond(it) } }
    }

    fun start(): GraphServer = apply { server.start() }

    override fun close() = server.stop(0)

    /** Signs the user in: a refresh token (the sign-in's) that the token endpoint renews. */
    @Synchronized
    fun signIn(): String = "rt-" + UUID.randomUUID().also { refreshTokens += "rt-$it" }

    @Synchronized
    fun expireAccessTokens() = accessTokens.replaceAll { _, _ -> 0L }

    @Synchronized
    fun revokeRefreshTokens() = refreshTokens.clear()

    @Synchronized
    fun file(path: String): DriveFile? = files.values.firstOrNull { it.path == path }

    private fun respond(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes()
        val (status, reply) = synchronized(this) {
            try {
                handle(exchange.requestMethod, exchange.requestURI.rawPath, exchange.requestHeaders.getFirst("Authorization"), body)
            } catch (e: Exception) {
                400 to error("invalidRequest", e.toString())
            }
        }
        val bytes = reply?.toString()?.toByteArray() ?: ByteArray(0)
        if (reply != null) exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    private fun error(code: String, message: String) = JSONObject().put("error", JSONObject().put("code", code).put("message", message))

    private fun handle(method: String, path: String, authorization: String?, body: ByteArray): Pair<Int, JSONObject?> {
        if (path == "/oauth2/v2.0/token") return token(String(body))
        val token = authorization?.removePrefix("Bearer ")?.trim()
        if (token == null || (accessTokens[token] ?: 0) < System.currentTimeMillis()) {
            return 401 to error("InvalidAuthenticationToken", "Access token has expired or is not yet valid.")
        }
        val route = URLDecoder.decode(path.removePrefix("/v1.0/"), "UTF-8")
        return when {
            method == "GET" && route == "me" -> 200 to JSONObject().put("id", "me").put("mail", email).put("userPrincipalName", email)
                .put("proxyAddresses", JSONArray((listOf("SMTP:$email") + aliases.map { "smtp:$it" })))
            method == "PUT" && route.startsWith("me/drive/root:/") && route.endsWith(":/content") -> {
                val filePath = route.removePrefix("me/drive/root:/").removeSuffix(":/content")
                val file = DriveFile(file(filePath)?.id ?: UUID.randomUUID().toString(), filePath, body)
                files[file.id] = file
                // This answers 201 even when the path already held a file, whereas Graph answers
                // 200 when it replaces an existing file.
                201 to JSONObject().put("id", file.id).put("name", filePath.substringAfterLast('/')).put("size", body.size)
                    .put("webUrl", root + "drive/" + file.id)
            }
            method == "POST" && route.startsWith("me/drive/items/") && route.endsWith("/createLink") -> {
                val file = files[route.removePrefix("me/drive/items/").removeSuffix("/createLink")]
                    ?: return 404 to error("itemNotFound", "The resource could not be found.")
                val request = JSONObject(String(body))
                val link = JSONObject().put("type", request.optString("type", "view")).put("scope", request.optString("scope", "anonymous"))
                    .put("webUrl", root + "s/" + UUID.randomUUID().toString().take(12))
                // Every call adds a new link, whereas Graph returns the app's existing link of the
                // same type, with status 200, instead of making another.
                file.links += link
                201 to JSONObject().put("id", UUID.randomUUID().toString()).put("link", link)
            }
            method == "POST" && route == "me/onlineMeetings" -> {
                val meeting = JSONObject(String(body)).put("id", UUID.randomUUID().toString())
                meeting.put("joinWebUrl", root + "meet/" + meeting.getString("id"))
                meetings[meeting.getString("id")] = meeting
                201 to meeting
            }
            route.startsWith("me/onlineMeetings/") -> {
                val id = route.removePrefix("me/onlineMeetings/")
                val meeting = meetings[id] ?: return 404 to error("NotFound", "No meeting $id")
                when (method) {
                    "DELETE" -> { meetings.remove(id); 204 to null }
                    "PATCH" -> { JSONObject(String(body)).let { patch -> patch.keys().forEach { meeting.put(it, patch.get(it)) } }; 200 to meeting }
                    else -> 200 to meeting
                }
            }
            else -> 404 to error("NotFound", "$method $path")
        }
    }

    /** The token endpoint: a known refresh token gets a new access token (and keeps itself). */
    private fun token(form: String): Pair<Int, JSONObject> {
        tokenRequests.incrementAndGet()
        val fields = form.split("&").associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        if (fields["grant_type"] != "refresh_token" || fields["refresh_token"] !in refreshTokens) {
            return 400 to JSONObject().put("error", "invalid_grant").put("error_description", "The refresh token is not valid.")
        }
        val access = "at-" + UUID.randomUUID()
        accessTokens[access] = System.currentTimeMillis() + 3_600_000
        // The refresh token comes back unchanged, whereas Microsoft's token endpoint hands out a
        // new refresh token with each renewal.
        return 200 to JSONObject().put("access_token", access).put("refresh_token", fields["refresh_token"])
            .put("token_type", "Bearer").put("expires_in", 3600).put("scope", fields["scope"] ?: "")
    }
}
