/*
 * Brings a chat room's membership in line with a requested list of member emails. It loads the
 * workspace account and the room, returning an error code early if either is missing, before any
 * member call is made. It then invites the requested emails that are not yet in the room and
 * removes current members that are absent from the request. If anything changed, it re-assigns the
 * room's members. Any exception from these three calls is logged and reported as ErrorUnexpected
 * instead of being thrown.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.chat.ChatAppManager
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.brivirix.hd3.domain.model.chat.ChatFindMemberStatus
import com.brivirix.hd3.domain.model.chat.ChatResultCode
import com.brivirix.hd3.domain.repository.ChatAppRepository

class UpdateChatRoomMemberInteractor(domainFactory: DomainFactory) : ResultInteractor<UpdateChatRoomMemberInteractor.Param, ChatResultCode>(){

    private val accountRepo = domainFactory.accountRepository
    private val chatApiManager: ChatAppManager by lazy {
        domainFactory.nFALManager.getChatApiManager()
    }
    private val chatRepository: ChatAppRepository by lazy {
        chatApiManager.chatRepository
    }

    override suspend fun doWork(params: Param): ChatResultCode {
        val account = accountRepo.workspaceAccountOrNull ?: return ChatResultCode.ErrorInvalidAccount
        val chatRoom = chatRepository.getChatRoom(params.chatRoomId) ?: return ChatResultCode.ErrorNotFindRoom

        val currentMembers = chatRoom.chatMemberEmails

        // Requested pairs whose email is not yet a member; for example, current members [a, b] and
        // a request for [b, c] give difference [c] and leftMembers [a].
        val difference = params.members.toMutableList().also {
            it.removeIf {
                currentMembers.contains(it.first)
            }
        }

        val leftMembers = currentMembers.filter { email ->
            params.members.find { it.first == email } == null
        }

        try {
            if (difference.isNotEmpty()) {
                chatApiManager.inviteMember(
                    account, params.chatRoomId, difference)
            }

            if (leftMembers.isNotEmpty()) {
                chatApiManager.leaveMember(
                    account, params.chatRoomId, leftMembers)
            }

            // Runs only when an invite or removal was made, so an unchanged request makes no
            // member call at all.
            if (difference.isNotEmpty() || leftMembers.isNotEmpty()) {
                chatApiManager.assignMembersOfRoom(
                    account, params.chatRoomId)
            }
        } catch (ex: Exception) {
            LogTimber.wtf(ex)
            return ChatResultCode.ErrorUnexpected
        }

        return ChatResultCode.Success
    }

    data class Param(val chatRoomId: Long,
                     val members: List<Pair<String, ChatFindMemberStatus>>)
}
