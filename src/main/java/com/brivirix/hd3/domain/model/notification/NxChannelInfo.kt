/*
 * Describes a notification channel by rule id, name and a mutable last-changed time, and
 * round-trips it through a JSONObject whose keys match the property names.
 */
package com.brivirix.hd3.domain.model.notification

import com.rework.foundation.platform.Parcelable

import org.json.JSONObject

data class NxChannelInfo(
    val ruleId: Long,
    val name: String,
    var lastChangedTime: Long
): Parcelable {
    companion object {
        val default = NxChannelInfo(
            ruleId = -1,
            name = "",
            lastChangedTime = 0L
        )

        /**
         * A null object yields default with the caller's name, but missing keys fall back to
         * optLong's 0 and optString's empty string, not to default's ruleId of -1.
         */
        fun fromJson(json: JSONObject?, defaultName: String): NxChannelInfo {
            if (json == null) {
                return default.copy(name = defaultName)
            }

            val ruleId = json.optLong("ruleId")
            val name = json.optString("name")
            val lastChangedTime = json.optLong("lastChangedTime")

            return NxChannelInfo(ruleId, name, lastChangedTime)
        }
    }

    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("ruleId", ruleId)
        json.put("name", name)
        json.put("lastChangedTime", lastChangedTime)
        return json
    }
}
