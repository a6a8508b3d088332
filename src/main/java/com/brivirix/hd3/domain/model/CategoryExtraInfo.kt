/*
 * Carries an optional etag and contact-group type and converts them to and from a small JSON
 * string. toJson writes the group type as one of two fixed strings, and create maps those strings
 * back.
 */
package com.brivirix.hd3.domain.model

import com.rework.foundation.platform.Parcelable
import org.json.JSONObject

class CategoryExtraInfo(
    val etag: String? = null,
    val groupType: GroupType? = null
) : Parcelable {
    fun toJson(): String? {
        // When there is nothing to store, no JSON is produced and the caller gets null.
        if ((etag.isNullOrBlank()) && groupType == null) {
            return null
        }

        val json = JSONObject()

        etag?.let {
            json.put("etag", it)
        }

        groupType?.let {
            if (it == GroupType.SystemGroup) {
                json.put("groupType", "SYSTEM_CONTACT_GROUP")
            } else {
                json.put("groupType", "USER_CONTACT_GROUP")
            }
        }

        return json.toString()
    }

    companion object {
        @JvmStatic
        fun create(json: String?): CategoryExtraInfo? {
            if (json.isNullOrEmpty()) {
                return null
            }

            val json = JSONObject(json)
            // optString returns an empty string for a missing key, so a parsed etag is never null.
            val etag = json.optString("etag")
            val groupTypeStr = json.optString("groupType")
            // Any value other than the system string, including a missing key, becomes UserGroup;
            // for example {"etag":"x"} parses to UserGroup.
            val groupType = if (groupTypeStr.equals("SYSTEM_CONTACT_GROUP", true)) {
                GroupType.SystemGroup
            } else {
                GroupType.UserGroup
            }

            return CategoryExtraInfo(
                etag = etag,
                groupType = groupType
            )
        }

    }
}
