/*
 * Stand-in for the vendor's organisation chart (directory) service (part of the vendor
 * replacement, VendorServer): departments, members, their presence and photos, kept in memory as
 * the workspace's administrator enters them (addDepartment, addUser, ...). A sync hands out the
 * whole chart, or nothing (304) when it has not changed since the sync key the client holds.
 */
package com.rework.replacement

import org.json.JSONArray
import org.json.JSONObject
import java.util.Base64
import java.util.UUID

class OrganizationRoutes : VendorRoutes {
    private val departments = linkedMapOf<String, JSONObject>()
    private val users = linkedMapOf<String, JSONObject>()
    private val states = mutableMapOf<String, JSONObject>()
    private val photos = mutableMapOf<String, ByteArray>()
    private var version = 1
    private val directory = UUID.randomUUID().toString()

    private val syncKey get() = "$directory-$version"

    fun addDepartment(serverId: String, name: String, parentServerId: String? = null, description: String = "") = synchronized(this) {
        departments[serverId] = JSONObject().put("serverId", serverId).put("parentServerId", parentServerId).put("name", name)
            .put("description", description).put("position", departments.size).put("members", JSONArray())
        version++
    }

    /** Adds a member with the address [email], in the department [departmentId] when one is given. */
    fun addUser(userId: String, displayName: String, email: String, departmentId: String? = null, jobTitle: String? = null) = synchronized(this) {
        val (first, last) = displayName.substringBefore(' ') to displayName.substringAfter(' ', "")
        users[userId] = JSONObject().put("userId", userId).put("displayName", displayName).put("firstName", first).put("lastName", last)
            .put("emails", JSONArray().put(JSONObject().put("address", email).put("type", "work").put("isPrimary", true)))
            .put("account", email).put("code", userId).put("jobTitle", jobTitle)
            .put("photo", JSONObject().put("url", "profiles/$userId").put("photoKey", userId).put("isDefault", userId !in photos))
        for (list in listOf("aliases", "tels", "mobiles", "imAddress", "relations", "addresses", "websites", "notes", "keywords")) users.getValue(userId).put(list, JSONArray())
        departmentId?.let { departments.getValue(it).getJSONArray("members").put(JSONObject().put("userId", userId).put("jobTitle", jobTitle)) }
        version++
    }

    fun setState(userId: String, state: String, message: String? = null) = synchronized(this) {
        states[userId] = JSONObject().put("code", userId).put("state", state).put("message", message)
    }

    fun setPhoto(userId: String, photo: ByteArray) = synchronized(this) {
        photos[userId] = photo
        users[userId]?.getJSONObject("photo")?.put("isDefault", false)
        version++
    }

    override val routes = listOf(
        Route("GET", "org/sync") { call ->
            call.user
            if (call.query["key"] == syncKey) return@Route Reply(304, ByteArray(0))
            val placed = departments.values.flatMap { department ->
                department.getJSONArray("members").let { members -> List(members.length()) { members.getJSONObject(it).getString("userId") } }
            }.toSet()
            ok(JSONObject().put("departments", JSONArray(departments.values)).put("users", JSONArray(users.values))
                .put("unspecifiedMembers", JSONArray(users.keys - placed)).put("syncKey", syncKey))
        },
        Route("POST", "org/states") { call ->
            call.user
            val codes = call.jsonArray()
            ok(JSONArray((0 until codes.length()).mapNotNull { states[codes.getString(it)] }))
        },
        Route("GET", "org/profiles/{userId}") { call ->
            call.user
            val photo = photos[call.param("userId")] ?: throw Refused(404, "no photo")
            ok(JSONObject().put("data", Base64.getUrlEncoder().encodeToString(photo)))
        },
    )
}
