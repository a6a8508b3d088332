/*
 * Describes what a user may do with a folder, using five rights flags, two flags for the kind of
 * folder (public or chat) and an integer read level. The companion defines the read-level codes
 * and three shared preset instances, and the class can be passed around as Parcelable.
 */
package com.brivirix.hd3.domain.model

import com.rework.foundation.platform.Parcelable
import java.util.Objects

data class NxFolderPermission(
    val isOwner: Boolean,
    val isCreatable: Boolean,
    val isDeletable: Boolean,
    val isEditable: Boolean,
    val isHierarchy: Boolean,
    val isPublicFolder: Boolean,
    val isChatFolder: Boolean,
    val readAccessLevel: Int
) : Parcelable {
    /**
     * Hashes the same eight properties that the generated equals compares, so equal instances hash
     * alike. The argument order differs from the declaration order, which changes the hash values
     * but not that consistency.
     */
    override fun hashCode(): Int {
        return Objects.hash(
            isOwner,
            isCreatable,
            isDeletable,
            isEditable,
            readAccessLevel,
            isHierarchy,
            isPublicFolder,
            isChatFolder
        )
    }

    /**
     * Builds one line listing every property in a fixed order, for example
     * "...Owner:true,...,ReadAccessLevel:3]" for the default preset.
     */
    override fun toString(): String {
        return StringBuffer().apply {
            append("NxEWSFolderPermission[")
            append("Owner:").append(isOwner).append(",")
            append("Creatable:").append(isCreatable).append(",")
            append("Deletable:").append(isDeletable).append(",")
            append("Editable:").append(isEditable).append(",")
            append("Hierarchy:").append(isHierarchy).append(",")
            append("PublicFolder:").append(isPublicFolder).append(",")
            append("ChatFolder:").append(isChatFolder).append(",")
            append("ReadAccessLevel:").append(readAccessLevel)
            append("]")
        }.toString()
    }

    companion object {
        /**
         * Read levels rise from 0, meaning no read access, to 3, meaning full detail; every preset
         * below uses 3.
         */
        const val READ_DISABLED = 0
        const val READ_TIME_ONLY = 1
        const val READ_TIME_SUBJECT_LOCATION = 2
        const val READ_FULL_DETAIL = 3

        @JvmField
        var PUBLIC_FOLDER_PERMISSION = NxFolderPermission(
            isOwner = false,
            isCreatable = false,
            isDeletable = false,
            isEditable = false,
            isHierarchy = false,
            isPublicFolder = true,
            isChatFolder = false,
            readAccessLevel = READ_FULL_DETAIL
        )

        /**
         * Grants every right and marks the folder as neither public nor chat.
         */
        var DEFAULT_FOLDER_PERMISSION = NxFolderPermission(
            isOwner = true,
            isCreatable = true,
            isDeletable = true,
            isEditable = true,
            isHierarchy = true,
            isPublicFolder = false,
            isChatFolder = false,
            readAccessLevel = READ_FULL_DETAIL
        )

        var CHAT_ROOM_PERMISSION = NxFolderPermission(
            isOwner = false,
            isCreatable = false,
            isDeletable = false,
            isEditable = false,
            isHierarchy = false,
            isPublicFolder = false,
            isChatFolder = true,
            readAccessLevel = READ_FULL_DETAIL
        )
    }
}
