/*
 * Holds optional DAV folder metadata and converts it to and from a JSON string. toJson writes only
 * the non-null fields and returns null when every field is null, and create parses that string
 * back into a new instance. Capabilities are stored as a comma-separated list of
 * DavFolderCapability ordinals. equals and hashCode are overridden so that null and "" match for
 * six of the string fields, and capability is left out of both.
 */
package com.brivirix.hd3.domain.model

import android.text.TextUtils
import com.rework.foundation.model.calcarddav.DavFolderCapability
import com.rework.foundation.platform.Parcelable
import org.json.JSONObject

/**
 * mailbox extra를 가져오고 풀어오기 위한 클래스 json
 */
data class NxExtraDav(
    val principal: String?,
    val principalName: String?,
    val homeSet: String?,
    val homeSetName: String?,
    val timezone: String? = null,
    val webCalSourceUrl: String? = null,
    val supportsVEVENT: Boolean? = null,
    val supportsVTODO: Boolean? = null,
    val supportsVJOURNAL: Boolean? = null,
    val capability: List<DavFolderCapability>? = null,
    val shared: Boolean? = null,
    val owner: String? = null,
    val sharedOwner: String? = null
) : Parcelable {
    /**
     * Returns null only when every property is null; an empty capability list still counts as set
     * and is written as an empty string.
     */
    fun toJson(): String? {
        if (principalName == null && principal == null &&
            homeSet == null && homeSetName == null &&
            webCalSourceUrl == null && supportsVEVENT == null &&
            supportsVTODO == null && supportsVJOURNAL == null && timezone == null && capability == null
            && shared == null && owner == null && sharedOwner == null) {
            return null
        }

        val jsonObject = JSONObject()
        principal?.let { jsonObject.put("principal", it) }
        principalName?.let { jsonObject.put("principalName", it) }
        homeSet?.let { jsonObject.put("homeSet", it) }
        homeSetName?.let { jsonObject.put("homeSetName", it) }
        webCalSourceUrl?.let { jsonObject.put("webCalSourceUrl", it) }
        supportsVEVENT?.let { jsonObject.put("supportsVEVENT", it) }
        supportsVTODO?.let { jsonObject.put("supportsVTODO", it) }
        supportsVJOURNAL?.let { jsonObject.put("supportsVJOURNAL", it) }
        timezone?.let { jsonObject.put("timezone", it) }
        // Each capability is stored by its enum ordinal, so a list holding entries 0 and 2 becomes
        // "0,2"; reordering DavFolderCapability changes how stored values decode.
        capability?.let { jsonObject.put("capability", it.joinToString(",") { it.ordinal.toString() }) }
        shared?.let { jsonObject.put("shared", it) }
        owner?.let { jsonObject.put("owner", it) }
        sharedOwner?.let { jsonObject.put("sharedOwner", it) }

        return jsonObject.toString()
    }

    /**
     * Maps null to "" before comparing, so null and "" count as equal; for example principal=null
     * equals principal="".
     */
    private fun equalString(aThis: String?, aOther: String?): Boolean {
        return TextUtils.equals(aThis ?: "", aOther ?: "")
    }

    /**
     * Compares six string fields through equalString, and compares the three flags, shared, owner
     * and sharedOwner directly; capability is not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NxExtraDav

        if (!equalString(principal, other.principal)) {
            return false
        }
        if (!equalString(principalName, other.principalName)) {
            return false
        }
        if (!equalString(homeSet, other.homeSet)) {
            return false
        }
        if (!equalString(homeSetName, other.homeSetName)) {
            return false
        }
        if (!equalString(webCalSourceUrl, other.webCalSourceUrl)) {
            return false
        }
        if (!equalString(timezone, other.timezone)) {
            return false
        }
        if (this.supportsVEVENT != other.supportsVEVENT) {
            return false
        }
        if (this.supportsVTODO != other.supportsVTODO) {
            return false
        }
        if (this.supportsVJOURNAL != other.supportsVJOURNAL) {
            return false
        }
        if (this.shared != other.shared) {
            return false
        }
        // These two fields use plain inequality, so here null and "" are not equal.
        if (this.owner != other.owner || this.sharedOwner != other.sharedOwner) {
            return false
        }

        return true
    }

    /**
     * Leaves out capability, as equals does; a null string hashes to 0 and "".hashCode() is also
     * 0, so objects that are equal under equalString get the same hash.
     */
    override fun hashCode(): Int {
        var result = timezone?.hashCode() ?: 0
        result = 31 * result + (principal?.hashCode() ?: 0)
        result = 31 * result + (principalName?.hashCode() ?: 0)
        result = 31 * result + (homeSet?.hashCode() ?: 0)
        result = 31 * result + (homeSetName?.hashCode() ?: 0)
        result = 31 * result + (webCalSourceUrl?.hashCode() ?: 0)
        result = 31 * result + (supportsVEVENT?.hashCode() ?: 0)
        result = 31 * result + (supportsVTODO?.hashCode() ?: 0)
        result = 31 * result + (supportsVJOURNAL?.hashCode() ?: 0)
        result = 31 * result + (shared?.hashCode() ?: 0)
        result = 31 * result + (owner?.hashCode() ?: 0)
        result = 31 * result + (sharedOwner?.hashCode() ?: 0)
        return result
    }

    companion object {
        @JvmStatic
        fun create(json: String?): NxExtraDav? {
            // Null, empty or whitespace-only input gives null; any other text must be a JSON
            // object, or the JSONObject constructor throws JSONException.
            if (json.isNullOrBlank()) {
                return null
            }

            val jsonObject = JSONObject(json)
            // A missing string key becomes "" rather than null, so a field that was null before
            // toJson comes back as "".
            val principal = jsonObject.optString("principal", "")
            val principalName = jsonObject.optString("principalName", "")
            val homeSet = jsonObject.optString("homeSet", "")
            val homeSetName = jsonObject.optString("homeSetName", "")
            val webCalSourceUrl = jsonObject.optString("webCalSourceUrl", "")
            // optBoolean returns false for a missing key, so a flag that was null before toJson
            // reads back as false, not null.
            val supportsVEVENT = jsonObject.optBoolean("supportsVEVENT")
            val supportsVTODO = jsonObject.optBoolean("supportsVTODO")
            val supportsVJOURNAL = jsonObject.optBoolean("supportsVJOURNAL")
            val timezone = jsonObject.optString("timezone", "")
            val capabilityStr = jsonObject.optString("capability", "")
            // A blank value yields an empty list; otherwise each piece is parsed as an ordinal, so
            // "0,2" gives entries[0] and entries[2]. A non-numeric piece or an out-of-range index
            // throws.
            val capability = when {
                capabilityStr.isBlank() -> emptyList()
                else -> capabilityStr.split(",").map {
                    DavFolderCapability.entries.get(it.toInt())
                }
            }
            val shared = jsonObject.optBoolean("shared")
            val owner = jsonObject.optString("owner", "")
            val sharedOwner = jsonObject.optString("sharedOwner", "")

            // The arguments are positional and follow the constructor order, in which timezone
            // comes before webCalSourceUrl.
            return NxExtraDav(principal, principalName, homeSet, homeSetName, timezone, webCalSourceUrl,
                supportsVEVENT, supportsVTODO, supportsVJOURNAL, capability, shared, owner, sharedOwner)
        }
    }

}
