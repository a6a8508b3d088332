/*
 * Creates and recognises the virtual all-mail folder: createFolder labels a GmailFolder with
 * LABEL_ID, isAllMail matches a mailbox by that server id, and createMailboxId combines the
 * account id with mailbox type 27.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity

import kotlin.jvm.JvmStatic

object GmailAllMailId {
    /**
     * Shared by createFolder and isAllMail, so both must agree.
     */
    const val LABEL_ID = "____ALL_MAIL____"

    @JvmStatic
    fun createFolder(): GmailFolder {
        return GmailFolder(GmailAllMailId.LABEL_ID, null, null, "ALL_MAIL", GmailType.AllMail, null,
            LabelListVisibility.Show, MessageListVisibility.Show, ChangeType.Create, null)
    }

    @JvmStatic
    fun isAllMail(m: MailboxEntity): Boolean {
        return m.serverId == LABEL_ID
    }

    @JvmStatic
    val mailboxType: Int
        get() = 27

    @JvmStatic
    fun createMailboxId(accountId: Long): Long {
        return AccountEntity.getVirtualMailboxId(accountId, mailboxType)
    }
}
