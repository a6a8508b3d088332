/*
 * Creates a chat room for the current workspace account and, when requested, gives it a photo
 * afterwards. doWork first checks the account, then builds a ChatRemoteRoom from the Param and
 * sends it through the chat API manager. Only after creation succeeds does it look the room up by
 * primaryId in the chat repository to upload the photo. Any exception along the way is logged and
 * ends as ErrorUnexpected.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.brivirix.hd3.domain.model.chat.ChatFindMemberStatus
import com.brivirix.hd3.domain.model.chat.ChatPhoto
import com.brivirix.hd3.domain.model.chat.ChatRemoteRoom
import com.brivirix.hd3.domain.model.chat.ChatResultCode
import com.brivirix.hd3.domain.model.chat.ChatRoomAccessRole
import com.brivirix.hd3.domain.model.chat.ChatRoomType
import com.brivirix.hd3.domain.model.chat.SoriMessage
import com.brivirix.hd3.domain.repository.AccountRepository

class CreateChatRoomInteractor(
    domainFactory: DomainFactory
) : ResultInteractor<CreateChatRoomInteractor.Param, ChatResultCode>() {
    private val accountRepo: AccountRepository = domainFactory.accountRepository
    private val chatApiManager = domainFactory.nFALManager.getChatApiManager()
    private val chatRepository = chatApiManager.chatRepository

    data class Param(
        val title: String,
        val description: String,
        val primaryId: String,
        val members: List<Pair<String, ChatFindMemberStatus>>,
        val message: SoriMessage?,
        val type: ChatRoomType,
        val accessRole: ChatRoomAccessRole,
        val chatPhoto: ChatPhoto?
    )

    override suspend fun doWork(params: Param): ChatResultCode {
        /**
         * A missing account and a non-compliant account both return ErrorInvalidAccount, so
         * callers get the same code for either case.
         */
        val account = accountRepo.getWorkspaceAccountOrNull() ?: return ChatResultCode.ErrorInvalidAccount
        if (!account.isCompliance()) {
            return ChatResultCode.ErrorInvalidAccount
        }

        try {
            // Members travel only as the email and status pairs in memberEmails, with members left
            // null.
            val remoteRoom = ChatRemoteRoom(
                primaryId = params.primaryId,
                title = params.title,
                accessRole = params.accessRole,
                roomType = params.type,
                memberEmails = params.members, members = null,
                firstMessage = params.message,
                description = params.description
            )

            val result = chatApiManager.createRoom(remoteRoom)

            // Any code other than Success is handed back at once, so no photo upload is attempted
            // for a room that was not created.
            if (result != ChatResultCode.Success) {
                return result
            }

            // The photo can only be uploaded once the new room exists locally
            if (params.chatPhoto != null && params.chatPhoto.hasChatPhoto()) {
                // The room is found by primaryId rather than by a server id; if it is missing,
                // ErrorNotFindRoom is returned even though the room was created.
                val chatRoom = chatRepository.findChatRoom(params.primaryId) ?: return ChatResultCode.ErrorNotFindRoom
                chatApiManager.updateChatPhoto(chatRoom.chatRoomId, params.chatPhoto)
            }

            // The photo update's outcome is not checked, so this returns createRoom's Success
            // whether or not the photo was stored.
            return result

        } catch (e: Exception) {
            // The exception is not rethrown, so control falls through to the ErrorUnexpected
            // return below.
            LogTimber.wtf(e)
        }

        return ChatResultCode.ErrorUnexpected
    }
}
