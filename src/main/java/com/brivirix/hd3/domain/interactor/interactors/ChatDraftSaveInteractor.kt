/*
 * Keeps one chat draft in sync with the repository and caches the last saved version. On
 * construction it loads any stored draft for the parent, rebuilds its attachments, and uses it as
 * the starting cached state. Each doWork call compares the incoming draft with that cache and does
 * nothing if they are equal. Otherwise it deletes the stored draft when the new one is empty, or
 * writes it with the sender's address and the reply target.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.entity.ChatItemEntity
import com.brivirix.hd3.domain.entity.ChatParent
import com.brivirix.hd3.domain.entity.createDraftId
import com.brivirix.hd3.domain.entity.toChatRemoteFile
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.brivirix.hd3.domain.manager.FileManager
import com.brivirix.hd3.domain.model.chat.ChatResultCode
import com.brivirix.hd3.domain.model.chat.MessageWithMentions
import com.brivirix.hd3.domain.repository.ChatItemRepository
import com.brivirix.hd3.domain.repository.WorkspaceRepository

class ChatDraftSaveInteractor<T : ChatItemEntity>(
    private val chatItemRepository: ChatItemRepository<T>,
    chatParent: ChatParent,
    private val fileManager: FileManager,
    private val workspaceRepository: WorkspaceRepository
) : ResultInteractor<DraftParam, ChatResultCode>() {

    private var oldState: DraftParam? = null

    init {
        // The lookup by draft client id only locates the item, so it is fetched again by rawId
        // with files included, since its attachments are read below.
        val draftItem = chatItemRepository.findChatItemByClientId(
            chatParent.chatRoomId, chatParent.createDraftId()
        )?.let { item ->
            chatItemRepository.findChatItemByRawId(item.rawId, withFile = true, withMember = false)
        }

        if (draftItem != null) {
            val files = draftItem.files?.map { item ->
                if (item.isFileLink()) {
                    item.toChatRemoteFile().copy(
                        fileLink = item.fileLink,
                        storageProvider = item.storageProvider
                    )
                } else {
                    item.toChatRemoteFile().copy(
                        contentUri = fileManager.createChatFileUri(item.chatRoomId, item.fileKey),
                        previewContentUri = fileManager.createChatFilePreviewUri(item.chatRoomId, item.fileKey)
                    )
                }
            } ?: emptyList()
            oldState = DraftParam(
                chatParent = chatParent,
                message = MessageWithMentions(draftItem.content, draftItem.mentions),
                remoteFiles = files,
                reply = draftItem.chatReply
            )
        }
    }

    fun getLatestState(): DraftParam? = oldState

    override suspend fun doWork(params: DraftParam): ChatResultCode {
        // A draft equal to the cached one returns Success without touching the repository.
        if (oldState == params) {
            return ChatResultCode.Success
        }

        // The cache is updated before any repository call, so it holds the latest request even
        // when the method returns early below.
        oldState = params.copy()

        if (params.isEmpty()) {
            chatItemRepository.deleteDraftChatItem(params.chatParent)
            return ChatResultCode.Success
        }

        val chatItem = chatItemRepository.findChatItemByClientId(params.chatParent.chatRoomId, params.clientId)
        val replyChat = params.reply
        // If the reply target cannot be found by server id, null is passed on.
        val replyMessage = if (replyChat != null) chatItemRepository.findChatItemByServerId(
            replyChat.chatItemServerId, withFile = true, withMember = true
        ) else null

        // Without a primary email, nothing is written and the call fails.
        val sender = workspaceRepository.primaryEmail ?: return ChatResultCode.ErrorInvalidAccount
        chatItemRepository.insertOrUpdateDraftChatItem(
            chatItem,
            params.clientId,
            params.chatParent,
            sender,
            params.message,
            params.remoteFiles,
            replyMessage
        )

        return ChatResultCode.Success
    }
}
