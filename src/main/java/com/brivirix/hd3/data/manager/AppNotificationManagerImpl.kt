/*
 * Shows the app's system notifications and publishes notification and badge state to the rest of
 * the app. Every posting method ends in post, which creates the channel on first use and posts
 * under a tag and an integer id. That pair is how a later cancel or a newer post finds the same
 * notification. Mail, event and chat notifications go through show, which also emits them on
 * notificationNotify, while account, security and error notices are only posted. Badge counts are
 * read from the repositories into state flows.
 */
package com.brivirix.hd3.data.manager

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.manager.AppNotificationManager
import com.brivirix.hd3.domain.model.chat.ChatNotificationAction
import com.brivirix.hd3.domain.model.chat.ChatRetryNotification
import com.brivirix.hd3.domain.model.notification.NotificationId
import com.brivirix.hd3.domain.model.notification.NxNotification
import com.brivirix.hd3.domain.model.notification.NxNotificationStyle
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Posts the app's notifications through Android's NotificationManager, each under a tag of its
 * kind; new mail, events and chat are also handed to [notificationNotify] for the app to show.
 */
class AppNotificationManagerImpl(
    private val context: Context,
    private val factory: DomainFactory
) : AppNotificationManager {

    private val manager get() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * With no collector, an emitted notification is simply dropped. With slow collectors up to 16
     * can wait; beyond that tryEmit fails and the flow misses it, though the system notification
     * is still posted.
     */
    override val notificationNotify = MutableSharedFlow<NxNotification>(extraBufferCapacity = 16)
    /**
     * State flows keep only the latest count and skip a value equal to the current one.
     */
    override val mailBadgeCountNotify = MutableStateFlow(0)
    override val chatBadgeCountNotify = MutableStateFlow(0)

    private fun post(tag: String, id: Int, title: String, text: String, channel: String = CHANNEL_ACCOUNT) {
        // The channel is created once, named after its id, with default importance; a channel that
        // already exists is left as it is.
        if (manager.getNotificationChannel(channel) == null) {
            manager.createNotificationChannel(NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_DEFAULT))
        }
        val notification = Notification.Builder(context, channel)
            .setSmallIcon(android.R.drawable.stat_notify_error)
            .setContentTitle(title)
            .setContentText(text)
            .build()
        // Posting again with the same tag and id replaces the shown notification rather than
        // adding one.
        manager.notify(tag, id, notification)
    }

    private fun show(notification: NxNotification, tag: String, channel: String) {
        notificationNotify.tryEmit(notification)
        // The flow gets the notification before the system does.
        post(tag, notification.id.identifier.hashCode(), notification.title, notification.content, channel)
    }

    /**
     * activeNotifications lists only this app's notifications, so this removes every one with the
     * tag, across all accounts.
     */
    private fun cancelAll(tag: String) = manager.activeNotifications.filter { it.tag == tag }.forEach { manager.cancel(tag, it.id) }

    override suspend fun notifyMailUnreadCountBadge() {
        mailBadgeCountNotify.value = factory.messageRepository.unreadCountAll()
    }

    override fun clearMailNotifications() = cancelAll(TAG_MAIL)

    override suspend fun notifyChatUnreadCountBadge() {
        chatBadgeCountNotify.value = factory.chatRepository.unreadCount()
    }

    override fun clearChatNotifications() = cancelAll(TAG_CHAT)

    override fun notifySendMailFailed(accountId: Long, items: List<String>, data: AppNotificationManager.SendMailData) {
        // The first matching error wins: data with both quota and S/MIME errors gives the quota
        // text.
        val reason = when {
            data.quotaExceededError || data.sendQuotaExceededError -> "the mailbox quota is exceeded"
            data.smimeError -> "S/MIME error ${data.smimeErrorCode}"
            data.irmError -> "rights management error ${data.irmErrorCode}"
            data.sendAsDeniedError -> "sending as this address is not allowed"
            else -> "the server refused it"
        }
        // Keyed by account, so a later failure for the same account replaces this one. toInt keeps
        // the low 32 bits of the id.
        post(TAG_SEND_FAILED, accountId.toInt(), "Sending failed", "${items.joinToString()}: $reason")
    }

    override fun removeNotificationChannelGroup(emailAddress: String) = manager.deleteNotificationChannelGroup(emailAddress)

    override fun clearSendMailFailed(account: AccountEntity) = manager.cancel(TAG_SEND_FAILED, account.id.toInt())

    override fun showLoginFailedNotification(accountId: Long) =
        post(TAG_LOGIN_FAILED, accountId.toInt(), "Sign-in failed", "Sign in to the account again.")

    override fun cancelLoginFailedNotification(accountId: Long) = manager.cancel(TAG_LOGIN_FAILED, accountId.toInt())

    override fun notifySyncErrorAccess(accountId: Long, accountName: String) =
        post(TAG_SYNC_ERROR, accountId.toInt(), accountName, "The server denied access to the account.")

    /**
     * The caller picks the tag and must pass the same tag to cancelNotify to remove the notice.
     */
    override fun notifySyncErrorAuthentication(notifyTag: String, accountId: Long, accountName: String, expired: Boolean, authenticationFailed: Int) =
        post(notifyTag, accountId.toInt(), accountName,
            if (expired) "The password has expired." else "Authentication failed ($authenticationFailed).")

    override fun cancelNotify(notifyTag: String, id: Int) = manager.cancel(notifyTag, id)

    override fun notifySyncErrorKeyStore(notiTag: String, accountId: Long, accountName: String) =
        post(notiTag, accountId.toInt(), accountName, "The account's certificate could not be read from the key store.")

    override fun notifySyncErrorMaxDeviceReached(accountId: Long, accountName: String) =
        post(TAG_SYNC_ERROR, accountId.toInt(), accountName, "The account has reached its number of devices.")

    /**
     * Clears the security notice of every account at once.
     */
    override fun cancelSecurityNeededNotification() = cancelAll(TAG_SECURITY)

    /**
     * The three security notices share the tag and the account id, so each one replaces the
     * previous notice for that account.
     */
    override fun showSecurityNeededNotification(account: AccountEntity) =
        post(TAG_SECURITY, account.id.toInt(), account.emailAddress.orEmpty(), "The server requires security settings.")

    override fun showSecurityUnsupportedNotification(account: AccountEntity) =
        post(TAG_SECURITY, account.id.toInt(), account.emailAddress.orEmpty(), "The server requires security settings this device doesn't support.")

    override fun showSecurityChangedNotification(account: AccountEntity) =
        post(TAG_SECURITY, account.id.toInt(), account.emailAddress.orEmpty(), "The server's security settings have changed.")

    override fun notifyNewEmail(mailboxKey: Long) = notifyNewEmail(mailboxKey, emptySet())

    /** One notification a new message; without server ids, one for the mailbox. */
    override fun notifyNewEmail(mailboxKey: Long, serverIds: Set<String>) {
        // An unknown mailbox shows nothing.
        val mailbox = factory.mailboxRepository.getMailbox(mailboxKey) ?: return
        // Server ids with no stored message are dropped.
        val messages = serverIds.mapNotNull { factory.messageRepository.getMessageByMailboxAndServerId(mailbox, it) }
        // The mailbox-wide notice appears only when no message was found. With ids {a, b} and only
        // a stored, one notice for a is shown and none for the mailbox.
        if (messages.isEmpty()) {
            show(NxNotification(NotificationId(mailboxKey, NxNotificationStyle.NewEmail), mailbox.displayName.orEmpty(), null, "", "New mail"), TAG_MAIL, CHANNEL_MAIL)
        }
        messages.forEach {
            show(NxNotification(NotificationId(it.id, NxNotificationStyle.NewEmail, mailboxKey), it.displayName ?: it.from.orEmpty(), null,
                it.subject.orEmpty(), it.snippet.orEmpty()), TAG_MAIL, CHANNEL_MAIL)
        }
    }

    /**
     * A missing instance time is passed as 0.
     */
    override fun notifyEvent(eventId: Long, instanceTime: Long?, alertId: Long) =
        show(NxNotification(NotificationId(eventId, NxNotificationStyle.Event, alertId, instanceTime ?: 0), "Event reminder", null, "", ""), TAG_EVENT, CHANNEL_EVENT)

    /**
     * The chat notice id is the hash of the message server id, so the same message posted twice
     * replaces its own notice.
     */
    override fun notifyNewChat(messageServerId: String, isComment: Boolean) =
        show(NxNotification(NotificationId(messageServerId.hashCode().toLong(), NxNotificationStyle.Chat), if (isComment) "New comment" else "New chat message", null, "", ""),
            TAG_CHAT, CHANNEL_CHAT)

    override fun notificationIntuneAdminConsent(upn: String) =
        post(TAG_ADMIN, upn.hashCode(), upn, "The organisation's administrator has to consent to the app.")

    override fun notificationServerMigration(account: AccountEntity) =
        post(TAG_ADMIN, account.id.toInt(), account.emailAddress.orEmpty(), "The account has moved to another server.")

    /**
     * The id is fixed at 0, so only one access-denied notice exists at a time, and
     * clearAccessDenied removes it.
     */
    override fun notificationServiceAccessDenied() = post(TAG_ACCESS_DENIED, 0, "Access denied", "The service denied access.")

    /**
     * Reply errors share the chat tag, so clearChatNotifications removes them along with
     * new-message notices.
     */
    override fun notifyChatReplyError(action: ChatNotificationAction, retryArgs: ChatRetryNotification) =
        post(TAG_CHAT, retryArgs.messageId.hashCode(), retryArgs.roomName, "Could not send (${action.name}): ${retryArgs.message.orEmpty()}", CHANNEL_CHAT)

    override fun clearAccessDenied() = cancelAll(TAG_ACCESS_DENIED)

    private companion object {
        // Channel ids and tags are separate namespaces on the platform, so "mail" as both a
        // channel and a tag does not clash.
        const val CHANNEL_MAIL = "mail"
        const val CHANNEL_EVENT = "event"
        const val CHANNEL_CHAT = "chat"
        const val CHANNEL_ACCOUNT = "account"
        const val TAG_MAIL = "mail"
        const val TAG_EVENT = "event"
        const val TAG_CHAT = "chat"
        const val TAG_SEND_FAILED = "send-failed"
        const val TAG_LOGIN_FAILED = "login-failed"
        const val TAG_SYNC_ERROR = "sync-error"
        const val TAG_SECURITY = "security"
        const val TAG_ADMIN = "admin"
        const val TAG_ACCESS_DENIED = "access-denied"
    }
}
