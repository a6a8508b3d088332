/*
 * Declares storage for link previews: insert or update of a nullable entity, returning a Long, and
 * lookups by one URL or a set.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.ChatLinkPreviewEntity
import com.brivirix.hd3.domain.model.chat.LinkPreviewUrl

interface ChatLinkPreviewRepository {
    fun insertOrUpdate(linkPreview: ChatLinkPreviewEntity?): Long

    fun createChatLink(): ChatLinkPreviewEntity

    fun queryByUrl(url: String): ChatLinkPreviewEntity?

    fun findPreviews(links: Set<LinkPreviewUrl>): List<ChatLinkPreviewEntity>
}
