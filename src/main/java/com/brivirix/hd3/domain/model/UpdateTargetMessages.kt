/*
 * Bundles message and mailbox entity lists with an account key and a canSync flag.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity

data class UpdateTargetMessages(
    val messages :List<MessageEntity>,
    val mailboxes: List<MailboxEntity>,
    val accountKey: Long,
    val canSync: Boolean
)
