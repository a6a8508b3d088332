/*
 * Converts a login id and password to a JSON string and back with org.json.
 */
package com.brivirix.hd3.domain.model.cloudstorage.gigapod

import org.json.JSONObject

data class GigapodLoginParameters(
        val id: String?,
        val password: String?
) {
    fun toJson(): String {
        val json = JSONObject()
        // JSONObject.put with a null value removes the key, so null fields are left out of the
        // output.
        json.put("id", id)
        json.put("password", password)
        return json.toString()
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String): GigapodLoginParameters? {
            // Blank input returns null instead of reaching the JSONObject parser.
            if (json.isBlank()) return null
            val json = JSONObject(json)
            // optString gives an empty string for a missing key, so nulls come back as empty
            // strings.
            val id = json.optString("id")
            val password = json.optString("password")
            return GigapodLoginParameters(id, password)
        }
    }
}
