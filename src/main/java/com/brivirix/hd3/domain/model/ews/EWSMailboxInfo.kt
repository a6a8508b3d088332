/*
 * Holds the names and access level of a shared EWS mailbox and round-trips them through a JSON
 * string. toJson writes only the non-null names plus two boolean flags derived from the associate
 * type, and create reads that string back, turning the flags into an associate type. After a round
 * trip, names that were absent come back as empty strings rather than null.
 */
package com.brivirix.hd3.domain.model.ews

import com.brivirix.hd3.domain.model.EWSSharedFolderInfo
import com.rework.foundation.platform.Parcelable

import org.json.JSONObject

data class EWSMailboxInfo(
    private val sharedName: String?,
    private val sharedUserAddress: String?,
    private val shortcutName: String?,
    private val displayName: String?,
    private val associateType: EWSSharedFolderInfo.FolderId.AssociateType = EWSSharedFolderInfo.FolderId.AssociateType.AssociateFolder
) : Parcelable {
    fun getSharedName(): String? {
        return sharedName
    }

    fun getSharedUserAddress(): String? {
        return sharedUserAddress
    }

    fun getShortcutName(): String? {
        return shortcutName
    }

    fun getDisplayName(): String? {
        return displayName
    }

    fun getAssociateType(): EWSSharedFolderInfo.FolderId.AssociateType {
        return associateType
    }

    fun toJson(): String? {
        // Returns null when all three names are null, even if sharedUserAddress is set, so that
        // address alone is never written.
        if (sharedName == null && shortcutName == null && displayName == null) {
            return null
        }

        val json = JSONObject()
        if (sharedName != null) {
            json.put("sharedName", sharedName)
        }
        if (sharedUserAddress != null) {
            json.put("sharedUserAddress", sharedUserAddress)
        }
        if (shortcutName != null) {
            json.put("shortcutName", shortcutName)
        }
        if (displayName != null) {
            json.put("displayName", displayName)
        }
        // AssociateFolder writes both flags as false, which create maps back to AssociateFolder.
        json.put("freeBusyOnly", associateType == EWSSharedFolderInfo.FolderId.AssociateType.FreeBusy)
        json.put("readOnly", associateType == EWSSharedFolderInfo.FolderId.AssociateType.ReadOnly)
        return json.toString()
    }

    companion object {
        @JvmStatic
        fun create(json: String?): EWSMailboxInfo? {
            // Null or empty input gives null; malformed JSON makes the JSONObject constructor
            // throw JSONException.
            if (json.isNullOrEmpty()) {
                return null
            }
            val obj = JSONObject(json)
            val sharedName = obj.optString("sharedName", "")
            val shortcutName = obj.optString("shortcutName", "")
            val displayName = obj.optString("displayName", "")
            val sharedUserAddress = obj.optString("sharedUserAddress", "")
            val freeBusyOnly = obj.optBoolean("freeBusyOnly", false)
            val readOnly = obj.optBoolean("readOnly", false)
            // freeBusyOnly wins when both flags are true, giving FreeBusy.
            val associateType = when {
                freeBusyOnly -> EWSSharedFolderInfo.FolderId.AssociateType.FreeBusy
                readOnly -> EWSSharedFolderInfo.FolderId.AssociateType.ReadOnly
                else -> EWSSharedFolderInfo.FolderId.AssociateType.AssociateFolder
            }

            return EWSMailboxInfo(sharedName, sharedUserAddress, shortcutName, displayName, associateType)
        }
    }
}
