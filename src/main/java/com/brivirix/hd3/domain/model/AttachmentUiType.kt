/*
 * Names the two sources an attachment shown in the UI can come from.
 */
package com.brivirix.hd3.domain.model

enum class AttachmentUiType {
    Email,
    ChatMessage
}
