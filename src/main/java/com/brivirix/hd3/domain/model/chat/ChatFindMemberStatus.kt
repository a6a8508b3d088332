/*
 * Three states, No, Yes and Pending, with no values attached.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatFindMemberStatus {
    No,
    Yes,
    Pending
}
