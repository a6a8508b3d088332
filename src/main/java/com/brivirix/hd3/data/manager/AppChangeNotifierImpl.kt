/*
 * Turns every data change reported by the sync and storage layers into an EventNotification object
 * and publishes it on GlobalBroker for any subscriber. Most methods map their arguments straight
 * into one event. The id-only overloads first read the entity through the repository suppliers and
 * publish nothing if it is gone. Several overloads funnel into one publishing form, so listeners
 * get the same event shape whichever entry point is used.
 */
package com.brivirix.hd3.data.manager

import cafe.adriel.broker.GlobalBroker
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.EasCommandEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.manager.AppChangeNotifier
import com.brivirix.hd3.domain.model.FolderManageType
import com.brivirix.hd3.domain.model.ScreenType
import com.brivirix.hd3.domain.model.SyncLoading
import com.brivirix.hd3.domain.model.ToastBarState
import com.brivirix.hd3.domain.model.eventbus.ChatNotifyType
import com.brivirix.hd3.domain.model.eventbus.EventNotification
import com.brivirix.hd3.domain.model.eventbus.SyncError
import com.brivirix.hd3.domain.repository.MailboxRepository
import com.brivirix.hd3.domain.repository.MessageRepository

/**
 * Publishes each change as its [EventNotification] on the app's event bus. Changes given by id
 * alone are completed from the mailbox and message repositories.
 */
class AppChangeNotifierImpl(
    private val mailboxRepository: () -> MailboxRepository,
    private val messageRepository: () -> MessageRepository
) : AppChangeNotifier {

    private fun publish(event: Any) = GlobalBroker.publish(event)

    override fun notifyMailboxChange(mailbox: MailboxEntity) =
        publish(EventNotification.FolderChange(mailbox.accountKey, mailbox.id, MailboxEntity.getKindMailbox(mailbox.type)))

    /**
     * The repository supplier is called here, at use time, so the repository is resolved on each
     * lookup rather than when the notifier is built. An unknown id publishes nothing.
     */
    override fun notifyMailboxChange(mailboxId: Long) {
        mailboxRepository().getMailbox(mailboxId)?.let { notifyMailboxChange(it) }
    }

    /**
     * Unlike the entity overload, this sends no mailbox kind, since only the ids are at hand.
     */
    override fun notifyMailboxChange(accountId: Long, mailboxId: Long) =
        publish(EventNotification.FolderChange(accountId, mailboxId))

    override fun notifyMessageChange(messageId: Long, conversationId: String?) {
        // The caller's conversationId is passed on, not the one stored on the message. A missing
        // message publishes nothing.
        messageRepository().getMessage(messageId)?.let {
            notifyMessageChange(it.accountKey, it.mailboxKey, messageId, conversationId)
        }
    }

    override fun notifyMessageChange(accountId: Long, mailboxId: Long, messageId: Long, conversationId: String?) =
        publish(EventNotification.MessageChange(accountId, mailboxId, messageId, conversationId))

    /**
     * Takes the conversation id from the message itself.
     */
    override fun notifyMessageChange(message: MessageEntity) =
        notifyMessageChange(message.accountKey, message.mailboxKey, message.id, message.conversationId)

    /**
     * Publishes the same FolderListChange as notifyMailboxListChange, so listeners cannot tell the
     * two entry points apart.
     */
    override fun notifyFolderListChange(accountKey: Long) = publish(EventNotification.FolderListChange(accountKey))

    override fun notifyMessageBodyChange(message: MessageEntity) =
        publish(EventNotification.MessageBodyChange(message.accountKey, message.mailboxKey, message.id, message.conversationId))

    override fun notifyAttachmentDownloaded(messageId: Long, attachmentId: Long, contentId: String, resourceUri: String) =
        publish(EventNotification.InlineAttachmentDownloadedChange(messageId, attachmentId, contentId, resourceUri))

    override fun notifyAttachmentsChange(msg: MessageEntity) =
        publish(EventNotification.MessageAttachmentsChange(msg.accountKey, msg.mailboxKey, msg.id))

    override fun notifyFolderManageChange(status: Int, commandId: Long, commandType: FolderManageType) =
        publish(EventNotification.FolderManageChange(status, commandId, commandType))

    override fun notifySignatureChange() = publish(EventNotification.SignatureChange)

    /**
     * The toast text is sent on its own as well as inside the whole state.
     */
    override fun notifyMailToastMessage(toastState: ToastBarState, screenType: ScreenType) =
        publish(EventNotification.ShowToastMessage(toastState.message, screenType, toastState))

    override fun notifyChatItemChange(accountKey: Long, type: ChatNotifyType) =
        publish(EventNotification.ChatItemChange(accountKey, type))

    /**
     * Both chat room methods publish ChatRoomChange; only the focus flag tells a plain change from
     * a focus change.
     */
    override fun notifyChatRoomChange(accountKey: Long, chatRoomId: Long) =
        publish(EventNotification.ChatRoomChange(accountKey, chatRoomId, focus = false))

    override fun notifyChatRoomFocusChange(accountKey: Long, chatRoomId: Long) =
        publish(EventNotification.ChatRoomChange(accountKey, chatRoomId, focus = true))

    override fun notifyServerRuleChange() = publish(EventNotification.ServerRuleChange)

    override fun notifyInboxCategoriesChanged(accountKey: Long) = publish(EventNotification.InboxCategoriesChanged(accountKey))

    /**
     * SyncDone and SyncFailed carry the raw mailbox type, not the kind that FolderChange and
     * SyncNotification use.
     */
    override fun notifySyncDone(mailbox: MailboxEntity) =
        publish(EventNotification.SyncDone(mailbox.accountKey, mailbox.id, mailbox.type))

    override fun notifySyncFailed(mailbox: MailboxEntity, errorCode: Int) =
        publish(EventNotification.SyncFailed(mailbox.accountKey, mailbox.id, mailbox.type, errorCode))

    /**
     * Commands whose mailbox types map to the same kind collapse into one entry. Three commands,
     * two on mailboxes of one kind and one on another kind, give a set of two.
     */
    private fun kinds(commands: List<EasCommandEntity>) =
        commands.map { MailboxEntity.getKindMailbox(it.mailboxType) }.toSet()

    /**
     * Begin and finish build the kind set the same way and differ only in SyncLoading.Start versus
     * Done.
     */
    override fun notifySyncBegin(account: AccountEntity, commands: List<EasCommandEntity>) =
        publish(EventNotification.SyncNotification(account.id, kinds(commands), SyncLoading.Start))

    override fun notifySyncFinished(account: AccountEntity, commands: List<EasCommandEntity>) =
        publish(EventNotification.SyncNotification(account.id, kinds(commands), SyncLoading.Done))

    override fun notifySyncErrors(account: AccountEntity, syncErrors: List<SyncError>) =
        publish(EventNotification.SyncErrorNotification(account.id, syncErrors))

    override fun notifyMailboxListChange(accountId: Long) = publish(EventNotification.FolderListChange(accountId))

    override fun notifyMailboxQuotaChanged() = publish(EventNotification.MailboxUsagesChanged)

    override fun notifyAiExtractionChange() = publish(EventNotification.AiTaskChanged)
}
