/*
 * Holds a meeting's video-system dial-in details and converts them to and from JSON: toJson writes
 * the three fields under their property names, and create reads the same keys back, while
 * toPrettyDesc renders them as text.
 */
package com.brivirix.hd3.domain.model

import com.rework.foundation.platform.Parcelable
import kotlinx.serialization.Serializable
import org.json.JSONObject

@Serializable
data class WebExExtra(
    val sipAddress: String?,
    val dialInIpAddress: String?,
    val phoneAndVideoSystemPassword: String?,
) : Parcelable {
    fun toJson(): String {
        val jsonObject = JSONObject()
        // put with a null value leaves the key out, so a null field is missing from the JSON
        // rather than stored as null.
        jsonObject.put("sipAddress", sipAddress)
        jsonObject.put("dialInIpAddress", dialInIpAddress)
        jsonObject.put("phoneAndVideoSystemPassword", phoneAndVideoSystemPassword)
        return jsonObject.toString()
    }

    fun toPrettyDesc(br: String): String {
        return """
            Password (Video system): $phoneAndVideoSystemPassword
            ${br}${br}Join from a video system or application
            ${br}Dial $sipAddress
            ${br}${br}You can also dial $dialInIpAddress and enter your meeting number.
        """.trimIndent()
    }

    companion object {
        fun create(json: String?): WebExExtra? {
            // Null or empty input returns null here instead of reaching the JSONObject parser.
            if (json.isNullOrEmpty()) return null
            return JSONObject(json).let {
                // optString gives a default string for a missing key, so fields absent from the
                // JSON come back non-null.
                val sipAddress = it.optString("sipAddress")
                val dialInIpAddress = it.optString("dialInIpAddress")
                val password = it.optString("phoneAndVideoSystemPassword")
                WebExExtra(
                    sipAddress = sipAddress,
                    dialInIpAddress = dialInIpAddress,
                    phoneAndVideoSystemPassword = password
                )
            }
        }
    }
}
