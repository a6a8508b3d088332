@file:JvmName("ChatBaseNotificationKt")

package com.brivirix.hd3.domain.chat

import com.brivirix.hd3.domain.model.chat.ChatRemoteMember

// Builds a DM title from the members other than the workspace user.
fun List<ChatRemoteMember>.toDMName(workspaceEmail: String): String {
    var chatName: String
    val newMembers = this.filter { it.email != workspaceEmail }

    // With others A, B, C and D this gives "A, B + 2". With no other members it gives an empty
    // string.
    if (newMembers.size == 1) {
        chatName = newMembers[0].name
    } else {
        chatName = newMembers.take(2).joinToString(separator = ", ") { it.name }

        if (newMembers.size > 2) {
            chatName += " + ${newMembers.size - 2}"
        }
    }

    return chatName
}
