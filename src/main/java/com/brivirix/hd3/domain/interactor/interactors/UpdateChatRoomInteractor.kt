/*
 * Reconciles a chat room's member list with the requested one and, for the room owner, updates the
 * room details. The workspace account and the stored room are looked up first, and an error code
 * is returned when either is missing. The member difference is then applied through the chat
 * manager, and only owners go on to the room update. An exception in either stage is logged and
 * reported as an unexpected error.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.chat.ChatAppManager
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.brivirix.hd3.domain.model.chat.ChatFindMemberStatus
import com.brivirix.hd3.domain.model.chat.ChatPhoto
import com.brivirix.hd3.domain.model.chat.ChatResultCode
import com.brivirix.hd3.domain.model.chat.ChatRoomAccessRole
import com.brivirix.hd3.domain.repository.AccountRepository
import com.brivirix.hd3.domain.repository.ChatAppRepository

class UpdateChatRoomInteractor constructor(
        domainFactory: DomainFactory
) : ResultInteractor<UpdateChatRoomInteractor.Param, ChatResultCode>() {
    private val accountRepo: AccountRepository = domainFactory.accountRepository
    /**
     * Resolved lazily on first use, so the chat manager is not fetched when the interactor is
     * constructed.
     */
    private val chatApiManager: ChatAppManager by lazy { domainFactory.nFALManager.getChatApiManager() }
    private val chatRepository: ChatAppRepository by lazy { chatApiManager.chatRepository }

    override suspend fun doWork(params: Param): ChatResultCode {
        val workspaceAccount = accountRepo.getWorkspaceAccountOrNull() ?: return ChatResultCode.ErrorInvalidAccount
        val chatRoom = chatRepository.getChatRoom(params.chatRoomId) ?: return ChatResultCode.ErrorNotFindRoom
        val currentMembers = chatRoom.chatMemberEmails
        val inviteMembers = params.members.toMutableList()
        // Members are matched by email, the first element of each pair. For example, current [a,
        // b] and requested [b, c] invite c and leave a.
        inviteMembers.removeIf { currentMembers.contains(it.first) }
        val leaveMembers = currentMembers.filter { params.members.none { v -> v.first == it }  }

        try {
            if (inviteMembers.isNotEmpty()) {
                chatApiManager.inviteMember(workspaceAccount, params.chatRoomId, inviteMembers)
            }

            if (leaveMembers.isNotEmpty()) {
                chatApiManager.leaveMember(workspaceAccount, params.chatRoomId, leaveMembers)
            }

            // Room membership is reassigned only after an invite or a leave actually happened.
            if (inviteMembers.isNotEmpty() || leaveMembers.isNotEmpty()) {
                chatApiManager.assignMembersOfRoom(workspaceAccount, params.chatRoomId)
            }
        } catch (e: Exception) {
            LogTimber.wtf(e)
            // Returns before the room update, and nothing here undoes a member change that was
            // already sent.
            return ChatResultCode.ErrorUnexpected
        }

        return try {
            if (params.ownerUser) {
                chatApiManager.updateRoom(
                        params.chatRoomId,
                        params.title,
                        params.description,
                        params.chatPhoto,
                        params.accessRole
                )
            } else {
                // Non-owners get success once the member changes have gone through, and the room
                // details stay untouched.
                ChatResultCode.Success
            }
        } catch (e: Exception) {
            LogTimber.wtf(e)
            ChatResultCode.ErrorUnexpected
        }
    }

    data class Param(
            val chatRoomId: Long,
            val title: String,
            val members: List<Pair<String, ChatFindMemberStatus>>,
            val description: String,
            val ownerUser: Boolean, // only the owner may update room details
            val chatPhoto: ChatPhoto?,
            val accessRole: ChatRoomAccessRole?
    )
}
