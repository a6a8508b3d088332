/*
 * Sync kinds, each with the string value that names it.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatSyncKind(val value: String) {
    Message("message"),
    Comment("comment")
}
