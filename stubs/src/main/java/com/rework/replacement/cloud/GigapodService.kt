/*
 * Replacement for Gigapod's API (part of CloudStorageServer): sign-in with id and password (a
 * session cookie), the user's folder tree and file lists, uploads, downloads and share links, kept
 * in memory.
 */
package com.rework.replacement.cloud

import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class GigapodService(private val server: CloudStorageServer) {
    private class User(val password: String, val drive: Drive)

    private val users = mutableMapOf<String, User>()
    private val sessions = mutableMapOf<String, User>()

    /** Adds a user who signs in with [id] and [password]. */
    fun addUser(id: String, password: String) = synchronized(server) {
        users[id] = User(password, Drive(server, "My Folder"))
    }

    /** Every session begun so far ends. */
    fun expireSessions() = synchronized(server) { sessions.clear() }

    /** The files that [id] has stored, by name. */
    fun files(id: String): Map<String, ByteArray> = synchronized(server) {
        users.getValue(id).drive.files.associate { it.name to it.bytes }
    }

    fun answer(request: Request): Reply? {
        val path = request.segments.drop(1)
        if (path == listOf("pb", "auth", "login")) return login(request)
        val session = request.header("Cookie").orEmpty().split(';').map { it.trim() }
            .firstOrNull { it.startsWith("$COOKIE=") }?.substringAfter('=')
        val drive = sessions[session]?.drive ?: return Reply.error(401, "login required")
        val json = when (path.take(2).joinToString("/")) {
            "item/tree" -> {
                val folders = path.getOrNull(2)?.let { drive.children(drive.folder(it) ?: return null) } ?: listOf(drive.root)
                return Reply.json(JSONArray(folders.map { folder ->
                    JSONObject().put("attr", JSONObject().put("id", folder.node).put("type", "my").put("rel", "folder").put("upload", true)
                        .put("create", true)).put("data", folder.name).put("state", "closed")
                }))
            }
            "item/lists" -> {
                val folder = drive.folder(path.getOrNull(2)) ?: return null
                val files = drive.filesIn(folder)
                success().put("node", folder.node).put("parentNode", folder.parent?.node).put("parentName", folder.parent?.name)
                    .put("name", folder.name).put("type", "my").put("upload", true).put("download", true).put("create", true).put("link", true)
                    .put("folders", JSONArray(drive.children(folder).map { it.toJson() })).put("files", JSONArray(files.map { it.toJson() }))
                    .put("total", files.size).put("isLast", true).put("useMyfolder", true)
            }
            "item/download" -> return Reply.file(drive.files.firstOrNull { it.id.toString() == path.getOrNull(2) } ?: return null)
            "item/folder" -> {
                val folder = Folder("n" + server.nextId(), request.field("name"), drive.folder(request.field("node")) ?: return null)
                drive.folders += folder
                success().put("name", folder.name).put("node", folder.node).put("nodeh", folder.path)
            }
            "item/upload" -> {
                val (name, bytes) = request.files["file"] ?: throw IllegalArgumentException("file missing")
                val file = StoredFile(server.nextId(), name, bytes, drive.folder(request.field("node")) ?: return null).also { drive.files += it }
                success().put("virus", false).put("warning", "").put("id", file.id.toString()).put("name", file.name)
                    .put("size", file.bytes.size.toString()).put("sizeText", file.sizeText).put("rename", false).put("overwrite", false)
            }
            "link/edit" -> {
                if (request.field("type") != "f") throw IllegalArgumentException("only files are shared")
                val file = drive.files.firstOrNull { it.id.toString() == request.field("fid") } ?: return null
                val limit = request.form["count"]?.toIntOrNull() ?: 0
                val link = path.getOrNull(2)?.let { server.share(file, limit, request.form["password"].orEmpty(), it) }
                    ?: server.share(file, limit, request.form["password"].orEmpty())
                success().put("linkid", link).put("server", server.url.trimEnd('/')).put("linkpath", "/link/$link")
                    .put("link_mail_required", false).put("linktext", server.linkUrl(link)).put("overwrite", path.size > 2)
            }
            else -> return null
        }
        return Reply.json(json)
    }

    /** pb/auth/login: a session cookie for the user the form names, or a refusal. */
    private fun login(request: Request): Reply {
        val user = users[request.field("id")]
        if (user == null || user.password != request.field("password")) {
            return Reply.json(JSONObject().put("success", false).put("all", "login failed").put("authentication_error", "invalid id or password"))
        }
        val session = UUID.randomUUID().toString()
        sessions[session] = user
        return Reply.json(success(), mapOf("Set-Cookie" to "$COOKIE=$session; Path=/"))
    }

    private fun success() = JSONObject().put("success", true)

    private fun Folder.toJson() = JSONObject().put("reginfo", "").put("node", node).put("nodeh", path).put("name", name)
        .put("datetime", formatTime(created)).put("type", "my").put("rel", "folder").put("linkcount", 0).put("link", true)

    private fun StoredFile.toJson() = JSONObject().put("id", id.toString()).put("name", name).put("size", bytes.size.toString())
        .put("sizetext", sizeText).put("apipath", null).put("datetime", formatTime(created)).put("extention", extension)
        .put("thumbnail", false).put("linkcount", 0).put("link", true).put("ishistory", false)

    companion object {
        private const val COOKIE = "GPSESSION"
    }
}
