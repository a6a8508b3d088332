// Replacement for an Exchange ActiveSync server (none can be had here): a small HTTP server on
// 127.0.0.1 and an ephemeral port that answers FolderSync, in WBXML, from its own folder list.
package com.rework.replacement.activesync

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64

/**
 * The ActiveSync server of one user ([user], [password]): its folders, each with the version it
 * was added, changed or deleted at. A FolderSync with sync key "0" gets every folder; with a key
 * the server gave, the changes since; with any other key, status 9 (invalid sync key). The app
 * reaches it when an account's receive host auth address is [url].
 */
class EasServer(private val user: String, private val password: String) : AutoCloseable {
    class Folder(val serverId: String, var parentId: String, var displayName: String, val type: Int) {
        var added = 0L
        var changed = 0L
    }

    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val folders = linkedMapOf<String, Folder>()
    private val deleted = mutableMapOf<String, Long>()
    private var version = 0L
    private var nextId = 0

    val url: String get() = "http://127.0.0.1:${server.address.port}/Microsoft-Server-ActiveSync"

    init {
        // The folder types of MS-ASCMD FolderSync: 2 inbox, 3 drafts, 4 deleted, 5 sent, 6 outbox, 8 calendar, 9 contacts.
        listOf("Inbox" to 2, "Drafts" to 3, "Deleted Items" to 4, "Sent Items" to 5, "Outbox" to 6, "Calendar" to 8, "Contacts" to 9)
            .forEach { (name, type) -> addFolder("0", name, type) }
        server.createContext("/Microsoft-Server-ActiveSync") { exchange -> exchange.use { respond(it) } }
    }

    fun start(): EasServer = apply { server.start() }

    override fun close() = server.stop(0)

    @Synchronized
    fun addFolder(parentId: String, displayName: String, type: Int): Folder =
        Folder("${++nextId}", parentId, displayName, type).also { it.added = ++version; folders[it.serverId] = it }

    @Synchronized
    fun renameFolder(serverId: String, displayName: String) {
        folders.getValue(serverId).apply { this.displayName = displayName; changed = ++version }
    }

    @Synchronized
    fun deleteFolder(serverId: String) {
        // Only this folder leaves the list and the changes: folders under it keep it as their
        // parent and are never reported deleted. In an Exchange mailbox, subfolders do not outlive
        // the folder they sit in.
        folders.remove(serverId)
        deleted[serverId] = ++version
    }

    @Synchronized
    fun folder(displayName: String): Folder? = folders.values.firstOrNull { it.displayName == displayName }

    private fun respond(exchange: HttpExchange) {
        val expected = "Basic " + Base64.getEncoder().encodeToString("$user:$password".toByteArray())
        if (exchange.requestHeaders.getFirst("Authorization") != expected) {
            exchange.responseHeaders.add("WWW-Authenticate", "Basic realm=\"ActiveSync\"")
            exchange.sendResponseHeaders(401, -1)
            return
        }
        val command = exchange.requestURI.rawQuery?.split("&")?.firstOrNull { it.startsWith("Cmd=") }?.removePrefix("Cmd=")
        // Only a POST of FolderSync is served. Any other command, such as Sync, Ping or
        // FolderCreate, gets 501 here, and so does any other method, including the OPTIONS request
        // an ActiveSync client sends to learn the protocol versions. Exchange serves those
        // commands and answers OPTIONS with its MS-ASProtocolVersions and MS-ASProtocolCommands
        // headers.
        if (exchange.requestMethod != "POST" || command != "FolderSync") {
            exchange.sendResponseHeaders(501, -1)
            return
        }
        val request = decode(exchange.requestBody.readBytes())
        val reply = synchronized(this) { folderSync(request["SyncKey"] ?: "0") }
        exchange.responseHeaders.add("Content-Type", "application/vnd.ms-sync.wbxml")
        exchange.sendResponseHeaders(200, reply.size.toLong())
        exchange.responseBody.write(reply)
    }

    /** The FolderSync response for a client that has seen the folders up to syncKey. */
    private fun folderSync(syncKey: String): ByteArray {
        val since = if (syncKey == "0") 0L else syncKey.toLongOrNull()?.takeIf { it in 1..version }
            ?: return Writer().tag(FOLDER_SYNC) { text(STATUS, "9") }.bytes()
        val adds = folders.values.filter { it.added > since }
        val updates = folders.values.filter { it.added <= since && it.changed > since }
        val deletes = if (since == 0L) emptyList() else deleted.filterValues { it > since }.keys.toList()
        return Writer().tag(FOLDER_SYNC) {
            text(STATUS, "1")
            text(SYNC_KEY, version.toString())
            tag(CHANGES) {
                text(COUNT, (adds.size + updates.size + deletes.size).toString())
                deletes.forEach { id -> tag(DELETE) { text(SERVER_ID, id) } }
                adds.forEach { folder(ADD, it) }
                updates.forEach { folder(UPDATE, it) }
            }
        }.bytes()
    }

    private fun Writer.folder(token: Int, folder: Folder) = tag(token) {
        text(SERVER_ID, folder.serverId)
        text(PARENT_ID, folder.parentId)
        text(DISPLAY_NAME, folder.displayName)
        text(TYPE, folder.type.toString())
    }

    /** Writes a WBXML 1.3 document of FolderHierarchy (code page 7) tags. */
    private class Writer {
        private val out = ByteArrayOutputStream().apply { write(byteArrayOf(0x03, 0x01, 0x6A, 0x00, 0x00, 0x07)) }

        fun tag(token: Int, content: Writer.() -> Unit): Writer = apply { out.write(token or 0x40); content(); out.write(0x01) }

        fun text(token: Int, value: String) = tag(token) { out.write(0x03); out.write(value.toByteArray()); out.write(0) }

        fun bytes(): ByteArray = out.toByteArray()
    }

    /** The text of each FolderHierarchy tag of a request, by tag name (the request's few tags are unique). */
    private fun decode(bytes: ByteArray): Map<String, String> {
        val texts = mutableMapOf<String, String>()
        var pos = 4 + (bytes[3].toInt() and 0xFF)
        val open = ArrayDeque<Int>()
        while (pos < bytes.size) {
            val b = bytes[pos++].toInt() and 0xFF
            when {
                b == 0x00 -> pos++
                b == 0x01 -> open.removeLastOrNull()
                b == 0x03 -> {
                    val start = pos
                    while (bytes[pos].toInt() != 0) pos++
                    NAMES[open.lastOrNull()]?.let { texts[it] = String(bytes, start, pos - start) }
                    pos++
                }
                b and 0x40 != 0 -> open.addLast(b and 0x3F)
            }
        }
        return texts
    }

    companion object {
        private const val DISPLAY_NAME = 0x07
        private const val SERVER_ID = 0x08
        private const val PARENT_ID = 0x09
        private const val TYPE = 0x0A
        private const val STATUS = 0x0C
        private const val CHANGES = 0x0E
        private const val ADD = 0x0F
        private const val DELETE = 0x10
        private const val UPDATE = 0x11
        private const val SYNC_KEY = 0x12
        private const val FOLDER_SYNC = 0x16
        private const val COUNT = 0x17
        private val NAMES = mapOf(SYNC_KEY to "SyncKey")
    }
}
