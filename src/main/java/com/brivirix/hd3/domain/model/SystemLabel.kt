/*
 * Maps each label id string to a numeric mailbox type and a system flag, and offers static
 * predicates that decide, for one id, whether it is a predefined or category label and whether it
 * is shown or allowed in notifications, detail views, lists, settings, move lists, category
 * dialogs, upsync and removal. Every predicate compares the id by exact, case-sensitive equality
 * with the entries' value strings, except findInboxCategory, which ignores case. Null handling
 * differs: most show or allow predicates return true for null, while membership tests return
 * false. getMailboxType, fromType and toLabel convert between ids, types and entries.
 */
package com.brivirix.hd3.domain.model

import android.text.TextUtils
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.consts.MailboxType
import kotlin.jvm.JvmStatic
import kotlin.text.equals

/**
 * value is the id string every predicate matches syncId against; mailboxType is what
 * getMailboxType returns; isSystem is false only for the six CATEGORY_ entries.
 */
enum class SystemLabel(
    val value: String,
    val mailboxType: Int,
    val isSystem: Boolean
) {
    Important("IMPORTANT",20, true),
    Forums("CATEGORY_FORUMS", 25, false),
    Updates("CATEGORY_UPDATES", 24, false),
    Personal("CATEGORY_PERSONAL", 28, false),
    Promotions("CATEGORY_PROMOTIONS", 23, false),
    Social("CATEGORY_SOCIAL", 22, false),
    Primary("CATEGORY_PRIMARY", 21, false),
    Unread("UNREAD", 10, true),
    Starred("STARRED", 9, true),
    /**
     * Chat's type -1 equals what getMailboxType returns for an unknown id, so that result alone
     * cannot tell Chat from no match.
     */
    Chat("CHAT", -1, true),
    Draft("DRAFT", 3, true),
    Trash("TRASH", 6, true),
    Inbox("INBOX", 0, true),
    Junk("SPAM", 7, true),
    Sent("SENT", 5, true),
    /**
     * Archive's value is the same literal that several methods compare against directly, so isAll
     * and those literal checks also match Archive.
     */
    Archive("____ALL_MAIL____", 13, true),
    Outbox("Outbox", 4, true),
    SystemContactGroup("SystemContactGroup", 66, true),
    UserContactGroup("UserContactGroup", 80, true);

    companion object {
        /**
         * Chat and Inbox are absent here, so they are the only ids that pass
         * isNotificationSystemLabel but fail this check.
         */
        @JvmStatic
        fun isExceptNotificationSystemLabel(syncId: String?): Boolean {
            // All Mail, DRAFT, Trash, Junk mail, Sent, Outbox
            return "____ALL_MAIL____" == syncId
                    || Draft.value == syncId
                    || Trash.value == syncId
                    || Junk.value == syncId
                    || Sent.value == syncId
                    || Archive.value == syncId
                    || Outbox.value == syncId
        }

        @JvmStatic
        fun isNotificationSystemLabel(syncId: String?): Boolean {
            // Chat, DRAFT, Trash, Inbox, Junk mail, Sent, All Mail, Outbox
            return Chat.value == syncId
                    || Draft.value == syncId
                    || Trash.value == syncId
                    || Inbox.value == syncId
                    || Junk.value == syncId
                    || Sent.value == syncId
                    || Archive.value == syncId
                    || Outbox.value == syncId
        }

        @JvmStatic
        fun isPredefineLabel(syncId: String?): Boolean {
            if (syncId == null) return false

            // Besides the listed ids, the five CATEGORY_ ids accepted by isInboxCategory count
            // too; CATEGORY_PRIMARY and UserContactGroup return false.
            return ((Important.value == syncId)
                    || Chat.value == syncId
                    || Draft.value == syncId
                    || Trash.value == syncId
                    || Inbox.value == syncId
                    || Junk.value == syncId
                    || Sent.value == syncId
                    || Starred.value == syncId
                    || Unread.value == syncId
                    || Archive.value == syncId
                    || Outbox.value == syncId
                    || SystemContactGroup.value == syncId
                    || isInboxCategory(syncId))
        }

        @JvmStatic
        fun isAll(syncId: String?): Boolean {
            return "____ALL_MAIL____" == syncId
        }

        @JvmStatic
        fun isUserContact(syncId: String?): Boolean {
            return UserContactGroup.value == syncId
        }

        @JvmStatic
        fun isShowLabelInDetail(syncId: String?): Boolean {
            if (syncId == null) return true

            return ("____ALL_MAIL____" != syncId
                    && Starred.value != syncId
                    && Important.value != syncId
                    && Sent.value != syncId
                    && Trash.value != syncId
                    && Junk.value != syncId
                    && Outbox.value != syncId
                    && Draft.value != syncId
                    && SystemContactGroup.value != syncId
                    && Unread.value != syncId)
        }

        /**
         * TextUtils.equals treats two nulls as equal, but no entry has a null value, so a null or
         * unknown id falls through to -1.
         */
        @JvmStatic
        fun getMailboxType(syncId: String?): Int =
            SystemLabel.values().firstOrNull { TextUtils.equals(it.value, syncId) }?.mailboxType ?: -1

        @JvmStatic
        fun isInbox(syncId: String?): Boolean {
            return Inbox.value == syncId
        }

        @JvmStatic
        fun isPersonalCategory(syncId: String?): Boolean {
            return Personal.value == syncId
        }

        @JvmStatic
        fun toLabel(syncId: String?): SystemLabel? {
            if (syncId == null) {
                return null
            }

            // A non-null id that matches no entry exactly, including one differing only in case,
            // also yields null.
            return SystemLabel.values().firstOrNull { it.value == syncId }
        }

        @JvmStatic
        fun isInboxCategory(syncId: String?): Boolean {
            // CATEGORY_PRIMARY is not treated as an inbox category here.
            if (syncId == null) return false

            return (Social.value == syncId
                    || Forums.value == syncId
                    || Updates.value == syncId
                    || Personal.value == syncId
                    || Promotions.value == syncId)
        }

        @JvmStatic
        fun isAllowUpsync(syncId: String?): Boolean {
            // Only All Mail, the two contact groups, Outbox, Draft and Sent are refused, so TRASH
            // or STARRED returns true.
            if (syncId == null) return true
            return "____ALL_MAIL____" != syncId
                    && SystemContactGroup.value != syncId
                    && UserContactGroup.value != syncId
                    && Outbox.value != syncId
                    && Draft.value != syncId
                    && Sent.value != syncId
        }

        @JvmStatic
        fun isAllowSystemLabelInList(syncId: String?): Boolean {
            // isShowLabelInList uses this as the set of system ids that may still appear when
            // showSystemCategory is true.
            return Sent.value == syncId
                    || Inbox.value == syncId
                    || Draft.value == syncId
                    || Trash.value == syncId
                    || Outbox.value == syncId
        }

        @JvmStatic
        fun isShowLabelInList(
            syncId: String?,
            allowSyncId: String?,
            type: Int,
            showSystemCategory: Boolean
        ): Boolean {
            if (syncId == null) return true

            // Ids in this set never reach the later branches: of them only SENT, INBOX and DRAFT
            // can return true, and only when showSystemCategory is true; All Mail, UNREAD,
            // STARRED, IMPORTANT and SystemContactGroup always return false.
            val hidden = "____ALL_MAIL____" == syncId
                    || Unread.value == syncId
                    || Starred.value == syncId
                    || Important.value == syncId
                    || Sent.value == syncId
                    || Inbox.value == syncId
                    || Draft.value == syncId
                    || SystemContactGroup.value == syncId

            if (hidden) {
                return showSystemCategory && isAllowSystemLabelInList(syncId)
            }

            if (MailboxType.isInboxCategory(type)) {
                if (Inbox.value == syncId) {
                    return false
                }
            }

            // With DRAFT, INBOX and STARRED already returned above, this decides TRASH, OUTBOX and
            // SPAM: TRASH and OUTBOX show when showSystemCategory is true; otherwise they, like
            // SPAM, show only when allowSyncId is non-null and differs, so TRASH with a null
            // allowSyncId gives false.
            val hasSystemLabel = Draft.value == syncId
                    || Inbox.value == syncId
                    || Starred.value == syncId
                    || Trash.value == syncId
                    || Outbox.value == syncId
                    || Junk.value == syncId

            if (hasSystemLabel) {
                if (showSystemCategory && isAllowSystemLabelInList(syncId)) {
                    return true
                }

                return if (allowSyncId == null) {
                    false
                } else {
                    allowSyncId != syncId
                }
            } else {
                // Any other id is shown unless it equals allowSyncId, and a null allowSyncId shows
                // it, the opposite of the system-label branch above.
                if (allowSyncId == null) return true
                return allowSyncId != syncId
            }
        }

        fun isShowLabelInSetting(syncId: String?): Boolean {
            if (syncId == null) return true
            return "____ALL_MAIL____" != syncId
                    && Starred.value != syncId
                    && Outbox.value != syncId
                    && Important.value != syncId
                    && Unread.value != syncId
                    && SystemContactGroup.value != syncId
        }

        @JvmStatic
        fun isShowLabelInMoveList(syncId: String?, type: Int): Boolean {
            if (syncId == null) return true

            val existSyncId = when (type) {
                5 -> Trash.value
                6 -> Junk.value
                else -> null
            }

            // Only INBOX, CHAT, the category ids, UserContactGroup and ids outside the enum pass.
            return "____ALL_MAIL____" != syncId
                    && SystemContactGroup.value != syncId
                    && Draft.value != syncId
                    && Sent.value != syncId
                    && Starred.value != syncId
                    && Trash.value != syncId
                    && Junk.value != syncId
                    && Outbox.value != syncId
                    && Important.value != syncId
                    && Unread.value != syncId && (existSyncId == null || existSyncId != syncId)
        }

        @JvmStatic
        fun isTrashOrJunk(syncId: String?): Boolean {
            return Junk.value == syncId
                    || Trash.value == syncId
        }

        @JvmStatic
        fun isDraftOrOutbox(syncId: String?): Boolean {
            return Draft.value == syncId
                    || Outbox.value == syncId
        }

        @JvmStatic
        fun isShowLabelInCategoryDialog(syncId: String?): Boolean {
            if (syncId == null) return true

            if (SystemContactGroup.value == syncId) {
                return false
            }

            // Unlike the move list, INBOX is excluded here, so CHAT, the category ids,
            // UserContactGroup and ids outside the enum are what pass.
            return "____ALL_MAIL____" != syncId
                    && Draft.value != syncId
                    && Inbox.value != syncId
                    && Sent.value != syncId
                    && Starred.value != syncId
                    && Trash.value != syncId
                    && Junk.value != syncId
                    && Outbox.value != syncId
                    && Important.value != syncId
                    && Unread.value != syncId
        }

        @JvmStatic
        fun canRemovableLabel(labelId: String?): Boolean {
            if (labelId == null) return true
            // Only All Mail, DRAFT and SENT are refused; null and every other id, INBOX included,
            // return true.
            return "____ALL_MAIL____" != labelId
                    && Draft.value != labelId
                    && Sent.value != labelId
        }

        @JvmStatic
        fun fromType(mailboxType: Int): SystemLabel {
            // Only 21 to 25 map back to an entry; Personal's 28, INBOX's 0 and every other number
            // reach the throw.
            return when (mailboxType) {
                21 -> Primary
                22 -> Social
                23 -> Promotions
                24 -> Updates
                25 -> Forums
                else -> throw NPDebug.shouldNotBeHere()
            }
        }

        @JvmStatic
        fun findInboxCategory(labelIds: List<String>): Int {
            var hasInbox = false
            // These codes (Personal 1, Social 2, Promotions 3, Updates 4, Forums 5) differ from
            // the entries' mailboxType values; 0 means none.
            var inboxLabelType = 0

            // Matching ignores case, and each later category label overwrites the code, so the
            // last one wins: ["inbox", "CATEGORY_SOCIAL", "CATEGORY_FORUMS"] gives 5.
            labelIds.forEach { label ->
                if (Inbox.value.equals(label, true)) {
                    hasInbox = true
                }
                if (Forums.value.equals(label, true)) {
                    inboxLabelType = 5
                }
                if (Updates.value.equals(label, true)) {
                    inboxLabelType = 4
                }
                if (Personal.value.equals(label, true)) {
                    inboxLabelType = 1
                }
                if (Promotions.value.equals(label, true)) {
                    inboxLabelType = 3
                }
                if (Social.value.equals(label, true)) {
                    inboxLabelType = 2
                }
            }

            // Without an INBOX label any category found is discarded and 0 is returned;
            // CATEGORY_PRIMARY never sets a code.
            return if (hasInbox) {
                inboxLabelType
            } else {
                0
            }
        }
    }
}
