/*
 * Declares member storage scoped by account key, with a list sync returning Boolean and lookups by
 * one email or many.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.ChatMemberEntity
import com.brivirix.hd3.domain.model.chat.ChatRemoteMember

interface ChatMemberRepository {
    fun syncMembers(accountKey: Long, remoteMembers: List<ChatRemoteMember>): Boolean

    fun findMembers(accountKey: Long, emails: List<String>): List<ChatMemberEntity>

    fun findMember(accountKey: Long, email: String): ChatMemberEntity?

    fun getMembers(accountKey: Long): List<ChatMemberEntity>

    /**
     * Unlike the other members, this takes no account key, only the email address.
     */
    fun changeDisplayName(emailAddress: String, displayName: String)
}
