/*
 * Stand-in for the vendor's mail storage (part of the vendor replacement, VendorServer), where
 * large attachments go up and are shared by link: the files it is sent, kept in memory with their
 * link's password and visit limit, and served at the link.
 */
package com.rework.replacement

import org.json.JSONObject
import java.util.UUID

class StorageRoutes : VendorRoutes {
    class StoredFile(val owner: String, val name: String, val bytes: ByteArray, val password: String, val limit: Int) {
        var visits = 0
    }

    /** The files sent, by id. */
    val files = mutableMapOf<String, StoredFile>()
    private lateinit var server: VendorServer

    override fun start(server: VendorServer) {
        this.server = server
    }

    override val routes = listOf(
        Route("POST", "storage/files") { call ->
            val id = UUID.randomUUID().toString()
            files[id] = StoredFile(call.user, call.query["name"] ?: throw Refused(400, "name missing"), call.body, call.query["password"].orEmpty(),
                call.query["limit"]?.toIntOrNull() ?: 0)
            ok(JSONObject().put("id", id).put("url", server.url + "storage/links/$id"))
        },
        Route("GET", "storage/links/{id}") { call ->
            val file = files[call.param("id")] ?: throw Refused(404, "no file ${call.param("id")}")
            if (file.password.isNotEmpty() && call.query["password"] != file.password) throw Refused(403, "password required")
            if (file.limit > 0 && file.visits >= file.limit) throw Refused(410, "visit limit reached")
            file.visits++
            Reply(200, file.bytes, "application/octet-stream")
        },
    )
}
