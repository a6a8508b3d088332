/*
 * Stand-in for the vendor's hosted-mailbox admin service (part of the vendor replacement,
 * VendorServer): each signed-in user's mailbox quota, app password, aliases, access-control list,
 * filter rules and forwarding, kept in memory.
 */
package com.rework.replacement

import org.json.JSONArray
import org.json.JSONObject

class MailboxRoutes(private val platform: PlatformRoutes) : VendorRoutes {
    private class Box {
        var quotaBytes = 1L shl 30
        var usedBytes = 0L
        var appPassword: String? = null
        val aliases = linkedMapOf<Long, JSONObject>()
        val acl = linkedMapOf<Long, JSONObject>()
        val filters = mutableListOf<JSONObject>()
        var forward: JSONObject? = null
    }

    private val boxes = mutableMapOf<String, Box>()
    private var nextId = 1L

    private fun box(email: String) = boxes.getOrPut(email.lowercase()) { Box() }

    private fun box(call: Call) = box(call.user)

    /** What the mail server reports for [email]'s mailbox: its quota and the bytes it holds. */
    fun setUsage(email: String, quotaBytes: Long, usedBytes: Long) = synchronized(this) {
        box(email).quotaBytes = quotaBytes
        box(email).usedBytes = usedBytes
    }

    private fun alias(json: JSONObject, id: Long, box: Box): JSONObject {
        val localPart = json.optString("localPart").trim()
        if (localPart.isEmpty()) throw Refused(400, "an alias needs a name")
        if (!localPart.matches(Regex("[A-Za-z0-9._+-]+"))) throw Refused(400, "not an address: $localPart")
        if (box.aliases.any { (other, alias) -> other != id && alias.getString("localPart").equals(localPart, true) }) {
            throw Refused(409, "$localPart is taken")
        }
        return JSONObject().put("id", id).put("name", json.opt("name")).put("localPart", localPart)
            .put("enabled", json.optBoolean("enabled", true))
    }

    private fun aclEntry(json: JSONObject, id: Long): JSONObject {
        val email = json.getString("email").trim()
        if (!email.contains('@')) throw Refused(400, "not an address: $email")
        return JSONObject().put("id", id).put("type", json.getString("type")).put("email", email)
    }

    private fun filter(json: JSONObject, id: Long) = JSONObject(json.toString()).put("id", id)
        .also { if (it.optString("name").isBlank()) throw Refused(400, "a filter rule needs a name") }

    private fun Box.orderedFilters() = JSONArray(filters.mapIndexed { index, rule -> JSONObject(rule.toString()).put("order", index) })

    private fun <T> MutableMap<Long, T>.found(id: Long) = get(id) ?: throw Refused(404, "no item $id")

    override val routes = listOf(
        Route("GET", "mailbox/info") { call ->
            val box = box(call)
            ok(JSONObject().put("email", call.user).put("quotaBytes", box.quotaBytes).put("usedBytes", box.usedBytes))
        },
        Route("PUT", "mailbox/password") { call ->
            val json = call.json()
            val box = box(call)
            val newPassword = json.getString("newPassword")
            if (box.appPassword != null && box.appPassword != json.optString("oldPassword")) throw Refused(403, "wrong password")
            if (newPassword.length < 8) throw Refused(400, "a password has at least 8 characters")
            box.appPassword = newPassword
            ok()
        },
        Route("GET", "mailbox/aliases") { call -> ok(JSONArray(box(call).aliases.values)) },
        Route("POST", "mailbox/aliases") { call ->
            val box = box(call)
            val alias = alias(call.json(), nextId++, box)
            box.aliases[alias.getLong("id")] = alias
            ok(alias)
        },
        Route("PUT", "mailbox/aliases/{id}") { call ->
            val box = box(call)
            val id = call.longParam("id")
            box.aliases.found(id)
            box.aliases[id] = alias(call.json(), id, box)
            ok(box.aliases.getValue(id))
        },
        Route("DELETE", "mailbox/aliases/{id}") { call -> box(call).aliases.remove(call.longParam("id")) ?: throw Refused(404, "no alias"); ok() },
        Route("GET", "mailbox/recipients") { call ->
            val query = call.query["q"].orEmpty().lowercase()
            val users = platform.users().map { (email, name) -> JSONObject().put("name", name).put("email", email) }
            val aliases = boxes.flatMap { (email, box) ->
                box.aliases.values.map { JSONObject().put("name", it.opt("name")).put("email", it.getString("localPart") + "@" + email.substringAfter('@')) }
            }
            ok(JSONArray((users + aliases).filter { it.getString("email").lowercase().contains(query) || it.optString("name").lowercase().contains(query) }))
        },
        Route("GET", "mailbox/acl") { call ->
            val type = call.query["type"]
            ok(JSONArray(box(call).acl.values.filter { type == null || it.getString("type") == type }))
        },
        Route("GET", "mailbox/acl/email/{email}") { call ->
            val entry = box(call).acl.values.firstOrNull { it.getString("email").equals(call.param("email"), true) }
            ok(JSONArray(listOfNotNull(entry)))
        },
        Route("GET", "mailbox/acl/{id}") { call -> ok(JSONArray(listOfNotNull(box(call).acl[call.longParam("id")]))) },
        Route("POST", "mailbox/acl") { call ->
            val entry = aclEntry(call.json(), nextId++)
            box(call).acl[entry.getLong("id")] = entry
            ok(entry)
        },
        Route("PUT", "mailbox/acl/{id}") { call ->
            val id = call.longParam("id")
            box(call).acl.found(id)
            box(call).acl[id] = aclEntry(call.json(), id)
            ok(box(call).acl.getValue(id))
        },
        Route("DELETE", "mailbox/acl/{id}") { call -> box(call).acl.remove(call.longParam("id")) ?: throw Refused(404, "no entry"); ok() },
        Route("GET", "mailbox/filters") { call -> ok(box(call).orderedFilters()) },
        Route("POST", "mailbox/filters") { call ->
            val box = box(call)
            box.filters += filter(call.json(), nextId++)
            ok(box.orderedFilters().getJSONObject(box.filters.size - 1))
        },
        Route("PUT", "mailbox/filters/order") { call ->
            val box = box(call)
            val ids = call.jsonArray().let { array -> List(array.length()) { array.getLong(it) } }
            if (ids.sorted() != box.filters.map { it.getLong("id") }.sorted()) throw Refused(400, "the order must name every rule once")
            box.filters.sortBy { ids.indexOf(it.getLong("id")) }
            ok(box.orderedFilters())
        },
        Route("PUT", "mailbox/filters/{id}") { call ->
            val box = box(call)
            val index = box.filters.indexOfFirst { it.getLong("id") == call.longParam("id") }
            if (index < 0) throw Refused(404, "no filter rule")
            box.filters[index] = filter(call.json(), call.longParam("id"))
            ok(box.orderedFilters().getJSONObject(index))
        },
        Route("DELETE", "mailbox/filters/{id}") { call ->
            if (!box(call).filters.removeIf { it.getLong("id") == call.longParam("id") }) throw Refused(404, "no filter rule")
            ok()
        },
        Route("GET", "mailbox/forward") { call -> box(call).forward?.let { ok(it) } ?: ok() },
        Route("POST", "mailbox/forward") { call ->
            val box = box(call)
            if (box.forward != null) throw Refused(409, "forwarding is already set")
            box.forward = forward(call.json(), nextId++)
            ok(box.forward!!)
        },
        Route("PUT", "mailbox/forward/{id}") { call ->
            val box = box(call)
            if (box.forward?.getLong("id") != call.longParam("id")) throw Refused(404, "no forwarding ${call.param("id")}")
            box.forward = forward(call.json(), call.longParam("id"))
            ok(box.forward!!)
        },
        Route("DELETE", "mailbox/forward") { call -> box(call).forward ?: throw Refused(404, "no forwarding"); box(call).forward = null; ok() },
    )

    private fun forward(json: JSONObject, id: Long): JSONObject {
        val to = json.getJSONArray("forwardTo")
        if (to.length() == 0 || (0 until to.length()).any { !to.getString(it).contains('@') }) throw Refused(400, "forwarding needs addresses")
        return JSONObject(json.toString()).put("id", id)
    }
}
