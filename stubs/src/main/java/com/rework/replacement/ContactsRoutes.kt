/*
 * Stand-in for the vendor's shared (customer) contacts service (part of the vendor replacement,
 * VendorServer): the workspace's contacts, their labels, photos, trash and change history, kept in
 * memory.
 */
package com.rework.replacement

import org.json.JSONArray
import org.json.JSONObject
import java.time.Instant
import java.util.Base64

/**
 * Keeps contacts as JSON objects in memory under an id, along with their photo bytes, a change
 * history and labels, which take their ids from the same counter as contacts. Deleting a contact
 * sets active to false, which moves it to trash; the trash routes restore it or remove it for
 * good. Each save stamps the id, active, an etag built from the id and the time, and the
 * timestamps, applies the request's photo, and records a history entry that compares every field
 * except the etag and timestamps with the earlier version. A PUT replaces the contact, merges it
 * (filling empty fields and appending array items that are not there yet) or overwrites the given
 * keys, depending on the mode query. Favourite, delete and restore change the stored object
 * directly, with no history entry and no new etag.
 */
class ContactsRoutes : VendorRoutes {
    private val contacts = linkedMapOf<Long, JSONObject>()
    private val photos = mutableMapOf<Long, ByteArray>()
    private val history = mutableListOf<JSONObject>()
    private val categories = linkedMapOf<Long, JSONObject>()
    private var nextId = 1L
    private var baseUrl = ""

    override fun start(server: VendorServer) {
        baseUrl = server.url
    }

    private fun active(contact: JSONObject) = contact.optBoolean("active", true)

    private fun listUser(contact: JSONObject) = JSONObject().apply {
        for (key in listOf("id", "person", "organization", "phones", "emails", "photo", "etag", "active")) put(key, contact.opt(key))
    }

    private fun page(call: Call, all: List<JSONObject>): Reply {
        val offset = call.query["offset"]?.toInt() ?: 0
        val limit = call.query["limit"]?.toInt() ?: 30
        val recent = all.count { Instant.parse(it.getString("createdAt")).isAfter(Instant.now().minusSeconds(86_400)) }
        return ok(JSONObject().put("items", JSONArray(all.drop(offset).take(limit).map(::listUser)))
            .put("hasNext", offset + limit < all.size).put("recentCount", recent))
    }

    /** Every text of a contact that a search reads: names, company, addresses and numbers. */
    private fun words(contact: JSONObject): List<String> {
        val texts = mutableListOf<String>()
        contact.optJSONObject("person")?.let { person -> person.keys().forEach { texts += person.optString(it) } }
        contact.optJSONObject("organization")?.let { texts += it.optString("company") }
        for ((list, key) in listOf("emails" to "email", "phones" to "number")) {
            val array = contact.optJSONArray(list) ?: continue
            for (i in 0 until array.length()) texts += array.getJSONObject(i).optString(key)
        }
        return texts.filter { it.isNotEmpty() }
    }

    private fun emails(contact: JSONObject) = contact.optJSONArray("emails")?.let { array ->
        List(array.length()) { array.getJSONObject(it).optString("email").lowercase() }
    }.orEmpty()

    private fun found(call: Call, trash: Boolean = false) = call.user.let { contacts[call.longParam("id")]?.takeIf { active(it) != trash } }
        ?: throw Refused(404, "no contact ${call.param("id")}")

    /** Stores [user] under [id] (a new contact when there is none), its photo with it, and records the change. */
    private fun save(call: Call, id: Long, user: JSONObject, action: String) {
        val before = contacts[id]
        val now = System.currentTimeMillis()
        user.put("id", id).put("active", true).put("etag", "${id}-$now").put("updatedAt", Instant.ofEpochMilli(now).toString())
            .put("createdAt", before?.getString("createdAt") ?: Instant.ofEpochMilli(now).toString())
        call.json().optJSONObject("photo")?.let { photo ->
            if (photo.optBoolean("deleted")) photos.remove(id) else photos[id] = Base64.getDecoder().decode(photo.getString("data"))
        }
        if (id in photos) user.put("photo", JSONObject().put("url", "${baseUrl}contacts/photos/$id").put("photoKey", user.getString("etag")))
        else user.remove("photo")
        contacts[id] = user
        val diff = JSONObject()
        for (key in user.keys().asSequence().filter { it !in listOf("etag", "updatedAt", "createdAt") }) {
            val old = before?.opt(key)?.toString()
            val new = user.opt(key)?.toString()
            if (old != new) diff.put(key, JSONObject().put("before", old).put("after", new))
        }
        history += JSONObject().put("id", history.size + 1L).put("targetId", id).put("targetType", "contact").put("providerEmail", call.user)
            .put("targetAction", action).put("contentDiff", JSONObject().put("fields", diff)).put("createdAt", now)
    }

    private fun merged(old: JSONObject, new: JSONObject): JSONObject {
        val result = JSONObject(old.toString())
        for (key in new.keys()) {
            val value = new.get(key)
            val current = result.opt(key)
            when {
                current == null || current == JSONObject.NULL -> result.put(key, value)
                current is JSONArray && value is JSONArray -> (0 until value.length()).map { value.get(it) }
                    .filter { item -> (0 until current.length()).none { current.get(it).toString() == item.toString() } }.forEach { current.put(it) }
            }
        }
        return result
    }

    private fun category(json: JSONObject, id: Long) = JSONObject().put("id", id).put("name", json.getString("name").also {
        if (it.isBlank()) throw Refused(400, "a label needs a name")
    }).put("color", json.optString("color", "#808080"))

    private fun counted(category: JSONObject) = JSONObject(category.toString()).put("count", contacts.values.count { contact ->
        active(contact) && contact.optJSONArray("categories")?.let { list -> (0 until list.length()).any { list.getJSONObject(it).getLong("id") == category.getLong("id") } } == true
    })

    override val routes = listOf(
        Route("GET", "contacts/users") { call -> call.user; page(call, contacts.values.filter(::active)) },
        Route("GET", "contacts/favorites") { call -> call.user; page(call, contacts.values.filter { active(it) && it.optBoolean("favorite") }) },
        Route("GET", "contacts/trash") { call -> call.user; page(call, contacts.values.filter { !active(it) }) },
        Route("GET", "contacts/categories/{id}/users") { call ->
            call.user
            val id = call.longParam("id")
            page(call, contacts.values.filter { active(it) && it.optJSONArray("categories")?.let { list -> (0 until list.length()).any { i -> list.getJSONObject(i).getLong("id") == id } } == true })
        },
        Route("GET", "contacts/search") { call ->
            call.user
            val query = call.query["q"].orEmpty()
            page(call, contacts.values.filter { contact -> active(contact) && query.isNotBlank() && words(contact).any { it.contains(query, true) } })
        },
        Route("GET", "contacts/emails/{email}") { call ->
            call.user
            ok(JSONArray(contacts.values.filter { active(it) && call.param("email").lowercase() in emails(it) }))
        },
        Route("POST", "contacts/duplicates") { call ->
            call.user
            val user = call.json().getJSONObject("user")
            val name = user.optJSONObject("person")?.let { "${it.optString("firstName")} ${it.optString("lastName")}".trim() }.orEmpty()
            ok(JSONArray(contacts.values.filter { contact ->
                val other = contact.optJSONObject("person")?.let { "${it.optString("firstName")} ${it.optString("lastName")}".trim() }.orEmpty()
                active(contact) && (emails(contact).any { it.isNotEmpty() && it in emails(user) } || (name.isNotEmpty() && name.equals(other, true)))
            }.map(::listUser)))
        },
        Route("GET", "contacts/users/{id}") { call -> call.user; ok(found(call)) },
        Route("GET", "contacts/trash/{id}") { call -> call.user; ok(found(call, trash = true)) },
        Route("GET", "contacts/users/{id}/history") { call ->
            found(call)
            ok(JSONArray(history.filter { it.getLong("targetId") == call.longParam("id") }.reversed()))
        },
        Route("POST", "contacts/users") { call ->
            val id = nextId++
            save(call, id, call.json().getJSONObject("user"), "create")
            ok(JSONObject().put("id", id))
        },
        Route("PUT", "contacts/users/{id}") { call ->
            val old = found(call)
            val new = call.json().getJSONObject("user")
            val user = when (call.query["mode"]) {
                "replace" -> new
                "merge" -> merged(old, new)
                else -> JSONObject(old.toString()).also { user -> new.keys().forEach { user.put(it, new.get(it)) } }
            }
            save(call, call.longParam("id"), user, call.query["mode"] ?: "update")
            ok()
        },
        Route("PUT", "contacts/users/{id}/favorite") { call -> found(call).put("favorite", call.json().getBoolean("favorite")); ok() },
        Route("DELETE", "contacts/users/{id}") { call -> found(call).put("active", false); ok() },
        Route("POST", "contacts/trash/{id}/restore") { call -> found(call, trash = true).put("active", true); ok() },
        Route("DELETE", "contacts/trash/{id}") { call -> found(call, trash = true); contacts.remove(call.longParam("id")); ok() },
        Route("DELETE", "contacts/trash") { call -> call.user; contacts.values.removeIf { !active(it) }; ok() },
        Route("GET", "contacts/photos/{id}") { call -> Reply(200, photos[call.longParam("id")] ?: throw Refused(404, "no photo"), "image/png") },
        Route("GET", "contacts/categories") { call -> call.user; ok(JSONArray(categories.values.map(::counted))) },
        Route("POST", "contacts/categories") { call ->
            val category = category(call.json(), nextId++).also { call.user }
            categories[category.getLong("id")] = category
            ok(counted(category))
        },
        Route("PUT", "contacts/categories/{id}") { call ->
            val id = call.longParam("id")
            val old = categories[id] ?: throw Refused(404, "no label $id")
            categories[id] = category(JSONObject(old.toString()).apply { call.json().keys().forEach { put(it, call.json().get(it)) } }, id)
            ok(counted(categories.getValue(id)))
        },
        Route("DELETE", "contacts/categories/{id}") { call -> categories.remove(call.longParam("id")) ?: throw Refused(404, "no label"); ok() },
        Route("GET", "contacts/counts") { call ->
            call.user
            ok(JSONObject().put("all", contacts.values.count(::active)).put("favorites", contacts.values.count { active(it) && it.optBoolean("favorite") })
                .put("trash", contacts.values.count { !active(it) }))
        },
    )
}
