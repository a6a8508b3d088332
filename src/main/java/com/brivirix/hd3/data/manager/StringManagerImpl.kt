/*
 * Turns domain string ids, folder types and sizes into user-visible text through the Android
 * resources and the platform formatters. Folder names rest on folderNameRes, which is keyed by
 * folder type, so entry points given a mailbox type convert it with MailboxType.toFolderType
 * first. A result of 0 means the folder has no built-in name, and the caller's name is used
 * instead. Event dates go through DateUtils, and a proposed time reuses buildEventDate.
 */
package com.brivirix.hd3.data.manager

import android.content.Context
import android.text.format.DateUtils
import android.text.format.Formatter
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.manager.StringManager
import com.brivirix.hd3.domain.manager.StringPluralsId
import com.brivirix.hd3.domain.manager.StringResId
import com.brivirix.hd3.domain.utils.HtmlToTextConverter
import so.rework.app.desktop.R

/** The app's texts, from its Android string resources. */
class StringManagerImpl(private val context: Context) : StringManager {

    /**
     * The when has no else, so a new StringResId entry fails to compile until it is mapped here.
     */
    private fun resId(stringId: StringResId): Int = when (stringId) {
        StringResId.ExpireDate -> R.string.expire_date
        StringResId.VisitLimit -> R.string.visit_limit
        StringResId.NoLimit -> R.string.no_limit
        StringResId.UnLimited -> R.string.unlimited
        StringResId.DefaultSignatureTitle -> R.string.default_signature_title
        StringResId.MeetingAccept -> R.string.meeting_accept
        StringResId.MeetingDecline -> R.string.meeting_decline
        StringResId.MeetingTentative -> R.string.meeting_tentative
        StringResId.MeetingCanceled -> R.string.meeting_canceled
        StringResId.ExceptionCancel -> R.string.exception_cancel
        StringResId.ExceptionUpdate -> R.string.exception_update
        StringResId.ShortAlternativeToEncryptedMessage -> R.string.short_alternative_to_encrypted_message
        StringResId.UnsupportFocusedInbox -> R.string.unsupport_focused_inbox
        StringResId.ChangeFocusedInbox -> R.string.change_focused_inbox
        StringResId.FocusedInboxOptionTitle -> R.string.focused_inbox_option_title
        StringResId.UnsupportPriorityInbox -> R.string.unsupport_priority_inbox
        StringResId.ChangePriorityInbox -> R.string.change_priority_inbox
        StringResId.AccountSettingsPriorityInbox -> R.string.account_settings_priority_inbox
        StringResId.Unknown -> R.string.unknown
        StringResId.DraftViewAttachmentBackgroundLoad -> R.string.draft_view_attachment_background_load
        StringResId.ForwardViewAttachmentBackgroundLoad -> R.string.forward_view_attachment_background_load
        StringResId.ReplyViewAttachmentBackgroundLoad -> R.string.reply_view_attachment_background_load
        StringResId.MessageHasBeenSent -> R.string.message_has_been_sent
        StringResId.SignatureName -> R.string.signature_name
        StringResId.Ok -> R.string.ok
        StringResId.Move -> R.string.move
        StringResId.Organizer -> R.string.organizer
        StringResId.FormattedIncludeRequiredAttendee -> R.string.formatted_include_required_attendee
        StringResId.FormattedIncludeOptionalAttendee -> R.string.formatted_include_optional_attendee
        StringResId.FormattedIncludeResourceAttendee -> R.string.formatted_include_resource_attendee
        StringResId.FormattedIncludeUnclassifiedAttendee -> R.string.formatted_include_unclassified_attendee
        StringResId.AdvancedSearchSubject -> R.string.advanced_search_subject
        StringResId.AdvancedSearchFrom -> R.string.advanced_search_from
        StringResId.AdvancedSearchTo -> R.string.advanced_search_to
        StringResId.AdvancedSearchKeyword -> R.string.advanced_search_keyword
        StringResId.AdvancedSearchAddress -> R.string.advanced_search_address
        StringResId.AllDay -> R.string.all_day
        StringResId.ImportedMessages -> R.string.imported_messages
    }

    /** The name of a well-known folder, by the folder type that MailboxType.toFolderType gives; 0 if it has none. */
    private fun folderNameRes(folderType: Int): Int = when (folderType) {
        1 -> R.string.folder_inbox
        2 -> R.string.folder_drafts
        3 -> R.string.folder_outbox
        4 -> R.string.folder_sent
        5 -> R.string.folder_trash
        6 -> R.string.folder_junk
        7 -> R.string.folder_starred
        // Two folder types share the All mail name.
        8, 27 -> R.string.folder_all_mail
        9 -> R.string.folder_unread
        10 -> R.string.folder_search
        11 -> R.string.folder_vip
        16 -> R.string.folder_archive
        17 -> R.string.folder_primary
        18 -> R.string.folder_social
        19 -> R.string.folder_promotions
        20 -> R.string.folder_updates
        21 -> R.string.folder_forums
        24 -> R.string.folder_calendar
        26 -> R.string.folder_attachment
        28 -> R.string.folder_important
        50 -> R.string.folder_focused
        else -> 0
    }

    /**
     * Returns without suspending, since getString is an ordinary call.
     */
    override suspend fun getStringAsync(stringId: StringResId): String? = getString(stringId)

    /**
     * Applies the same rule as getFolderDisplayName after converting the mailbox type.
     */
    override suspend fun getFolderDisplayNameByMailboxType(mailboxType: Int, inboxType: Int, mailboxName: String): String =
        getFolderDisplayName(MailboxType.toFolderType(mailboxType), inboxType, mailboxName)

    override fun getMessageDecodeErrorString(): String = context.getString(R.string.message_decode_error)

    override fun getEncryptedString(): String = context.getString(R.string.encrypted_message)

    /**
     * A well-known folder shows its own name, an inbox split into a category (2 to 5) the
     * category's; any other folder keeps the name it has.
     */
    override suspend fun getFolderDisplayName(folderType: Int, inboxType: Int, mailboxName: String): String {
        // Only an inbox with category 2 to 5 is renamed. Folder type 1 with inbox type 3 takes the
        // name of that category's folder type, while inbox type 1 or 6 stays a plain inbox. Any
        // other folder ignores inboxType.
        val type = if (folderType == 1 && inboxType in 2..5) {
            MailboxType.toFolderType(MailboxType.fromCategoryId(inboxType))
        } else folderType
        val res = folderNameRes(type)
        // For example, folder type 12 has no entry, so the mailbox's own name is returned.
        return if (res == 0) mailboxName else context.getString(res)
    }

    /** The resource name of a well-known folder ("folder_inbox"), else the display name. */
    override fun getFolderNameId(mailboxType: Int, displayName: String): String {
        // There is no category step here, so a category-split inbox still gives the inbox's entry
        // name.
        val res = folderNameRes(MailboxType.toFolderType(mailboxType))
        return if (res == 0) displayName else context.resources.getResourceEntryName(res)
    }

    override fun chatMessageToText(html: String): String = HtmlToTextConverter.convertHtmlToPlainText(html)

    /**
     * Resolved at call time against the context's current configuration, so it follows the current
     * locale.
     */
    override fun getString(stringId: StringResId): String = context.getString(resId(stringId))

    override fun getQuantityText(stringId: StringPluralsId, size: Int): String = when (stringId) {
        // size both picks the plural form and fills the placeholder, so 1 and 3 can use different
        // wordings.
        StringPluralsId.SharingFilesQuantity -> context.resources.getQuantityString(R.plurals.sharing_files_quantity, size, size)
    }

    /**
     * The units and number format follow the device's locale.
     */
    override fun formatSize(totalSize: Long): String = Formatter.formatFileSize(context, totalSize)

    override fun getEncryptionSnippetString(smimeCertificateInstalled: Boolean): String = context.getString(
        if (smimeCertificateInstalled) R.string.encrypted_snippet_certificate_installed else R.string.encrypted_snippet_no_certificate
    )

    override fun buildEventDate(dtStart: Long, dtEnd: Long, allDay: Boolean, rrule: String?): String {
        // Date and weekday are always shown. All-day events are formatted in UTC with no time,
        // while timed events show their times in the device's zone.
        val flags = DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_WEEKDAY or
            if (allDay) DateUtils.FORMAT_UTC else DateUtils.FORMAT_SHOW_TIME
        val range = DateUtils.formatDateRange(context, dtStart, dtEnd, flags)
        // A null or empty rule gives the range alone. Otherwise the raw rule text goes into the
        // event_repeats pattern after the range.
        return if (rrule.isNullOrEmpty()) range else context.getString(R.string.event_repeats, range, rrule)
    }

    override fun proposeEventDate(senderName: String, dtStart: Long, dtEnd: Long): String =
        context.getString(R.string.propose_new_time, senderName, buildEventDate(dtStart, dtEnd, false, null))
}
