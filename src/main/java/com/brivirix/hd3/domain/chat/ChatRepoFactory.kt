/*
 * Creates chat repositories. Comments and messages each get a typed ChatItemRepository, while the
 * browse-comments, browse-mentions and search repositories are ChatBrowserRepository instances
 * that each need a ChatAppManager.
 */
package com.brivirix.hd3.domain.chat

import com.brivirix.hd3.domain.entity.ChatCommentEntity
import com.brivirix.hd3.domain.entity.ChatMessageEntity
import com.brivirix.hd3.domain.repository.ChatItemRepository

interface ChatRepoFactory {
    fun createChatCommentRepository(): ChatItemRepository<ChatCommentEntity>
    fun createChatMessageRepository(): ChatItemRepository<ChatMessageEntity>

    fun createBrowseCommentsRepository(chatAppManager: ChatAppManager): ChatBrowserRepository
    fun createBrowseMentionsRepository(chatAppManager: ChatAppManager): ChatBrowserRepository
    fun createChatSearchRepository(chatAppManager: ChatAppManager): ChatBrowserRepository
}
