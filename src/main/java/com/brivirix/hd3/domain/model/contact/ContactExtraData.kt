/*
 * Holds a contact's uid and kind and converts them to and from JSON text, returning null in either
 * direction when there is nothing to encode or parse.
 */
package com.brivirix.hd3.domain.model.contact

import org.json.JSONObject

data class ContactExtraData(
    val uid: String?,
    val kind: String?
) {
    fun toJson(): String? {
        if (uid.isNullOrEmpty() && kind.isNullOrEmpty()) {
            return null
        }

        return JSONObject().apply {
            put("uid", uid)
            put("kind", kind)
        }.toString()
    }

    companion object {
        @JvmStatic
        fun create(json: String?): ContactExtraData? {
            if (json.isNullOrEmpty()) {
                return null
            }

            val root = JSONObject(json)
            // optString gives empty strings, not null, for missing keys.
            val uid = root.optString("uid")
            val kind = root.optString("kind")
            return ContactExtraData(uid, kind)
        }
    }
}
