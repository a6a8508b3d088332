/*
 * Stand-in for the vendor's notes service (part of the vendor replacement, VendorServer): each
 * user's spaces and the pages (documents and folders) in them, kept in memory. Its sign-in is a
 * plain stand-in: any user name with a password signs in, and gets a personal space.
 */
package com.rework.replacement

import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

class OfficeNoteRoutes : VendorRoutes {
    private class Page(val uuid: String, val title: String, val type: String, val space: String, val parent: Page?, val owner: String) {
        val created = System.currentTimeMillis()
    }

    private val tokens = mutableMapOf<String, String>()
    private val spaces = mutableMapOf<String, JSONObject>()
    private val pages = mutableListOf<Page>()
    private lateinit var server: VendorServer

    override fun start(server: VendorServer) {
        this.server = server
    }

    private val Call.noteUser: String get() = tokens[header("Authorization")?.removePrefix("Bearer ")] ?: throw Refused(401, "not signed in")

    /** The space [id], when [user] has it. */
    private fun space(user: String, id: String) = spaces[id]?.takeIf { it.getString("owner") == user } ?: throw Refused(404, "no space $id")

    private fun page(user: String, id: String) = pages.firstOrNull { it.uuid == id && it.owner == user } ?: throw Refused(404, "no page $id")

    private fun Page.path(): List<Page> = (parent?.path() ?: emptyList()) + this

    private fun Page.toJson() = JSONObject().put("uuid", uuid).put("title", title).put("type", type).put("createById", owner).put("createByName", owner)
        .put("parentId", parent?.uuid).put("createdAt", created / 1000).put("updatedAt", created / 1000).put("isLeaf", pages.none { it.parent == this })

    private fun Page.toDocument() = JSONObject().put("uuid", uuid).put("title", title).put("cursor", "0").put("url", server.url + "officenote/web/$uuid")
        .put("dt_create", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(created)))
        .put("private", "Y").put("paths", JSONArray(path().map { JSONObject().put("title", it.title).put("uuid", it.uuid) }))

    override val routes = listOf(
        Route("POST", "officenote/auth/token") { call ->
            val login = call.json()
            val user = login.optString("username").lowercase()
            if (user.isEmpty() || login.optString("password").isEmpty()) throw Refused(401, "user name and password required")
            if (spaces.values.none { it.getString("owner") == user }) {
                val id = UUID.randomUUID().toString()
                spaces[id] = JSONObject().put("uuid", id).put("name", "My notes").put("type", "Personal").put("role", "Owner").put("owner", user)
            }
            val token = UUID.randomUUID().toString()
            tokens[token] = user
            // The reply gives the token a lifetime of 3600 seconds, but this stub never removes
            // entries from tokens, so a token stays valid for as long as this object lives. An
            // OAuth 2.0 server treats expires_in as the access token's lifetime and refuses the
            // token once that time has passed.
            ok(JSONObject().put("access_token", token).put("refresh_token", UUID.randomUUID().toString()).put("expires_in", "3600").put("token_type", "Bearer"))
        },
        Route("GET", "officenote/api/spaces") { call ->
            val user = call.noteUser
            ok(JSONArray(spaces.values.filter { it.getString("owner") == user }))
        },
        Route("GET", "officenote/api/spaces/{space}/pages") { call ->
            val user = call.noteUser
            val space = space(user, call.param("space")).getString("uuid")
            val parent = call.query["parentId"]?.let { page(user, it) }
            ok(JSONArray(pages.filter { it.space == space && it.parent == parent }.map { it.toJson() }))
        },
        Route("POST", "officenote/api/spaces/{space}/pages") { call ->
            val user = call.noteUser
            val space = space(user, call.param("space")).getString("uuid")
            val request = call.json()
            val parent = request.optString("parentId").takeIf { it.isNotEmpty() }?.let { page(user, it) }
            val page = Page(UUID.randomUUID().toString(), request.getString("title"), request.optString("type", "Page"), space, parent, user)
            pages += page
            ok(page.toDocument())
        },
        Route("GET", "officenote/api/documents/{uuid}") { call -> ok(page(call.noteUser, call.param("uuid")).toDocument()) },
    )
}
