/*
 * Lists the follow-up actions the chat UI can be asked to perform.
 */
package com.brivirix.hd3.domain.model

enum class ChatUiAction {
    None,
    MoveToNewRoom,
    AddMember,
    DirectMessagePicker,
}
