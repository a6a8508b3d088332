/*
 * Describes a mailbox folder by id, name and type code. The factory builds it from a mailbox, and
 * two checks classify type codes differently for IMAP and other accounts.
 */
package com.brivirix.hd3.domain.model.virtual

import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.manager.StringManager

data class SystemFolder(
    val id: Long,
    val displayName: String?,
    val type: Int
) {

    /**
     * Checks the argument, not the type property: 1, 7 and 13 always pass, while 5 and 6 pass only
     * for IMAP.
     */
    fun isAvailableMailboxType(type: Int, imapAccount: Boolean): Boolean {
        return when (type) {
            1, 7, 13 -> true
            else -> {
                if (imapAccount) {
                    type == 5 || type == 6
                } else {
                    false
                }
            }
        }
    }

    fun isSystemMailboxType(type: Int, imapAccount: Boolean): Boolean {
        if (imapAccount) {
            if (type == 0 ||
                type == 3 ||
                type == 4
            ) {
                return true
            }
        } else {
            if (type == 0 ||
                type == 3 ||
                type == 4 ||
                type == 5 ||
                type == 6
            ) {
                return true
            }
        }

        // Codes 64 and up count as system for both account kinds.
        if (type >= 64) {
            return true
        }

        return false
    }

    companion object {
        suspend fun create(stringManager: StringManager, mailbox: MailboxEntity?, type: Int): SystemFolder {
            val folderType = MailboxType.toFolderType(type)
            val displayName = stringManager.getFolderDisplayName(folderType, 0, mailbox?.displayName ?: "")
            // The name is looked up even without a mailbox, but in that case id -1 and a null name
            // are used.
            return if (mailbox == null) {
                SystemFolder(-1, null, type)
            } else {
                SystemFolder(mailbox.id, displayName, type)
            }
        }
    }
}
