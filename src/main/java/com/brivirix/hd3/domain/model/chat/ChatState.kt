/*
 * Connection states the chat can report.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatState {
    Connected,
    NetworkIssue,
    ServerNotAvailable
}
