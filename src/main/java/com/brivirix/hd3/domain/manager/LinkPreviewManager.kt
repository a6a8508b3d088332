/*
 * Finds chat link previews from HTML or a URL; the HTML-to-entity variant is deprecated, leaving
 * findPreviewUrlByHtml for HTML input.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.ChatLinkPreviewEntity
import com.brivirix.hd3.domain.model.chat.LinkPreviewUrl

interface LinkPreviewManager {

    suspend fun findPreviewUrlByHtml(html: String): LinkPreviewUrl?

    @Deprecated("스펙변경으로 사용하지 않음.")
    suspend fun findPreviewByHtml(html: String): ChatLinkPreviewEntity?

    fun findPreview(url: String): ChatLinkPreviewEntity?

}
