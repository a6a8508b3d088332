/*
 * Describes a Google folder for the folder sync and maps its kind to a local mailbox type.
 * getFolderType turns a GmailType into a MailboxType code, using the label id for system labels.
 * findInboxCategory reuses SystemLabel's category rule for a single label. color, changeType and
 * extraGSuite stay writable, while the other properties are fixed at construction.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.entity.consts.MailboxType

/**
 * One folder of a Google account as the folder sync sees it, with the change it brings (create,
 * update, delete). Compared by identity.
 */
class GmailFolder(
    val id: String,
    val parentId: String?,
    val shortName: String?,
    val name: String,
    val type: GmailType,
    var color: Int?,
    val labelListVisibility: LabelListVisibility,
    val messageListVisibility: MessageListVisibility,
    var changeType: ChangeType?,
    var extraGSuite: NxExtraGSuite?
) {
    companion object {
        /**
         * The mailbox type a folder of this kind and id is stored as. A system label takes its
         * SystemLabel's type; one that SystemLabel does not know (or CHAT) is plain mail.
         */
        @JvmStatic
        fun getFolderType(type: GmailType, id: String?): Int {
            return when (type) {
                // A negative result from SystemLabel.getMailboxType means the label is unknown;
                // takeIf turns it into null, so the elvis falls back to plain mail.
                GmailType.MailSystem -> SystemLabel.getMailboxType(id).takeIf { it >= 0 } ?: MailboxType.TYPE_MAIL
                GmailType.MailUser -> MailboxType.TYPE_MAIL
                GmailType.AllMail -> MailboxType.TYPE_GMAIL_ALL_MAIL
                GmailType.Calendar -> MailboxType.TYPE_CALENDAR
                GmailType.UserCalendar -> MailboxType.TYPE_USER_CALENDAR
                GmailType.Contacts -> MailboxType.TYPE_CONTACTS
                GmailType.OtherContacts -> MailboxType.TYPE_USER_CONTACTS
                GmailType.Tasks -> MailboxType.TYPE_TASKS
                GmailType.UserTasks -> MailboxType.TYPE_USER_TASKS
                GmailType.Notes -> MailboxType.TYPE_NOTES
            }
        }

        /**
         * The inbox category code of a label (Personal 1, Social 2, Promotions 3, Updates 4,
         * Forums 5), 0 for any other label: the code SystemLabel.findInboxCategory gives a
         * message in the inbox with that label.
         */
        @JvmStatic
        fun findInboxCategory(labelId: String?): Int {
            if (labelId == null) return 0
            // Pairing the label with the Inbox id lets one label go through the same rule as a
            // message's label list; a null id skips the lookup and gives 0.
            return SystemLabel.findInboxCategory(listOf(SystemLabel.Inbox.value, labelId))
        }
    }
}
