/*
 * Extends AppMessageChangeNotifier with change notifications for message bodies, attachments,
 * folder management, signatures, toasts, chat, sync progress, folder lists, mailbox quota and AI
 * extraction. Every method returns Unit and none suspends. Callers can therefore fire them from
 * any code path without awaiting a result. Callers pass either whole entities or the account and
 * item keys they hold.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.EasCommandEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.model.AppPane
import com.brivirix.hd3.domain.model.FolderManageType
import com.brivirix.hd3.domain.model.ScreenType
import com.brivirix.hd3.domain.model.ToastBarState
import com.brivirix.hd3.domain.model.eventbus.ChatNotifyType
import com.brivirix.hd3.domain.model.eventbus.SyncError

// Mail 데이터 변경.
interface AppChangeNotifier : AppMessageChangeNotifier {
    fun notifyMessageBodyChange(message: MessageEntity)
    /**
     * The content id and resource URI come with the two ids, so a listener gets the attachment's
     * location directly instead of looking it up.
     */
    fun notifyAttachmentDownloaded(messageId: Long, attachmentId: Long, contentId: String, resourceUri: String)
    fun notifyAttachmentsChange(msg: MessageEntity)
    /**
     * status is a raw Int; commandId and commandType together identify the folder command whose
     * state changed.
     */
    fun notifyFolderManageChange(status: Int, commandId: Long, commandType: FolderManageType)
    fun notifySignatureChange()

    /**
     * screenType defaults to the mail pane, so mail screens can omit it.
     */
    fun notifyMailToastMessage(toastState: ToastBarState, screenType: ScreenType = ScreenType(AppPane.MailPane))

    // 채팅 데이터 변경.
    fun notifyChatItemChange(accountKey: Long, type: ChatNotifyType)
    fun notifyChatRoomChange(accountKey: Long, chatRoomId: Long)
    fun notifyChatRoomFocusChange(accountKey: Long, chatRoomId: Long)

    // Sync 관련 상태 변경.
    fun notifyServerRuleChange()
    fun notifyInboxCategoriesChanged(accountKey: Long)
    fun notifySyncDone(mailbox: MailboxEntity)
    /**
     * errorCode is a raw Int, carried alongside the mailbox that failed.
     */
    fun notifySyncFailed(mailbox: MailboxEntity, errorCode: Int)
    /**
     * Begin and finish both carry the account and its command list, so a listener can match a
     * finished batch to the one that began.
     */
    fun notifySyncBegin(account: AccountEntity, commands: List<EasCommandEntity>)
    fun notifySyncFinished(account: AccountEntity, commands: List<EasCommandEntity>)
    fun notifySyncErrors(account: AccountEntity, syncErrors: List<SyncError>)

    // 폴더 상태 변경.
    fun notifyMailboxListChange(accountId: Long)

    /** The mailbox quota (usage) of one or more accounts has been read anew. */
    fun notifyMailboxQuotaChanged()

    fun notifyAiExtractionChange()
}
