/*
 * The contract the CalDAV/CardDAV layer works through. syncFolderHierarchy finds the collections,
 * and the create*Syncer factories turn each one into a syncer for incremental sync. The search and
 * query methods read single items or time ranges directly. Sharing goes in a round trip: the
 * notifications are listed, each one's details are loaded, and the invitation is answered with its
 * notificationUrl and targetCollectionHref; deleteCalendarNotification removes a notification.
 * Calendar management calls report success as a Boolean. The two checkSetting overloads validate a
 * server either from the app's configurations or from a bare address.
 */
package com.rework.foundation.service.calcarddav.manager

import com.rework.foundation.model.appconfig.AppCalDAVConfiguration
import com.rework.foundation.model.appconfig.AppCardDAVConfiguration
import com.rework.foundation.model.calcarddav.DavFetchItem
import com.rework.foundation.model.calcarddav.DavFolder
import com.rework.foundation.model.calcarddav.DavService
import com.rework.foundation.model.calcarddav.DavValidateResult
import com.rework.foundation.model.calcarddav.FreeBusyResponse
import com.rework.foundation.service.calcarddav.job.CalendarFolderInfo
import com.rework.foundation.service.calcarddav.job.CalendarNotification
import com.rework.foundation.service.calcarddav.job.NotificationDetails
import com.rework.foundation.service.calcarddav.job.ShareAccessType

/**
 * Client of a CalDAV/CardDAV server for one credential: discovery, collections, searches,
 * scheduling and sharing. Its WebDAV client comes in a later issue together with the server
 * (radicale) its tests run against.
 */
interface DavResourceManager {
    /** Discovers the principal of [service] and lists the collections of its home. */
    suspend fun syncFolderHierarchy(service: DavService): List<DavFolder>

    /** A calendar syncer; [syncRangeDays] bounds the events it covers (0 or less: all). */
    fun createCalDavSyncer(folder: DavFolder, syncRangeDays: Int): CalDavSyncer

    /**
     * Takes no range, unlike createCalDavSyncer, because an address book is not bounded in time.
     */
    fun createCardDavSyncer(folder: DavFolder): CardDavSyncer

    /**
     * The result is nullable, so a caller must handle a uid that matches nothing.
     */
    suspend fun searchCalDavItemByUid(folder: DavFolder, uid: String): DavFetchItem?

    /** Events whose text matches [keyword], within the bounds that are not null. */
    suspend fun searchCalDavItemByKeyword(folder: DavFolder, startMillis: Long?, endMillis: Long?, keyword: String): List<DavFetchItem>

    /**
     * Both bounds are required here, unlike the keyword search, where either bound may be null.
     */
    suspend fun queryCalendarQueryBetween(folder: DavFolder, startMillis: Long, endMillis: Long): List<DavFetchItem>

    /** Asks the scheduling outbox of [userUrl] for the free/busy time of [attendee]. */
    suspend fun fetchFreeBusy(userUrl: String, attendee: String, startMillis: Long, endMillis: Long): List<FreeBusyResponse>

    /**
     * The name, colour, owner and sharees of the calendar at url, gathered into one
     * CalendarFolderInfo, or null.
     */
    suspend fun getCalendarInfo(url: String): CalendarFolderInfo?

    suspend fun createCalendar(homeSetUrl: String, calendarId: String, name: String, color: String, timezone: String): Boolean

    /**
     * Changes only the name and the colour; unlike createCalendar, it takes no timezone.
     */
    suspend fun updateCalendar(url: String, name: String, color: String): Boolean

    suspend fun deleteCalendar(url: String): Boolean

    /**
     * Grants mailto the given access to the calendar at url; deleteSharedUser, called with the
     * same url and mailto, takes it away.
     */
    suspend fun shareCalendar(url: String, mailto: String, displayName: String, access: ShareAccessType, calendarName: String): Boolean

    suspend fun deleteSharedUser(url: String, mailto: String): Boolean

    /**
     * Lists the notifications collection at url as CalendarNotification hrefs.
     */
    suspend fun getCalendarNotificationList(url: String): List<CalendarNotification>

    /**
     * The notificationUrl and targetCollectionHref of the result are the two URLs that
     * responseSharedCalendar takes.
     */
    suspend fun getCalendarNotificationDetails(url: String): NotificationDetails?

    /** Accepts or declines a share invitation; the second value is the new calendar's URL. */
    suspend fun responseSharedCalendar(notificationUrl: String, targetCollectionHref: String, accept: Boolean, folderName: String): Pair<Boolean, String?>

    suspend fun deleteCalendarNotification(url: String): Boolean

    /**
     * Validates the CalDAV and CardDAV settings together, and either one may be null; the other
     * overload takes only a server address.
     */
    suspend fun checkSetting(calDavConfig: AppCalDAVConfiguration?, cardDavConfig: AppCardDAVConfiguration?): DavValidateResult?

    suspend fun checkSetting(serverAddress: String): DavValidateResult?
}
