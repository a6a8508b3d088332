/*
 * Links a raw message id to its mailbox, account, message and conversation, with a timestamp and a
 * Normal or Gmail flag.
 */
package com.brivirix.hd3.domain.entity

interface MessageBridgeEntity {
    var rawId: Long
    var mailboxId: Long
    var accountId: Long
    var messageId: Long
    var conversationId: String
    var timestamp: Long
    var flags: Flags

    enum class Flags {
        Normal,
        Gmail,
    }
}
