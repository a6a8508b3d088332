/*
 * Two transient kinds, ChatComment and ChatMention, with no attached data.
 */
package com.brivirix.hd3.domain.model.chat

enum class TransientType {
    ChatComment,
    ChatMention
}
