/*
 * Two draft states for chat: None and Draft.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatDraftStatus {
    None,
    Draft
}
