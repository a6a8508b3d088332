/*
 * Models a mail folder as a data record and works out its role from the integer type code, its
 * Gmail handling from a bit in flags2, and combined-account membership from id and accountId. The
 * role flags are set once when an instance is built. name, senderDisplayFormat and the rule
 * methods read the fields on every call. The companion builds two kinds of folder: a root folder
 * with id -1, and virtual folders whose id comes from VirtualMailbox and whose display name comes
 * from StringManager, which must be awaited inside a coroutine.
 */
package com.brivirix.hd3.domain.model.virtual

import android.net.Uri
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.manager.StringManager
import com.brivirix.hd3.domain.model.DisplayRecipientViewOption
import com.brivirix.hd3.domain.model.FocusedServiceType
import com.brivirix.hd3.domain.model.NxFolderPermission
import com.brivirix.hd3.domain.model.VirtualMailbox

data class Folder(
    override val id: Long = 0,
    val serverId: String? = null,
    val fullDisplayName: String? = null,
    private val shortDisplayName: String? = null,
    val capabilities: Int = 0,
    val hasChildren: Boolean = false,
    val syncWindow: Int = 0,
    val unseenCount: Int = 0,
    val unreadCount: Int = 0,
    val totalCount: Int = 0,
    val syncStatus: Int = 0,
    val lastSyncResult: Int = 0,
    override val type: Int = 0, // UiFolderType
    val iconResId: Int = 0,
    val notificationIconResId: Int = 0,
    val bgColor: String? = null,
    val fgColor: String? = null,
    val bgColorInt: Int = 0,
    val fgColorInt: Int = 0,
    val hierarchicalDesc: String? = null,
    val parent: Long = -1L,
    val lastMessageTimestamp: Long = 0L,
    val favorites: Int = 0,
    val selectedFavorites: Int = 0,
    val selectedFavoriteParentId: Long = 0,
    val syncable: Boolean = false,
    val isSyncableDrafts: Boolean = false,
    val expended: Boolean = false,
    val limitQuery: Boolean = false,
    val accountId: Long = 0L,
    val favoriteOrder: Int = 0,
    val viewOption: DisplayRecipientViewOption? = DisplayRecipientViewOption.Sender,
    val iconRealId: Int = 0,
    val sharedFlags: Int = 0,
    val flags2: Int = 0,
    val inboxCategory: Int = 0,
    var associatedId: Long = 0,
    val permission: NxFolderPermission? = null,
    val ewsInfoJson: String? = null,
    var color: Int = 0,
    val decodePersistentId: String? = null,
    val cache: Boolean = false,
) : NavigationFolder {

    var isVip: Boolean = false
        private set

    // The role flags below are plain properties set during construction from type, so copy with a
    // new type recomputes them, but they never change on an existing instance.
    val isGmailAllFolder: Boolean = isType(27)

    val isGmailSystemFolder: Boolean = isType(27) || isType(29)

    val isSystemFolder: Boolean = when (type) {
        1,
        2,
        3,
        4,
        5,
        6,
        7,
        9,
        16,
        17,
        18,
        19,
        20,
        21,
        28 -> true
        else -> false
    }

    val isOutbox: Boolean = isType(3)

    val isScheduleSend: Boolean = isType(52)

    val isSpamSniper: Boolean = isType(53)

    val isTrash: Boolean = isType(5)

    val isSpam: Boolean = isType(6)

    val isDraft: Boolean = isType(2)

    val isSent: Boolean = isType(4)

    val isImportant: Boolean = isType(28)

    val isSearch: Boolean = isType(10) || isType(51)

    val isUnread: Boolean = isType(9)

    val isStarred: Boolean = isType(7)

    val isAiInbox: Boolean = isType(54)

    // Drafts, outbox, type 4 (the same code isSent tests) and scheduled-send folders show
    // recipients; every other type, including the default 0, shows the sender list.
    val senderDisplayFormat: SenderDisplayFormat
        get() = when {
            isDraft || isOutbox || isType(4) || isType(52) -> SenderDisplayFormat.Recipients
            else -> SenderDisplayFormat.SenderList
        }

    // Only folders that pass isGmail use shortDisplayName, and they fall back to fullDisplayName
    // when it is null or blank; for example, short " " with full "Inbox" yields "Inbox". All other
    // folders return fullDisplayName, which may be null.
    override val name: String?
        get() = when {
            isGmail() -> {
                if (shortDisplayName.isNullOrBlank()) {
                    fullDisplayName
                } else {
                    shortDisplayName
                }
            }
            else -> fullDisplayName
        }

    /**
     * focused 계정이여야 하고, 계정에서 사용하기로 설정한 서비스여야 한다.
     */
    fun isUseGraphFocused(account: AccountEntity): Boolean {
        // Graph focus needs an inbox-like folder (type 1 or 17) and an account whose service is
        // not Unsupport, and then needs the service to be exactly Graph.
        if (!canFocusInbox(account)) {
            return false
        }

        return account.focusedServiceType == FocusedServiceType.Graph
    }

    fun isInbox(): Boolean {
        return isType(1)
    }

    // Compares for equality, not bit overlap, despite the parameter name, so each folder matches
    // exactly one type code.
    fun isType(typeMask: Int, folderType: Int): Boolean {
        return typeMask == folderType
    }

    fun isType(folderType: Int): Boolean {
        return isType(type, folderType)
    }

    private fun canFocusInbox(account: AccountEntity): Boolean {
        if (!isInbox() && type != 17) {
            return false
        }

        if (account.focusedServiceType == FocusedServiceType.Unsupport) {
            return false
        }

        return true
    }

    fun isGmail(): Boolean {
        // Gmail account flag in flags2
        val gmailMask = 0x200
        // Infix and binds tighter than !=, so this tests whether bit 0x200 is set; for example,
        // flags2 = 0x201 gives true and 0x1FF gives false.
        return flags2 and gmailMask != 0
    }

    fun isProviderFolder(): Boolean {
        // Any nonzero type counts, so a folder left at the default type 0, such as rootFolder, is
        // not a provider folder.
        return !isType(0)
    }


    /**
     * Not available to drop in these folders
     * - Draft
     * - Outbox
     * - Unread
     * - Starred
     * - Search
     * - Schedule Send
     * - Spam Sniper
     * - AI Inbox
     * For Gmail folders or messages also:
     * - All Mail
     * - Important
     * - Sent Mail
     */
    fun isCanDropable(isGmailMessage: Boolean): Boolean {
        // These types reject the drop whatever the message kind.
        if (isDraft ||
            isOutbox ||
            isUnread ||
            isStarred || isSearch || isScheduleSend || isSpamSniper || isAiInbox) {
            return false
        }

        // A non-Gmail folder receiving a non-Gmail message accepts it if it passed the check
        // above.
        if (!isGmail() && !isGmailMessage) {
            return true
        }

        // When either the folder or the message is Gmail, types 27, 28 and 4 are also refused.
        return !(isGmailAllFolder || isImportant || isSent)
    }

    // Types 7, 9 and 27 also match isStarred, isUnread and isGmailAllFolder, so those folders
    // count as virtual and canImportMessages rejects them.
    fun isVirtualFolder(): Boolean {
        return when (type) {
            7,
            8,
            9,
            11,
            27,
            54 -> true
            else -> false
        }
    }

    fun createUriCompatibly(): Uri {
        // Only id is encoded, so two folders with equal id produce the same Uri whatever their
        // accountId.
        return Uri.parse("content://folders/$id")
    }

    fun isInboxCategory(): Boolean {
        return when (type) {
            17,
            18,
            19,
            20,
            21 -> true
            else -> false
        }
    }

    fun isRoot(): Boolean {
        return id == -1L
    }

    fun canImportMessages(): Boolean {
        // Import is blocked for virtual folders, combined-account folders, outbox and drafts;
        // other system folders such as trash still allow it.
        return !isVirtualFolder() && !isCombinedAccount() && !isOutbox && !isDraft
    }

    fun isCombinedAccount(): Boolean {
        // True when either the folder id or the account id is recognised by VirtualMailbox as
        // combined.
        return VirtualMailbox.isCombinedMailbox(id)
                || VirtualMailbox.isCombinedAccountId(accountId)
    }

    fun isFavoriteKnownFolder(): Boolean {
        return when (type) {
            1,
            2,
            4,
            5,
            7,
            9,
            54 -> true
            else -> false
        }
    }

    companion object {
        /**
         * 512 equals the 0x200 mask that isGmail tests, so the root reports Gmail exactly when
         * isGmail is passed; its id of -1 is what isRoot checks.
         */
        fun rootFolder(isGmail: Boolean): Folder {
            return Folder(
                id = -1L,
                fullDisplayName = "",
                flags2 = if (isGmail) 512 else 0)
        }

        suspend fun createVirtualFolder(
            stringManager: StringManager,
            accountId: Long,
            type: Int,
            unreadCount: Int,
            totalCount: Int,
            isGmail: Boolean
        ): Folder {
            // The incoming type is a mailbox type and is converted to the folder type stored on
            // the Folder; the same display name fills both name fields, so name returns it with or
            // without the Gmail bit.
            val uiFolderType = MailboxType.toFolderType(type)
            val displayName = stringManager.getFolderDisplayName(uiFolderType, 0, "")
            // Inbox-category mailboxes get the Gmail bit even on non-Gmail accounts, so the Gmail
            // name and drop rules apply to them.
            val flags2 = if (isGmail || MailboxType.isInboxCategory(type)) {
                512
            } else {
                0
            }
            // The id is derived from accountId and the raw mailbox type, not from the converted
            // folder type.
            val folderId = VirtualMailbox.getVirtualMailboxId(accountId, type)

            return Folder(
                id = folderId,
                fullDisplayName = displayName,
                shortDisplayName = displayName,
                unreadCount = unreadCount,
                totalCount = totalCount,
                type = uiFolderType,
                accountId = accountId,
                flags2 = flags2
            )
        }
    }
}
