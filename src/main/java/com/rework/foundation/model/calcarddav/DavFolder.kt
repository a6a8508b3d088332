/*
 * Describes one CalDAV or CardDAV collection as a sync sees it: its kind, display data, the
 * components it supports and what the user may do. A DavFolderSyncState keeps the sync token or
 * CTag from the last sync, together with the capabilities that decide which of the two applies.
 * The getters at the end give other names to the same constructor fields.
 */
package com.rework.foundation.model.calcarddav

import com.rework.foundation.service.calcarddav.model.DavHomeSet
import com.rework.foundation.service.calcarddav.model.Principal

/**
 * The kind of collection; isCalendar lists the three calendar kinds by name, so any new calendar
 * kind must be added there as well.
 */
enum class DavFolderType {
    Calendar,
    Contacts,
    UserCalendar,
    UserContacts,
    WebCalendar;

    val isCalendar: Boolean get() = this == Calendar || this == UserCalendar || this == WebCalendar
}

/** What a collection's server supports for syncing. Stored by ordinal: only append. */
enum class DavFolderCapability {
    /** The sync-collection report (RFC 6578): changes since a sync token. */
    SyncCollection,

    /** The getctag property: one tag that changes with any item of the collection. */
    CTag
}

/** Where the last sync of a collection ended. */
data class DavFolderSyncState(
    val capabilities: List<DavFolderCapability>,
    val syncToken: String?,
    val cTag: String?,
) {
    /**
     * Returns the same list as capabilities under a second name, with no copy made.
     */
    val capability: List<DavFolderCapability> get() = capabilities
}

/** What the logged-in user may do in a collection. */
data class DavFolderPermission(
    val isReadAble: Boolean,
    val isReadOnly: Boolean,
    val isEditable: Boolean,
    val isCreatable: Boolean,
    val isDeletable: Boolean,
)

/**
 * A calendar or address book collection. [folderId] is its URL (its server id), [mailboxId] the
 * local mailbox that mirrors it.
 */
data class DavFolder(
    val principal: Principal?,
    val name: String,
    val folderId: String,
    val folderType: DavFolderType,
    val color: Int?,
    val timeZone: String?,
    val webCalSourceUrl: String?,
    val supportsVEVENT: Boolean?,
    val supportsVTODO: Boolean?,
    val supportsVJOURNAL: Boolean?,
    val state: DavFolderSyncState?,
    val mailboxId: Long?,
    val homeSet: DavHomeSet? = null,
    val shared: Boolean? = null,
    val owner: String? = null,
    val sharedOwner: String? = null,
    val permission: DavFolderPermission? = null,
) {
    /**
     * These getters only return constructor fields under other names, so changing a field changes
     * what they give.
     */
    val serverId: String get() = folderId
    val type: DavFolderType get() = folderType
    val timezone: String? get() = timeZone
    val syncState: DavFolderSyncState? get() = state
    val mailBoxId: Long? get() = mailboxId
}
