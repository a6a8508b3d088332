/*
 * Replacement for the DirectCloud and Gigapod file storage services (not reachable here): one small
 * HTTP server on 127.0.0.1 and an ephemeral port. Each service keeps its users' folders and the
 * files it is sent in memory, and serves the share links it makes; every reply is computed from
 * that state. DirectCloud answers under openapi/ and openapp/, Gigapod under app/, links under link/.
 */
package com.rework.replacement.cloud

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import okhttp3.MultipartReader
import okio.Buffer
import org.json.JSONObject
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The server. A test adds users ([DirectCloudService.addUser], [GigapodService.addUser]) and points
 * the app's settings (PreferenceRepository.directCloudUrl, gigapodUrl) at [url].
 */
class CloudStorageServer : Closeable {
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private var lastId = 0
    private val links = mutableMapOf<String, Link>()

    val directCloud = DirectCloudService(this)
    val gigapod = GigapodService(this)

    val url: String get() = "http://127.0.0.1:${http.address.port}/"

    fun start(): CloudStorageServer = apply {
        http.createContext("/") { exchange -> exchange.use { answer(it) } }
        http.executor = Executors.newCachedThreadPool()
        http.start()
    }

    override fun close() {
        http.stop(0)
        (http.executor as ExecutorService).shutdownNow()
    }

    /** A new id, unique on this server. */
    fun nextId(): Int = ++lastId

    /** A share link to [file], opened at most [limit] times (0: no limit), with [password] when not empty. */
    fun share(file: StoredFile, limit: Int, password: String, link: String = "L" + nextId()): String {
        links[link] = Link(file, limit, password)
        return link
    }

    fun linkUrl(link: String) = url + "link/" + link

    private fun answer(exchange: HttpExchange) {
        val reply = try {
            val request = Request(exchange)
            synchronized(this) {
                when (request.segments.firstOrNull()) {
                    "openapi", "openapp" -> directCloud.answer(request)
                    "app" -> gigapod.answer(request)
                    "link" -> openLink(request)
                    else -> null
                }
            } ?: Reply.error(404, "no route for ${exchange.requestMethod} ${exchange.requestURI.path}")
        } catch (e: RuntimeException) {
            Reply.error(400, e.toString())
        }
        reply.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
        exchange.responseHeaders.set("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) exchange.responseBody.write(reply.body)
    }

    /** GET link/{id}: the shared file's bytes, while the link's visits last and with its password. */
    private fun openLink(request: Request): Reply? {
        val link = links[request.segments.getOrNull(1)] ?: return null
        if (link.password.isNotEmpty() && request.query["password"] != link.password) return Reply.error(403, "password required")
        if (link.limit > 0 && link.visits >= link.limit) return Reply.error(410, "visit limit reached")
        link.visits++
        return Reply.file(link.file)
    }

    private class Link(val file: StoredFile, val limit: Int, val password: String, var visits: Int = 0)
}

/** A user's storage: folders under one root, and the files in them. */
class Drive(server: CloudStorageServer, rootName: String) {
    val root = Folder("n" + server.nextId(), rootName, null)
    val folders = mutableListOf(root)
    val files = mutableListOf<StoredFile>()

    fun folder(node: String?): Folder? = if (node.isNullOrEmpty()) root else folders.firstOrNull { it.node == node }

    fun children(folder: Folder) = folders.filter { it.parent == folder }

    fun filesIn(folder: Folder) = files.filter { it.folder == folder }
}

class Folder(val node: String, val name: String, val parent: Folder?, val created: Long = System.currentTimeMillis()) {
    val path: String get() = (parent?.path ?: "") + "/" + name
}

class StoredFile(val id: Int, val name: String, val bytes: ByteArray, val folder: Folder, val created: Long = System.currentTimeMillis()) {
    val extension: String get() = name.substringAfterLast('.', "")
    val sizeText: String get() = if (bytes.size < 1024) "${bytes.size} B" else String.format(Locale.US, "%.1f KB", bytes.size / 1024.0)
}

fun formatTime(time: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(time))

/** One request: its path, query, headers and form fields (URL-encoded or multipart, files apart). */
class Request(exchange: HttpExchange) {
    val method: String = exchange.requestMethod
    val segments: List<String> = exchange.requestURI.rawPath.split('/').filter { it.isNotEmpty() }.map { it.decoded() }
    val query: Map<String, String> = fields(exchange.requestURI.rawQuery.orEmpty())
    private val headers = exchange.requestHeaders
    val form = mutableMapOf<String, String>()
    val files = mutableMapOf<String, Pair<String, ByteArray>>()

    init {
        val body = exchange.requestBody.readBytes()
        val type = header("Content-Type").orEmpty()
        if (type.startsWith("multipart/")) {
            val reader = MultipartReader(Buffer().write(body), type.substringAfter("boundary=").trim('"'))
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                val name = disposition.substringAfter("name=\"").substringBefore('"')
                val content = part.body.readByteArray()
                if ("filename=\"" in disposition) files[name] = disposition.substringAfter("filename=\"").substringBefore('"') to content
                else form[name] = String(content)
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form += fields(String(body))
        }
    }

    fun header(name: String): String? = headers.getFirst(name)

    fun field(name: String): String = form[name] ?: throw IllegalArgumentException("$name missing")

    private fun fields(text: String) = text.split('&').filter { it.isNotEmpty() }
        .associate { it.substringBefore('=').decoded() to it.substringAfter('=', "").decoded() }

    private fun String.decoded() = URLDecoder.decode(this, "UTF-8")
}

class Reply(val status: Int, val body: ByteArray, val type: String = "application/json", val headers: Map<String, String> = emptyMap()) {
    companion object {
        fun json(json: Any, headers: Map<String, String> = emptyMap()) = Reply(200, json.toString().toByteArray(), headers = headers)

        fun error(status: Int, message: String) = Reply(status, JSONObject().put("success", false).put("all", message).toString().toByteArray())

        fun file(file: StoredFile) = Reply(200, file.bytes, "application/octet-stream",
            mapOf("Content-Disposition" to "attachment; filename*=UTF-8''" + URLEncoder.encode(file.name, "UTF-8").replace("+", "%20")))
    }
}
