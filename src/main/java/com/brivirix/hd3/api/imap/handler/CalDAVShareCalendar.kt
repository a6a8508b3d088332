/*
 * Manages the CalDAV calendars of one account: it creates, renames, deletes and shares calendar
 * collections, and it reads, answers and deletes sharing notifications. Most server-facing methods
 * follow the same path. They load the account, resolve a mailbox's serverId as the collection
 * address where a mailbox is involved, convert the account to a DAV credential, build a resource
 * manager and then make the server call. The notification methods derive the notifications
 * collection from the CalDAV principal URL. They build each notification's URL from the
 * principal's scheme and host plus the notification's href.
 */
package com.brivirix.hd3.api.imap.handler

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.imap.extension.toDavCredential
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.repository.AccountRepository
import com.brivirix.hd3.domain.repository.MailboxRepository
import com.rework.foundation.platform.randomUUID
import com.rework.foundation.service.calcarddav.job.CalendarFolderInfo
import com.rework.foundation.service.calcarddav.job.CalendarNotification
import com.rework.foundation.service.calcarddav.job.NotificationDetails
import com.rework.foundation.service.calcarddav.job.ShareAccessType
import java.net.URL

/**
 * Wraps CalDAV calendar sharing for one account. Every call reloads the account and builds a fresh
 * credential and resource manager, so account changes take effect on the next call. Network errors
 * are logged and turned into null, false, 0 or an empty list, except in responseSharedCalendar.
 */
class CalDAVShareCalendar(private val accountId: Long, private val domainFactory: DomainFactory) {
    /**
     * Both repositories are fetched from the factory once, at construction, while the account
     * itself is looked up again in every method.
     */
    private val mailboxRepository: MailboxRepository = domainFactory.mailboxRepository
    private val accountRepository: AccountRepository = domainFactory.accountRepository

    /**
     * Returns null when the account, the mailbox or its serverId is missing, or when the server
     * call throws.
     */
    suspend fun getCalendarInfo(mailboxId: Long): CalendarFolderInfo? {
        val account = accountRepository.getAccount(accountId) ?: return null
        val mailbox = mailboxRepository.getMailbox(mailboxId)
        val serverId = mailbox?.serverId
        if (serverId == null) {
            LogTimber.tag(LOG_TAG).d("mailbox serverId is null, id : $mailboxId")
            return null
        }

        // An account that yields no DAV credential is treated as impossible here and throws rather
        // than returning null.
        val davCredential = account.toDavCredential(domainFactory) ?: throw NPDebug.shouldNotBeHere()
        val davResourceManager = domainFactory.createDavResourceManager(davCredential)
        // The result starts as null and stays null when the call throws, so a caught error and a
        // null reply from the server both reach the final return null.
        var result: CalendarFolderInfo? = null
        try {
            result = davResourceManager.getCalendarInfo(serverId)
        } catch (e: Exception) {
            LogTimber.tag(LOG_TAG).w(e, "get calendar info error")
        }
        if (result != null) {
            LogTimber.tag(LOG_TAG).d("share result: %s", result.toString())
            return result
        }
        return null
    }

    /**
     * A missing mailbox counts as not shared.
     */
    fun getIsSharedCalendar(mailboxId: Long): Boolean {
        // This reads only the locally stored shareFlags and makes no server request, which is why
        // the method is not suspend.
        val mailbox = mailboxRepository.getMailbox(mailboxId) ?: return false
        return MailboxEntity.isSharedCalendar(mailbox.shareFlags)
    }

    suspend fun createCalendar(homeSetUrl: String, calendarName: String, calendarColor: String, timezone: String): String? {
        val account = accountRepository.getAccount(accountId) ?: return null
        val davCredential = account.toDavCredential(domainFactory) ?: throw NPDebug.shouldNotBeHere()

        val davResourceManager = domainFactory.createDavResourceManager(davCredential)

        // The id is generated here and passed to the server, so the returned URL names the
        // collection that the server was asked to create.
        val calendarId = randomUUID()
        val newUrl = homeSetUrl + calendarId + "/"

        var result = false
        try {
            result = davResourceManager.createCalendar(homeSetUrl, calendarId, calendarName, calendarColor, timezone)
        } catch (e: Exception) {
            LogTimber.tag(LOG_TAG).w(e, "create calendar error")
        }

        // Only a failed or thrown attempt is logged at debug level, and a thrown attempt is also
        // logged as a warning above.
        if (!result) {
            LogTimber.tag(LOG_TAG).d("create calendar result: %s", result.toString())
        }

        // The URL is returned only when the server reports success. A thrown error yields null,
        // just as a false result does.
        return if (result) {
            newUrl
        } else null
    }

    /**
     * Unlike the mailbox-based methods, this takes the collection URL directly, so no serverId
     * lookup takes place.
     */
    suspend fun updateCalendar(collectionUrl: String, calendarName: String, calendarColor: String): Boolean {
        val account = accountRepository.getAccount(accountId) ?: return false
        val davCredential = account.toDavCredential(domainFactory) ?: throw NPDebug.shouldNotBeHere()
        val davResourceManager = domainFactory.createDavResourceManager(davCredential)

        var result = false
        try {
            result = davResourceManager.updateCalendar(collectionUrl, calendarName, calendarColor)
        } catch (e: Exception) {
            LogTimber.tag(LOG_TAG).w(e, "update calendar error")
        }

        if (!result) {
            LogTimber.tag(LOG_TAG).d("update calendar result: %s", result.toString())
        }

        return result
    }

    /**
     * Only the server collection is deleted here, and this method does not change or remove the
     * local mailbox record.
     */
    suspend fun deleteCalendar(mailboxId: Long): Boolean {
        val account = accountRepository.getAccount(accountId) ?: return false
        val mailbox = mailboxRepository.getMailbox(mailboxId)
        val serverId = mailbox?.serverId
        if (serverId == null) {
            LogTimber.tag(LOG_TAG).d("mailbox serverId is null, id : $mailboxId")
            return false
        }

        val davCredential = account.toDavCredential(domainFactory) ?: throw NPDebug.shouldNotBeHere()
        val davResourceManager = domainFactory.createDavResourceManager(davCredential)
        // The result is declared without a value because the catch block returns, so it is
        // assigned exactly once on the success path.
        val result: Boolean
        try {
            result = davResourceManager.deleteCalendar(serverId)
        } catch (e: Exception) {
            LogTimber.tag(LOG_TAG).w(e, "delete calendar error")
            return false
        }

        return result
    }

    /**
     * This removes the one sharee identified by shareMailto from the collection named by the
     * mailbox's serverId, and it returns false on a missing account, mailbox or serverId, or on an
     * error.
     */
    suspend fun deleteStopSharingUser(mailboxId: Long, shareMailto: String): Boolean {
        val account = accountRepository.getAccount(accountId) ?: return false
        val mailbox = mailboxRepository.getMailbox(mailboxId)
        val serverId = mailbox?.serverId
        if (serverId == null) {
            LogTimber.tag(LOG_TAG).d("mailbox serverId is null, id : $mailboxId")
            return false
        }

        val davCredential = account.toDavCredential(domainFactory) ?: throw NPDebug.shouldNotBeHere()
        val davResourceManager = domainFactory.createDavResourceManager(davCredential)
        val result: Boolean
        try {
            result = davResourceManager.deleteSharedUser(serverId, shareMailto)
        } catch (e: Exception) {
            LogTimber.tag(LOG_TAG).w(e, "stop sharing error, $shareMailto")
            return false
        }

        return result
    }

    /**
     * shareMailto, shareDisplayName and accessType are passed to the resource manager unchanged.
     */
    suspend fun shareCalendar(mailboxId: Long, shareMailto: String, shareDisplayName: String, accessType: ShareAccessType): Boolean {
        val account = accountRepository.getAccount(accountId) ?: return false
        val mailbox = mailboxRepository.getMailbox(mailboxId)
        val serverId = mailbox?.serverId
        if (serverId == null) {
            LogTimber.tag(LOG_TAG).d("mailbox serverId is null, id : $mailboxId")
            return false
        }

        val davCredential = account.toDavCredential(domainFactory) ?: throw NPDebug.shouldNotBeHere()
        val davResourceManager = domainFactory.createDavResourceManager(davCredential)
        val result: Boolean
        try {
            // A mailbox with no display name is sent as an empty string.
            result = davResourceManager.shareCalendar(serverId, shareMailto, shareDisplayName, accessType, mailbox?.displayName ?: "")
        } catch (e: Exception) {
            LogTimber.tag(LOG_TAG).w(e, "share error")
            return false
        }

        return result
    }

    /**
     * An unparseable principal URL returns 0 before any request is made, the same as a missing
     * one.
     */
    suspend fun getNotificationCount(): Int {
        // This fetches the whole notification list and counts it, with no request for
        // per-notification details.
        val account = accountRepository.getAccount(accountId) ?: return 0
        val principalUrl = account.connectedDavInfo?.calDav?.url
        if (principalUrl == null) {
            LogTimber.tag(LOG_TAG).e("principalUrl is null")
            return 0
        }

        // In this method the domain is only checked for validity and is not used afterwards.
        val domain = extractDomain(principalUrl)
        if (domain == null) {
            LogTimber.tag(LOG_TAG).e("domain is null")
            return 0
        }

        val notificationsUrl = updateUrl(principalUrl)
        val davCredential = account.toDavCredential(domainFactory) ?: throw NPDebug.shouldNotBeHere()
        val davResourceManager = domainFactory.createDavResourceManager(davCredential)
        val notifications: List<CalendarNotification>
        try {
            notifications = davResourceManager.getCalendarNotificationList(notificationsUrl)
        } catch (e: Exception) {
            LogTimber.w(e)
            return 0
        }

        return notifications.size
    }

    /**
     * Notifications whose detail fetch throws or returns null are skipped, so the result can be
     * shorter than the notification list.
     */
    suspend fun loadNotifications(): List<NotificationDetails> {
        val account = accountRepository.getAccount(accountId) ?: return emptyList()
        val principalUrl = account.connectedDavInfo?.calDav?.url
        // Unlike getNotificationCount, this does not return here. A null principal URL makes the
        // domain null on the next step, and that check returns the empty list.
        if (principalUrl == null) {
            LogTimber.tag(LOG_TAG).e("principalUrl is null")
        }

        val domain = principalUrl?.let { extractDomain(it) }
        if (domain == null) {
            LogTimber.tag(LOG_TAG).e("domain is null")
            return emptyList()
        }

        // a non-null domain implies a non-null principalUrl
        val notificationsUrl = updateUrl(principalUrl!!)
        val davCredential = account.toDavCredential(domainFactory) ?: throw NPDebug.shouldNotBeHere()
        val davResourceManager = domainFactory.createDavResourceManager(davCredential)
        val notifications: List<CalendarNotification>
        try {
            notifications = davResourceManager.getCalendarNotificationList(notificationsUrl)
        } catch (e: Exception) {
            LogTimber.w(e)
            return emptyList()
        }

        val notificationDetailList = mutableListOf<NotificationDetails>()
        // Detail requests are made one after another, one per notification, so a long list means
        // as many sequential round trips.
        for (notification in notifications) {
            val notificationUrl = domain + notification.href
            try {
                val notificationDetails = davResourceManager.getCalendarNotificationDetails(notificationUrl)
                notificationDetails?.let {
                    // The full URL is stored on each entry, so callers can pass it to
                    // responseSharedCalendar or deleteNotification.
                    it.notificationUrl = notificationUrl
                    notificationDetailList.add(it)
                }

            } catch (e: Exception) {
                LogTimber.w(e)
            }
        }

        return notificationDetailList
    }

    /**
     * The Pair comes straight from the resource manager and is returned unchanged, and the method
     * adds only a debug log.
     */
    suspend fun responseSharedCalendar(notificationUrl: String, targetCollectionHref: String,
                                       accept: Boolean, folderName: String): Pair<Boolean, String?> {

        val account = accountRepository.getAccount(accountId) ?: return Pair(false, null)
        val davCredential = account.toDavCredential(domainFactory) ?: throw NPDebug.shouldNotBeHere()
        val davResourceManager = domainFactory.createDavResourceManager(davCredential)

        // This call is not wrapped in try/catch, so its exceptions reach the caller.
        val result = davResourceManager.responseSharedCalendar(notificationUrl, targetCollectionHref, accept, folderName)
        // Only a successful response is logged, and a false result is returned without logging.
        if (result.first) {
            LogTimber.tag(LOG_TAG).d("share result: ${result.first}, folderName: $folderName, targetCollectionHref: $targetCollectionHref")
        }

        return result
    }

    /**
     * notificationUrl is expected as a full URL, such as the one loadNotifications stores on each
     * NotificationDetails.
     */
    suspend fun deleteNotification(notificationUrl: String): Boolean {
        val account = accountRepository.getAccount(accountId) ?: return false
        val davCredential = account.toDavCredential(domainFactory) ?: throw NPDebug.shouldNotBeHere()
        val davResourceManager = domainFactory.createDavResourceManager(davCredential)

        var result = false
        try {
            result = davResourceManager.deleteCalendarNotification(notificationUrl)
        } catch (e: Exception) {
            LogTimber.w(e)
        }

        if (!result) {
            LogTimber.tag(LOG_TAG).d("delete notification result: $result")
        }

        return result
    }

    /**
     * A URL without "/principals/" comes back unchanged.
     */
    private fun updateUrl(url: String): String = url.replace("/principals/", "/notifications/")

    /**
     * Returns only protocol and host, so a port or path in the URL is dropped. Any parse failure,
     * such as a malformed URL or unknown protocol, returns null.
     */
    private fun extractDomain(url: String) : String? {
        return try {
            val uri = URL(url)
            uri.protocol + "://" + uri.host
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        /**
         * This tag labels the logs that use LogTimber.tag. The notification error paths call
         * LogTimber.w without it.
         */
        const val LOG_TAG = "CalDAVShareCalendar"
    }
}
