/*
 * Declares how user-facing notifications for mail, chat, calendar events, sync failures, security
 * and access problems are posted and withdrawn. Observers get one-off notifications from a
 * SharedFlow and unread badge totals from two StateFlows. The suspend notify...Badge methods are
 * paired with clear methods for each of mail and chat. Most other members come in show/cancel or
 * notify/clear pairs, keyed by account id, by account, or by a tag plus a numeric id.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.chat.ChatNotificationAction
import com.brivirix.hd3.domain.model.chat.ChatRetryNotification
import com.brivirix.hd3.domain.model.notification.NxNotification
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface AppNotificationManager {

    /**
     * Unlike the two StateFlows below, which always hold a latest count for late collectors, a
     * SharedFlow delivers past values only if the implementation gives it replay.
     */
    val notificationNotify: SharedFlow<NxNotification>
    val mailBadgeCountNotify: StateFlow<Int>
    val chatBadgeCountNotify: StateFlow<Int>

    suspend fun notifyMailUnreadCountBadge()
    fun clearMailNotifications()
    suspend fun notifyChatUnreadCountBadge()
    fun clearChatNotifications()

    fun notifySendMailFailed(accountId: Long, items: List<String>, data: SendMailData)

    fun removeNotificationChannelGroup(emailAddress: String)

    fun clearSendMailFailed(account: AccountEntity)

    fun showLoginFailedNotification(accountId: Long)

    fun cancelLoginFailedNotification(accountId: Long)

    fun notifySyncErrorAccess(accountId: Long, accountName: String)

    fun notifySyncErrorAuthentication(
        notifyTag: String,
        accountId: Long,
        accountName: String,
        expired: Boolean,
        authenticationFailed: Int
    )

    /**
     * Takes both a tag and an id, so a caller must pass the same pair the notification was posted
     * with, such as the notifyTag given to notifySyncErrorAuthentication.
     */
    fun cancelNotify(notifyTag: String, id: Int)

    fun notifySyncErrorKeyStore(notiTag: String, accountId: Long, accountName: String)

    fun notifySyncErrorMaxDeviceReached(accountId: Long, accountName: String)

    fun cancelSecurityNeededNotification()

    fun showSecurityNeededNotification(account: AccountEntity)

    fun showSecurityUnsupportedNotification(account: AccountEntity)

    fun showSecurityChangedNotification(account: AccountEntity)

    fun notifyNewEmail(mailboxKey: Long)
    fun notifyNewEmail(mailboxKey: Long, serverIds: Set<String>)
    fun notifyEvent(eventId: Long, instanceTime: Long?, alertId: Long)
    /**
     * Callers going through this interface get isComment = false when they omit it, and overriding
     * implementations inherit that default and may not redeclare it.
     */
    fun notifyNewChat(messageServerId: String, isComment: Boolean = false)


    fun notificationIntuneAdminConsent(upn: String)

    fun notificationServerMigration(account: AccountEntity)

    fun notificationServiceAccessDenied()

    fun notifyChatReplyError(
        action: ChatNotificationAction,
        retryArgs: ChatRetryNotification
    )

    fun clearAccessDenied()

    /**
     * Groups the flags and codes passed to notifySendMailFailed. quotaExceededError is the only
     * var, so it can be changed after construction, and that change also changes equals and
     * hashCode results.
     */
    data class SendMailData(
        var quotaExceededError: Boolean,
        val sendQuotaExceededError: Boolean,
        val smimeError: Boolean,
        val smimeErrorCode: Int,
        val irmError: Boolean,
        val irmErrorCode: Int,
        val sendAsDeniedError: Boolean
    )
}
