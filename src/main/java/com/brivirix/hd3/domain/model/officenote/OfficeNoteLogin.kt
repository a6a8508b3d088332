/*
 * Login credentials that toJson and fromJson turn to and from JSON under the same username and
 * password keys, so output reads back.
 */
package com.brivirix.hd3.domain.model.officenote

import org.json.JSONObject

data class OfficeNoteLogin(
    val username: String,
    val password: String,
) {
    fun toJson(): String {
        val jsonObject = JSONObject()
        jsonObject.put("username", username)
        jsonObject.put("password", password)
        return jsonObject.toString()
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String): OfficeNoteLogin? {
            // Blank input gives null, malformed JSON throws JSONException, and missing keys become
            // empty strings via optString.
            if (json.isBlank()) return null
            val jsonObject = JSONObject(json)
            val id = jsonObject.optString("username")
            val password = jsonObject.optString("password")
            return OfficeNoteLogin(id, password)
        }
    }
}
