/*
 * Holds messages changed by an IMAP sync, plus an optional highest mod-sequence string.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.utils.mime.mail.Message

data class IMAPSyncResult(
    var changedItems: List<Message>,
    var highestModSeq: String?,
)
