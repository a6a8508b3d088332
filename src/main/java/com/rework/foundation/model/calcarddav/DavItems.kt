/*
 * Carries resources through a sync. A DavSyncResult lists DavItems together with a status that
 * says how to read them. A DavFetchItem holds a downloaded body with its tags. Local changes go up
 * as DavLocalItem and come back as DavUpsyncResult, and the ETag and schedule tag travel with
 * updates and deletes.
 */
package com.rework.foundation.model.calcarddav

/**
 * Each constant carries the full content type including the charset; ICalendar, for example, gives
 * text/calendar; charset=utf-8.
 */
enum class DavResourceMimeType(val contentType: String) {
    ICalendar("text/calendar; charset=utf-8"),
    VCard30("text/vcard; charset=utf-8")
}

/** The body of one calendar object or vCard. */
data class DavResourceBody(val data: String, val mimeType: DavResourceMimeType)

/**
 * One resource a sync listed: [href] is its path, [syncId] its name in the collection (the id the
 * local item keeps). [isDeleted] marks a resource a partial sync reported as removed.
 */
data class DavItem(
    val href: String,
    val syncId: String,
    val etag: String? = null,
    val isDeleted: Boolean = false,
) {
    /**
     * Alias getters over syncId and etag; serverId is the resource's name in the collection, not
     * its href.
     */
    val serverId: String get() = syncId
    val eTag: String? get() = etag
}

/** One resource fetched with its body. */
data class DavFetchItem(
    val serverId: String,
    val eTag: String,
    val scheduleTag: String?,
    val data: String,
)

/** A local change to send: add (no server id yet), update or delete. */
data class DavLocalItem(
    val action: Action,
    val serverId: String?,
    val eTag: String?,
    val scheduleTag: String?,
    val body: DavResourceBody?,
) {
    enum class Action {
        Add,
        Update,
        Delete
    }

    companion object {
        /**
         * An add has no server id and no tags yet; only the body is set.
         */
        fun createAdd(body: DavResourceBody) = DavLocalItem(Action.Add, null, null, null, body)

        fun createUpdate(serverId: String, eTag: String?, scheduleTag: String?, body: DavResourceBody) =
            DavLocalItem(Action.Update, serverId, eTag, scheduleTag, body)

        /**
         * A delete carries only the id and tags, with no body.
         */
        fun createDelete(serverId: String, eTag: String?, scheduleTag: String?) =
            DavLocalItem(Action.Delete, serverId, eTag, scheduleTag, null)
    }
}

/** What the server answered to one local change. */
data class DavUpsyncResult(
    val result: Boolean,
    val serverId: String?,
    val eTag: String?,
    val scheduleTag: String?,
)

/** Moves the event [serverId] into the calendar [targetFolderServerId]. */
data class DavMoveItem(val serverId: String, val targetFolderServerId: String)

/**
 * Tells how the items of a DavSyncResult are to be read against the local copy.
 */
enum class DavSyncStatus {
    /** The collection has not changed since the last sync. */
    NoSync,

    /** The items are the changes since the last sync, deletions flagged. */
    SyncPartialItems,

    /** The items are everything the collection holds; what is missing was deleted. */
    SyncFullItems
}

data class DavSyncResult(
    val status: DavSyncStatus,
    val syncState: DavFolderSyncState?,
    val items: List<DavItem>,
)

/** A busy period of an attendee, in milliseconds. */
data class FreeBusyItem(val start: Long, val end: Long, val type: String)

/** The free/busy answer for one attendee. */
data class FreeBusyResponse(val attendee: String, val items: List<FreeBusyItem>)
