/*
 * Holds a folder's extra display and access settings and converts them to and from a JSON string.
 * create parses JSON into an instance and toJson writes it back, and both use the keys "bgcolor"
 * and "fgcolor" for the two colors, so the key names must stay in step. toPermission turns the
 * access role string into an NxFolderPermission. equals and hashCode look only at the six text
 * settings and ignore tmpETag and inboxCategory.
 */
package com.brivirix.hd3.domain.model

import android.text.TextUtils
import com.rework.foundation.platform.Parcelable
import org.json.JSONObject

data class NxExtraGSuite(
    var tmpETag: String? = "",
    var summaryOverride: String? = "",
    var backgroundColor: String? = "",
    var foregroundColor: String? = "",
    var accessRole: String? = "",
    var timezone: String? = "",
    var textColor: String? = "",
    var inboxCategory: Int = 0): Parcelable {

    fun toJson(): String? {
        // Null is returned only when all six fields are exactly "". A null field fails this test,
        // so an instance whose six fields are all null yields "{}" instead. tmpETag and
        // inboxCategory are never written.
        if (summaryOverride == "" && backgroundColor == "" && foregroundColor == "" && accessRole == "" && timezone == "" && textColor == "") {
            return null
        }
        val json =  JSONObject()
        summaryOverride?.let {
            json.put("summaryOverride", it)
        }
        backgroundColor?.let {
            json.put("bgcolor", it)
        }
        foregroundColor?.let {
            json.put("fgcolor", it)
        }
        accessRole?.let {
            json.put("accessRole", it)
        }
        timezone?.let {
            json.put("timezone", it)
        }
        textColor?.let {
            json.put("textColor", it)
        }

        return json.toString()
    }

    fun toPermission(): NxFolderPermission? {
        // A missing or empty role gives no permission object rather than a default one.
        if (accessRole.isNullOrEmpty()) {
            return null
        }

        // Matching ignores case, so "Writer" takes the writer branch. Writer differs from reader
        // in the second to fourth flags, and owner also sets the first and fifth.
        return when {
            "none".equals(accessRole, true) -> {
                NxFolderPermission(
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    0
                )
            }
            "freeBusyReader".equals(accessRole, true) -> {
                NxFolderPermission(
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    1
                )
            }
            "reader".equals(accessRole, true) -> {
                NxFolderPermission(
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    3
                )
            }
            "writer".equals(accessRole, true) -> {
                NxFolderPermission(
                    false,
                    true,
                    true,
                    true,
                    false,
                    false,
                    false,
                    3
                )
            }
            "owner".equals(accessRole, true) -> {
                NxFolderPermission(
                    true,
                    true,
                    true,
                    true,
                    true,
                    false,
                    false,
                    3
                )
            }
            else -> {
                // Unknown default owner
                NxFolderPermission(
                    true,
                    true,
                    true,
                    true,
                    true,
                    false,
                    false,
                    3
                )
            }
        }
    }

    fun equalString(aThis: String?, aOther: String?): Boolean {
        // Mapping null to "" makes a null field compare equal to an empty one, and equals relies
        // on this.
        val stringThis = aThis ?: ""
        val stringOther = aOther ?: ""

        return TextUtils.equals(stringThis, stringOther)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class must match, so an instance of any other class is never equal.
        if (javaClass != other?.javaClass) return false

        other as NxExtraGSuite

        if (!equalString(summaryOverride, other.summaryOverride)) return false
        if (!equalString(backgroundColor, other.backgroundColor)) return false
        if (!equalString(foregroundColor, other.foregroundColor)) return false
        if (!equalString(accessRole, other.accessRole)) return false
        if (!equalString(timezone, other.timezone)) return false
        if (!equalString(textColor, other.textColor)) return false

        return true
    }

    override fun hashCode(): Int {
        // In Java, "".hashCode() is 0, the same value used here for null. A null field and an
        // empty field therefore hash alike, which keeps this consistent with equals.
        var result = summaryOverride?.hashCode() ?: 0
        result = 31 * result + (backgroundColor?.hashCode() ?: 0)
        result = 31 * result + (foregroundColor?.hashCode() ?: 0)
        result = 31 * result + (accessRole?.hashCode() ?: 0)
        result = 31 * result + (timezone?.hashCode() ?: 0)
        result = 31 * result + (textColor?.hashCode() ?: 0)
        return result
    }

    companion object {
        @JvmStatic
        fun create(json: String?): NxExtraGSuite? {
            // A null or empty string returns null. Malformed, non-empty JSON makes the JSONObject
            // constructor throw a JSONException.
            if (json.isNullOrEmpty()) {
                return null
            }
            val obj = JSONObject(json)
            val summaryOverride = obj.optString("summaryOverride", "")
            // With org.json, optString without a fallback also returns "" for a missing key, so
            // every absent key ends up as "".
            val bgcolor = obj.optString("bgcolor")
            val fgcolor = obj.optString("fgcolor")
            val accessRole = obj.optString("accessRole", "")
            val timezone = obj.optString("timezone", "")
            val textColor = obj.optString("textColor")
            // tmpETag is set to "" and inboxCategory keeps its default of 0, so a toJson/create
            // round trip does not keep either value.
            return NxExtraGSuite("", summaryOverride, bgcolor, fgcolor, accessRole, timezone, textColor)
        }
    }
}
