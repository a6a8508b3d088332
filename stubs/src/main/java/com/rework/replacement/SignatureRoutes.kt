/*
 * Stand-in for the vendor platform's signature service (part of the vendor replacement,
 * VendorServer): each signed-in user's signatures, in memory, as their title, MIME form and whether
 * it is the user's default (at most one is).
 */
package com.rework.replacement

import org.json.JSONArray
import org.json.JSONObject

class SignatureRoutes : VendorRoutes {
    private class Signature(val id: String, var title: String, var mime: String, var default: Boolean = false) {
        fun json(): JSONObject = JSONObject().put("id", id).put("title", title).put("mime", mime).put("default", default)
    }

    private val signatures = mutableMapOf<String, MutableMap<String, Signature>>()
    private var nextId = 1

    private fun of(call: Call) = signatures.getOrPut(call.user) { linkedMapOf() }

    private fun one(call: Call) = of(call)[call.param("id")] ?: throw Refused(404, "no signature ${call.param("id")}")

    override val routes = listOf(
        Route("GET", "platform/signatures") { call -> ok(JSONArray(of(call).values.map { it.json() })) },
        Route("GET", "platform/signatures/{id}") { call -> ok(one(call).json()) },
        Route("POST", "platform/signatures") { call ->
            val json = call.json()
            val signature = Signature("sig-${nextId++}", json.getString("title"), json.getString("mime"))
            of(call)[signature.id] = signature
            ok(signature.json())
        },
        Route("PUT", "platform/signatures/{id}") { call ->
            val json = call.json()
            val signature = one(call)
            signature.title = json.optString("title", signature.title)
            signature.mime = json.optString("mime", signature.mime)
            ok(signature.json())
        },
        Route("PUT", "platform/signatures/{id}/default") { call ->
            val signature = one(call)
            val default = call.json().getBoolean("default")
            if (default) of(call).values.forEach { it.default = false }
            signature.default = default
            ok(signature.json())
        },
        Route("DELETE", "platform/signatures/{id}") { call -> of(call).remove(one(call).id); ok() },
    )
}
