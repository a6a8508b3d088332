// Replacement for Google Drive's REST API (part of the local Google replacement, see GoogleServer):
// the user's files and folders with their contents and sharing permissions; uploads are
// resumable or multipart, as Drive takes them.
package com.rework.replacement.google

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.util.UUID

class DriveService(private val rootUrl: () -> String) {

    private val files = linkedMapOf<String, JsonObject>()
    private val contents = mutableMapOf<String, ByteArray>()
    private val uploads = mutableMapOf<String, Pair<JsonObject, ByteArrayOutputStream>>()
    private var nextId = 1

    /** The id of the user's My Drive folder ("root" in queries and parents). */
    val rootFolderId = "0AHrootFolder"

    @Synchronized
    fun file(id: String): JsonObject? = files[id]

    @Synchronized
    fun content(id: String): ByteArray? = contents[id]

    fun handle(call: Call, segments: List<String>): Reply? {
        if (segments.getOrNull(0) != "files") return null
        val id = segments.getOrNull(1)
        return when {
            id == null && call.method == "GET" -> list(call)
            id == null && call.method == "POST" -> Reply.json(create(call.json(), null))
            segments.getOrNull(2) == "permissions" && call.method == "POST" -> Reply.json(share(live(id!!), call.json()))
            segments.getOrNull(2) == "permissions" && call.method == "GET" ->
                Reply.json(JsonObject().apply { add("permissions", live(id!!).getAsJsonArray("permissions") ?: JsonArray()) })
            segments.size > 2 -> null
            call.method == "GET" && call.param("alt") == "media" ->
                Reply(200, contents[id] ?: badRequest("Only files with binary content can be downloaded"), live(id!!).string("mimeType")!!)
            call.method == "GET" -> Reply.json(live(id!!))
            // Parents stay as they are, because addParents and removeParents are not read, so a
            // file cannot be moved. In Drive these query parameters change a file's parents.
            call.method == "PATCH" -> Reply.json(live(id!!).update(call, KEPT))
            call.method == "DELETE" -> {
                // Only this file and its content are removed, where Drive also deletes the
                // descendants of a folder that the user owns.
                live(id!!)
                files.remove(id)
                contents.remove(id)
                Reply.empty()
            }
            else -> null
        }
    }

    /**
     * POST upload/drive/v3/files: uploadType=multipart (metadata and media in one multipart/related
     * body) or resumable (metadata first, then the media PUT, in one or more ranges, to the
     * session's Location).
     */
    fun upload(call: Call, segments: List<String>): Reply? {
        if (segments != listOf("files")) return null
        val session = call.param("upload_id")
        return when {
            call.param("uploadType") == "multipart" -> {
                val parts = splitMultipart(call.body, boundaryOf(call.headers["content-type"]) ?: badRequest("No boundary"))
                if (parts.size != 2) badRequest("Multipart upload needs metadata and media")
                val (metadata, media) = parts.map { it.copyOfRange(String(it, Charsets.ISO_8859_1).indexOf("\r\n\r\n") + 4, it.size) }
                val mediaType = Regex("(?im)^Content-Type:\\s*(.+)$").find(String(parts[1], Charsets.ISO_8859_1))?.groupValues?.get(1)?.trim()
                Reply.json(create(Call("POST", java.net.URI("/"), emptyMap(), metadata).json(), media, mediaType))
            }
            call.param("uploadType") == "resumable" && session == null -> {
                val id = UUID.randomUUID().toString()
                val metadata = call.json()
                call.headers["x-upload-content-type"]?.let { if (!metadata.has("mimeType")) metadata.addProperty("mimeType", it) }
                uploads[id] = metadata to ByteArrayOutputStream()
                Reply(200, ByteArray(0), headers = mapOf("Location" to "${rootUrl()}upload/drive/v3/files?uploadType=resumable&upload_id=$id"))
            }
            session != null && call.method == "PUT" -> {
                val (metadata, received) = uploads[session] ?: notFound(session)
                received.write(call.body)
                val total = call.headers["content-range"]?.substringAfter('/')?.toLongOrNull() ?: received.size().toLong()
                if (received.size() < total) {
                    Reply(308, ByteArray(0), headers = mapOf("Range" to "bytes=0-${received.size() - 1}"))
                } else {
                    uploads.remove(session)
                    Reply.json(create(metadata, received.toByteArray()))
                }
            }
            else -> null
        }
    }

    private fun live(id: String): JsonObject = files[id] ?: notFound("File not found: $id")

    private fun create(metadata: JsonObject, media: ByteArray?, mediaType: String? = null): JsonObject {
        val id = "1%032x".format(nextId++)
        val file = metadata.deepCopy()
        val now = rfc3339(System.currentTimeMillis())
        file.addProperty("kind", "drive#file")
        file.addProperty("id", id)
        if (!file.has("name")) file.addProperty("name", "Untitled")
        if (!file.has("mimeType")) file.addProperty("mimeType", mediaType ?: "application/octet-stream")
        val parents = file.getAsJsonArray("parents")?.map { it.asString.let { p -> if (p == "root") rootFolderId else p } } ?: listOf(rootFolderId)
        parents.forEach { if (it != rootFolderId && it !in files) notFound("File not found: $it") }
        file.add("parents", stringArray(parents))
        file.addProperty("createdTime", now)
        file.addProperty("modifiedTime", now)
        file.addProperty("trashed", false)
        file.addProperty("webViewLink", "${rootUrl()}file/d/$id/view")
        if (media != null) {
            contents[id] = media
            file.addProperty("size", media.size.toString())
            file.addProperty("webContentLink", "${rootUrl()}drive/v3/files/$id?alt=media")
        }
        files[id] = file
        return file
    }

    private fun share(file: JsonObject, permission: JsonObject): JsonObject {
        // Role and type are not checked and no notification mail goes out. Drive answers 400 to a
        // permission that lacks either of them.
        val result = permission.deepCopy().apply {
            addProperty("kind", "drive#permission")
            addProperty("id", if (permission.string("type") == "anyone") "anyoneWithLink" else "p${nextId++}")
        }
        val permissions = file.getAsJsonArray("permissions") ?: JsonArray().also { file.add("permissions", it) }
        permissions.add(result)
        file.addProperty("shared", true)
        return result
    }

    /** files.list with q: clauses joined by "and" on mimeType, name (or title), parents and trashed. */
    private fun list(call: Call): Reply {
        // A query is split only on and. Clauses with or, not or parentheses, and terms on other
        // fields such as fullText or modifiedTime, end in a 400 from matches, where Drive supports
        // them.
        val clauses = call.param("q")?.split(Regex("\\s+and\\s+", RegexOption.IGNORE_CASE))?.map { it.trim() } ?: emptyList()
        val found = files.values.filter { f -> clauses.all { matches(f, it) } }
        val (items, next) = page(found, call.param("pageToken"), call.param("pageSize")?.toInt() ?: 100)
        return Reply.json(JsonObject().apply {
            addProperty("kind", "drive#fileList")
            add("files", jsonArray(items))
            next?.let { addProperty("nextPageToken", it) }
        })
    }

    private fun matches(file: JsonObject, clause: String): Boolean {
        EQUALS.matchEntire(clause)?.let { m ->
            val (field, op, value) = m.destructured
            val actual = file.string(if (field == "title") "name" else field)
            val equal = actual == value.replace("\\'", "'")
            return if (op == "=") equal else !equal
        }
        CONTAINS.matchEntire(clause)?.let { return file.string("name")?.contains(it.groupValues[1], true) == true }
        IN_PARENTS.matchEntire(clause)?.let { m ->
            val parent = m.groupValues[1].let { if (it == "root") rootFolderId else it }
            return file.getAsJsonArray("parents")?.any { it.asString == parent } == true
        }
        TRASHED.matchEntire(clause)?.let { return file.get("trashed").asBoolean == it.groupValues[1].toBoolean() }
        throw ApiError(400, "Invalid Value", "invalid")
    }

    companion object {
        private val KEPT = setOf("kind", "id", "parents", "createdTime", "size")
        private val EQUALS = Regex("(mimeType|name|title)\\s*(=|!=)\\s*'((?:[^'\\\\]|\\\\.)*)'")
        private val CONTAINS = Regex("name\\s+contains\\s+'((?:[^'\\\\]|\\\\.)*)'")
        private val IN_PARENTS = Regex("'([^']+)'\\s+in\\s+parents")
        private val TRASHED = Regex("trashed\\s*=\\s*(true|false)")
    }
}
