/*
 * Carries login identity fields and converts them to and from JSON, where fromJson reads the keys
 * that toJson writes.
 */
package com.brivirix.hd3.domain.model.nfal

import com.rework.foundation.platform.Parcelable
import org.json.JSONObject

data class NFALLoginInfo(
    val consumerId: Long?,
    val userId: Long?,
    val name: String?,
    val code: String?
) : Parcelable {
    /**
     * Writes each field under a key named after its property, matching the keys fromJson reads.
     */
    fun toJson(): String {
        val json = JSONObject()
        json.put("consumerId", consumerId)
        json.put("userId", userId)
        json.put("name", name)
        json.put("code", code)
        return json.toString()
    }

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject?): NFALLoginInfo? {
            if (json == null) return null

            val consumerId = json.optLong("consumerId", 0L)
            val userId = json.optLong("userId", 0L)
            val name = json.optString("name")
            val code = json.optString("code")

            return NFALLoginInfo(consumerId, userId, name, code)
        }
    }
}
