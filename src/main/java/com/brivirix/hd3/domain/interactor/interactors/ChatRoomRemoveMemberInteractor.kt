/*
 * Removes the given members from a chat room for the current workspace account, then calls
 * assignMembersOfRoom for the same room. doWork needs an account first and turns any exception
 * from the two calls into ErrorUnexpected after logging it.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.chat.ChatAppManager
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.brivirix.hd3.domain.model.chat.ChatResultCode

class ChatRoomRemoveMemberInteractor(
    domainFactory: DomainFactory
) : ResultInteractor<ChatRoomRemoveMemberInteractor.Param, ChatResultCode>() {

    private val accountRepo = domainFactory.accountRepository
    /**
     * Lazy, so the manager is only fetched when doWork reaches a call.
     */
    private val chatApiManager: ChatAppManager by lazy {
        domainFactory.nFALManager.getChatApiManager()
    }

    data class Param(val chatRoomId: Long, val members: List<String>)

    override suspend fun doWork(params: Param): ChatResultCode {
        /**
         * Checked before the try block, so a missing account returns ErrorInvalidAccount without
         * logging anything.
         */
        val account = accountRepo.workspaceAccountOrNull ?: return ChatResultCode.ErrorInvalidAccount
        return try {
            // An empty member list makes no server calls and still returns Success.
            if (params.members.isNotEmpty()) {
                chatApiManager.leaveMember(account, params.chatRoomId, params.members)
                // Runs only after leaveMember returns normally; if leaveMember throws, this call
                // is skipped.
                chatApiManager.assignMembersOfRoom(account, params.chatRoomId)
            }

            ChatResultCode.Success
        } catch (e: Exception) {
            LogTimber.wtf(e)
            ChatResultCode.ErrorUnexpected
        }
    }
}
