/*
 * Defines the notifications that tell listeners about changes to mail folders, messages, sync
 * state, accounts, attachments, contacts, calendar events, chat, cloud storage, AI settings and
 * similar data. Each one is a data class, a data object or an enum nested inside
 * EventNotification, so a consumer can branch on the type and read its fields. Most nested types
 * declare EventNotification as their supertype. Those that do not are only grouped under its name
 * and are not among the cases that a when-expression over EventNotification has to cover.
 */
package com.brivirix.hd3.domain.model.eventbus

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.AttachmentType
import com.brivirix.hd3.domain.model.FolderManageType
import com.brivirix.hd3.domain.model.InitEmailSyncStatus
import com.brivirix.hd3.domain.model.ReadingPane
import com.brivirix.hd3.domain.model.ScreenType
import com.brivirix.hd3.domain.model.SyncLoading
import com.brivirix.hd3.domain.model.ToastBarState
import com.brivirix.hd3.domain.model.calendar.EventInterface
import com.brivirix.hd3.domain.model.cloudstorage.CloudStorageType
import com.brivirix.hd3.domain.model.officenote.OfficeNoteActionType
import com.brivirix.hd3.domain.model.virtual.Contact
import com.rework.foundation.model.schedulesend.ScheduledEmail

/**
 * Because the interface is sealed, its implementations are fixed at compile time. A
 * when-expression with a branch for every implementing type needs no else branch. Adding a new
 * implementing type makes such exhaustive when-expressions fail to compile until they handle it.
 */
sealed interface EventNotification {
    /**
     * Two instances with the same refreshList are equal, as with every data class here, so any
     * equality-based filtering of events treats them as one event.
     */
    data class ReloadScheduleSendFolder(val refreshList: Boolean): EventNotification

    /**
     * A data object carries no payload: every reference is the same instance, and its toString is
     * its name.
     */
    data object ReloadCurrentFolder: EventNotification

    data object AiAnswerSettingChanged : EventNotification

    data class FolderKindChange(val mailboxKind: Int): EventNotification

    /**
     * mailboxKind defaults to -1 when a caller passes only the account and mailbox ids, so code
     * that reads it must allow for that value.
     */
    data class FolderChange(
        val accountId: Long,
        val mailboxId: Long,
        val mailboxKind: Int = -1
    ): EventNotification

    data object FolderFavoriteUiChange: EventNotification

    /**
     * Has the same fields and the same -1 default as FolderChange, but it is a separate type, so a
     * when-expression branches on it separately.
     */
    data class FolderUiChange(
        val accountId: Long,
        val mailboxId: Long,
        val mailboxKind: Int = -1
    ): EventNotification

    data class CategoryExpandChange(
        val accountId: Long,
        val expand: Boolean
    ): EventNotification

    data class InitSyncProgressEvent(
        val status: InitEmailSyncStatus
    ): EventNotification

    data class InitSyncDoneEvent(
        val account: AccountEntity
    )

    data class FolderListChange(
        val accountId: Long
    ): EventNotification

    data class SyncRangeChange(
        val syncInterval: Int
    ): EventNotification

    data object AppMainTabChange: EventNotification

    data class AccountChange(
        val accountId: Long,
        val eventType: AccountEventType
    ): EventNotification

    data class FullSyncChange(val accountId: Long): EventNotification

    data class FolderAndMessageChange(
        val accountId: Long,
        val mailboxId: Long
    ): EventNotification

    data object UseAiSummaryChange: EventNotification

    /**
     * Only message is required: screenType may be null, and toastBarState is null unless given.
     */
    data class ShowToastMessage(
        val message: String, val screenType: ScreenType?,
        val toastBarState: ToastBarState? = null
    ): EventNotification

    data class ChatItemChange(
        val accountKey: Long,
        val type: ChatNotifyType
    ): EventNotification

    data class ChatRoomChange(
        val accountKey: Long,
        val chatRoomId: Long,
        val focus: Boolean,
    ): EventNotification

    data class SyncDone(
        val accountKey: Long,
        val mailboxKey: Long,
        val mailboxType: Int
    ): EventNotification

    data class SyncFailed(
        val accountKey: Long,
        val mailboxKey: Long,
        val mailboxType: Int,
        val errorCode: Int
    ): EventNotification

    /**
     * mailboxKind is a Set, so one notification can report a single SyncLoading status for several
     * folder kinds of the same account at once.
     */
    data class SyncNotification(
        val accountKey: Long,
        val mailboxKind: Set<Int>,
        val status: SyncLoading
    ): EventNotification

    data class AddAccountData(val accountId: Long): EventNotification

    data class RemoveAccountData(val accountId: Long): EventNotification

    /**
     * conversationId is nullable, so consumers must handle messages sent without one.
     */
    data class MessageChange(
        val accountId: Long,
        val mailboxId: Long,
        val messageId: Long,
        val conversationId: String?,
    ): EventNotification

    data class MessageBodyChange(
        val accountId: Long,
        val mailboxId: Long,
        val messageId: Long,
        val conversationId: String?,
    ): EventNotification

    data class ScheduledEmailChange(val scheduledEmail: ScheduledEmail)

    data class AttachmentListChange(
        val attachmentType: AttachmentType,
        val parentItemId: Long
    )

    data class InlineAttachmentDownloadedChange(
        val messageId: Long,
        val attachmentId: Long,
        val contentId: String,
        val contentUri: String
    )

    data class AttachmentChange(
        val accountId: Long,
        val messageId: Long,
        val attachmentId: Long
    )

    data class SendMailNotify(
        val accountId: Long,
        val mailboxId: Long,
        val messageId: Long
    )

    data class MessageAttachmentsChange(
        val accountId: Long,
        val mailboxId: Long,
        val messageId: Long
    )

    /**
     * status and progress are plain Ints, and nothing in this type limits their range.
     */
    data class AttachmentDownloadStatus(
        val messageKey: Long,
        val attachmentId: Long,
        val attachmentSize: Long,
        val status: Int,
        val progress: Int
    )

    data class SystemEventNotification(val systemEvent: SystemEvent)

    data class SyncErrorNotification(
        val accountKey: Long,
        val syncErrors: List<SyncError>
    )

    data class FolderManageChange(
        val status: Int,
        val commandId: Long,
        val commandType: FolderManageType
    )

    /**
     * Supplies the state field of RefreshContact, naming which kind of contact list change the
     * event reports.
     */
    enum class RefreshState {
        NONE,
        DEFAULT,
        ADD,
        DELETE,
        MULTI_DELETE,
        UPDATE_ITEM,
        EMPTY_TRASH,
        SCROLL_TOP;
    }

    /**
     * Only state is required. RefreshContact(RefreshState.DEFAULT) leaves itemKey, id, updateItem
     * and updateContactId null and currentPosition at -1, so consumers must check for those values
     * before using them.
     */
    data class RefreshContact(
        val state: RefreshState,
        val itemKey: String? = null,
        val id: Long? = null,
        val currentPosition: Int = -1,
        val updateItem: Contact? = null,
        val updateContactId: Long? = null
    ): EventNotification

    data object SignatureChange: EventNotification

    data class LogoutCloudStorage(
        val cloudType: CloudStorageType
    ): EventNotification

    data class SplitModeChange(
        val readingPane: ReadingPane
    ): EventNotification

    // Office Note

    data class OfficeNoteAction(val action: OfficeNoteActionType): EventNotification

    // 서버 규칙을 변경했을때
    data object ServerRuleChange : EventNotification

    // InboxCategories 변경
    data class InboxCategoriesChanged(val accountKey: Long) : EventNotification

    data class ResyncEvent(
        val accountKey: Long,
    )

    // Calendar Event
    data class RefreshEvent(
        val id: Long = -1,
        val originalId: Long = -1,
        val isException: Boolean = false,
        val hasDeleted: Boolean = false,
        val updateEvent: EventInterface? = null,
        val onlineEvent: Boolean = false
    ) : EventNotification

    /**
     * @param sync on/off
     */
    data class UpdateSyncAutomatically(
        val accountId: Long,
        val authority: String,
        val sync: Boolean
    )

    /**
     * Has no fields, so every request compares equal to every other one.
     */
    data object RequestContactSync : EventNotification

    data object RefreshCalendarSettings : EventNotification
    data object RefreshCalendarVisible : EventNotification

    data object CalendarAlertChanged : EventNotification

    data object AiTaskChanged : EventNotification

    data object MailboxUsagesChanged : EventNotification

    /**
     * value carries the new setting, so listeners need no further lookup to apply it.
     */
    data class ShowAiExtractionChanged(val value: Boolean) : EventNotification
}
