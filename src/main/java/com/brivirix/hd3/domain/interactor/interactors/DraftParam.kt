/*
 * Holds the content of an unsent chat message for a chat parent and tests whether anything is in
 * it.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.entity.ChatParent
import com.brivirix.hd3.domain.entity.createDraftId
import com.brivirix.hd3.domain.model.chat.ChatRemoteFile
import com.brivirix.hd3.domain.model.chat.ChatReply
import com.brivirix.hd3.domain.model.chat.MessageWithMentions

data class DraftParam(
    val chatParent: ChatParent,
    val message: MessageWithMentions,
    val remoteFiles: List<ChatRemoteFile>,
    val reply: ChatReply?
) {
    /**
     * Computed from chatParent in the class body, so clientId is not part of the data class's
     * equals, hashCode or copy parameters.
     */
    val clientId = chatParent.createDraftId()

    fun isEmpty(): Boolean {
        // A message of only whitespace, with no files and no reply, counts as empty.
        return message.message.isBlank() && remoteFiles.isEmpty() && reply == null
    }
}
