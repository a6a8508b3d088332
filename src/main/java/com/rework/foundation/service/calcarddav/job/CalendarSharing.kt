/*
 * Plain value types that carry a calendar's sharing state and its share invitations between the
 * DAV manager and its callers. Only NotificationDetails is mutable, and only through
 * notificationUrl.
 */
package com.rework.foundation.service.calcarddav.job

/**
 * One access level, used both for what a sharee holds and for what an invitation offers.
 */
enum class ShareAccessType {
    Read,
    ReadWrite
}

/** Someone a calendar is shared with. */
data class CalendarSharee(val mailto: String, val displayName: String?, val access: ShareAccessType)

/** A calendar collection with its sharing. */
data class CalendarFolderInfo(
    val url: String,
    val displayName: String?,
    val color: String?,
    val owner: String?,
    val sharees: List<CalendarSharee>,
)

/** One entry of the notifications collection. */
data class CalendarNotification(val href: String)

/** An invitation to a shared calendar; [notificationUrl] is set by whoever loaded it. */
data class NotificationDetails(
    val organizer: String?,
    val calendarName: String?,
    val targetCollectionHref: String,
    val access: ShareAccessType,
    var notificationUrl: String? = null,
)
