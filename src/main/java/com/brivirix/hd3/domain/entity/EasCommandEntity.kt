/*
 * Describes a queued command by account, mailbox, type, sync timing and retry counts, with generic
 * arguments arg1 to arg3 whose meaning depends on command.
 */
package com.brivirix.hd3.domain.entity

import com.brivirix.hd3.domain.model.EasCommandType

interface EasCommandEntity {

    var id: Long

    var accountId: Long

    var mailboxId: Long

    var mailboxType: Int

    var lastSyncTime: Long

    var syncMark: Boolean

    var arg1: Long

    /**
     * Read-only alias of arg1, so writing arg1 also changes messageId.
     */
    val messageId: Long
        get() = arg1

    var arg2: String?

    var arg3: String?

    var syncFrom: String?

    var tryCount: Int

    var maxTryCount: Int

    var command: EasCommandType
}
