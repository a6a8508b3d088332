/*
 * Replacement for DirectCloud's API (part of CloudStorageServer): sign-in with company code, id and
 * password, the user's "my box" folders, uploads, downloads, share links and viewers, kept in memory.
 * A thumbnail archive holds the stored files themselves: no image is scaled.
 */
package com.rework.replacement.cloud

import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class DirectCloudService(private val server: CloudStorageServer) {
    private class User(val password: String, val drive: Drive)

    private val users = mutableMapOf<String, User>()
    private val tokens = mutableMapOf<String, User>()

    /** Adds a user of company [code] who signs in with [id] and [password]. */
    fun addUser(code: String, id: String, password: String) = synchronized(server) {
        users["$code/$id"] = User(password, Drive(server, "My Box"))
    }

    /** Every access token given so far times out. */
    fun expireSessions() = synchronized(server) { tokens.clear() }

    /** The files that [code]/[id] has stored, by name. */
    fun files(code: String, id: String): Map<String, ByteArray> = synchronized(server) {
        users.getValue("$code/$id").drive.files.associate { it.name to it.bytes }
    }

    fun answer(request: Request): Reply? {
        val path = request.segments.drop(1)
        if (path == listOf("jauth", "token")) return token(request)
        val drive = tokens[request.header("access_token")]?.drive
            ?: return Reply.json(JSONObject().put("success", false).put("all", "session timeout").put("result_code", SESSION_TIMEOUT))
        val node = path.getOrNull(3)
        return when (path.take(3).joinToString("/")) {
            "v1/folders/index" -> {
                val folders = if (node == null) listOf(drive.root) else drive.children(drive.folder(node) ?: return null)
                success().put("lists", JSONArray(folders.map { it.toJson() }))
            }
            "v1/folders/create" -> {
                val parent = drive.folder(node) ?: return null
                val folder = Folder("n" + server.nextId(), request.field("name"), parent).also { drive.folders += it }
                success().put("name", folder.name).put("node", folder.node).put("path", folder.path)
            }
            "v1/files/index" -> {
                val files = drive.filesIn(drive.folder(node) ?: return null)
                val offset = request.query["offset"]?.toInt() ?: 0
                val page = files.drop(offset).take(request.query["limit"]?.toInt() ?: files.size)
                success().put("total", files.size).put("lastpage", offset + page.size >= files.size).put("lists", JSONArray(page.map { it.toJson() }))
            }
            "v1/files/upload" -> {
                val (name, bytes) = request.files["Filedata"] ?: throw IllegalArgumentException("Filedata missing")
                val file = StoredFile(server.nextId(), name, bytes, drive.folder(node) ?: return null).also { drive.files += it }
                success().put("file_seq", file.id).put("name", file.name).put("extension", file.extension).put("size", file.bytes.size)
                    .put("sizetext", file.sizeText)
            }
            "v1/files/download" -> {
                val file = drive.file(request.field("file_seq")) ?: return null
                if (request.form["flag_direct"] == "Y") return Reply.file(file)
                success().put("download_url", server.linkUrl(server.share(file, 1, "")))
            }
            "v1/thumbnails/compress" -> {
                val folder = drive.folder(node) ?: return null
                val seqs = request.form["file_seq"]?.split(',')
                val archive = ByteArrayOutputStream().also { out ->
                    ZipOutputStream(out).use { zip ->
                        drive.filesIn(folder).filter { seqs == null || it.id.toString() in seqs }.forEach {
                            zip.putNextEntry(ZipEntry("${it.id}-${it.name}"))
                            zip.write(it.bytes)
                        }
                    }
                }
                val file = StoredFile(server.nextId(), "thumbnails.zip", archive.toByteArray(), folder)
                success().put("download_url", server.linkUrl(server.share(file, 1, "")))
            }
            "v1/links/create", "v1/viewer/create" -> {
                val seq = request.form["target_seq"] ?: request.field("file_seq")
                if (request.form["target_type"].let { it != null && it != "file" }) throw IllegalArgumentException("only files are shared")
                val file = drive.file(seq) ?: return null
                val link = server.share(file, request.form["limit_count"]?.toIntOrNull() ?: 0, request.form["password"].orEmpty())
                success().put("url", server.linkUrl(link))
            }
            else -> return null
        }.let { Reply.json(it) }
    }

    /** jauth/token: an access token for the user the form names, or a refusal. */
    private fun token(request: Request): Reply {
        if (request.form["service"].isNullOrEmpty() || request.form["service_key"].isNullOrEmpty()) {
            return Reply.json(JSONObject().put("success", false).put("all", "service key required").put("result_code", "02"))
        }
        val user = users[request.field("code") + "/" + request.field("id")]
        if (user == null || user.password != request.field("password")) {
            return Reply.json(JSONObject().put("success", false).put("all", "login failed").put("result_code", "03"))
        }
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        val expires = System.currentTimeMillis() / 1000 + 3600
        return Reply.json(success().put("access_token", token).put("expire", formatTime(expires * 1000)).put("expire_timestamp", expires))
    }

    private fun success() = JSONObject().put("success", true)

    private fun Drive.file(seq: String) = files.firstOrNull { it.id.toString() == seq }

    private fun Folder.toJson() = JSONObject().put("datetime", formatTime(created)).put("dir_seq", node.drop(1)).put("name", name)
        .put("node", node).put("parent_node", parent?.node).put("type", "my")

    private fun StoredFile.toJson() = JSONObject().put("file_seq", id.toString()).put("name", name).put("extension", extension)
        .put("size", bytes.size.toString()).put("creator", "").put("datetime", formatTime(created)).put("sizetext", sizeText)

    companion object {
        /** The result code of a request whose access token is unknown or expired. */
        const val SESSION_TIMEOUT = "01"
    }
}
