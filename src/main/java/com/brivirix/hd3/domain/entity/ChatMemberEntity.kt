/*
 * Holds a locally stored chat member, compares it with server data and converts it to user or
 * member models.
 */
package com.brivirix.hd3.domain.entity

import com.brivirix.hd3.domain.extension.emailName
import com.brivirix.hd3.domain.model.chat.ChatMemberInfo
import com.brivirix.hd3.domain.model.chat.ChatRemoteMember
import com.brivirix.hd3.domain.model.chat.ChatUser

interface ChatMemberEntity {
    var rawId: Long
    var accountKey: Long
    var name: String?
    var email: String
    var avatarUrl: String?
    var createdAt: Long

    /**
     * Only the avatar and name are compared; a change in email alone is not reported.
     */
    fun isChanged(remote: ChatRemoteMember): Boolean {
        return avatarUrl != remote.photoUrl || name != remote.name
    }

    /**
     * Both conversions pass the nullable name through emailName together with the email.
     */
    fun toUser() = ChatUser(name.emailName(email), email)
    fun toMember() = ChatMemberInfo(name.emailName(email), email, avatarUrl)
}
