/*
 * Rewrites mention markers in message text into readable names, and finds and caches link previews
 * for messages. A preview is read from the local link-preview repository while it is under a day
 * old. Otherwise the page is fetched with the shared OkHttp client, parsed with Jsoup, and the new
 * preview is written back.
 */
package com.brivirix.hd3.data.manager.chat

import com.brivirix.hd3.api.base.SharedOkHttpClient
import com.brivirix.hd3.domain.entity.ChatLinkPreviewEntity
import com.brivirix.hd3.domain.manager.LinkPreviewManager
import com.brivirix.hd3.domain.manager.MentionManager
import com.brivirix.hd3.domain.model.chat.LinkPreviewUrl
import com.brivirix.hd3.domain.model.chat.MentionMember
import com.brivirix.hd3.domain.repository.ChatLinkPreviewRepository
import okhttp3.Request
import org.jsoup.Jsoup

/** A message's text as people read it: each mention's marker ([MentionMember.index]) becomes "@" and the person's name. */
internal class MentionManagerImpl : MentionManager {
    override fun convertMentionText(chatMessage: String, mentions: List<MentionMember>?): String =
        mentions.orEmpty().fold(chatMessage) { text, mention -> mention.index?.let { text.replace(it, "@" + mention.member.displayName) } ?: text }
}

/**
 * Link previews: the first web link of a message, and the title, description and image its page
 * declares (Open Graph, else the page title), kept in the link-preview table for a day.
 */
internal class LinkPreviewManagerImpl(private val previews: ChatLinkPreviewRepository) : LinkPreviewManager {

    override suspend fun findPreviewUrlByHtml(html: String): LinkPreviewUrl? {
        val document = Jsoup.parse(html)
        // Anchors come before bare text: the first http or https href is used, else the first URL
        // found in the visible text.
        val link = document.select("a[href]").map { it.attr("href") }.firstOrNull { it.startsWith("http://") || it.startsWith("https://") }
            ?: URL.find(document.text())?.value
        return link?.let(::LinkPreviewUrl)
    }

    @Deprecated("스펙변경으로 사용하지 않음.")
    override suspend fun findPreviewByHtml(html: String): ChatLinkPreviewEntity? = findPreviewUrlByHtml(html)?.let { findPreview(it.url) }

    override fun findPreview(url: String): ChatLinkPreviewEntity? {
        // A stored preview younger than DAY (86,400,000 ms, which is 24 hours) is returned without
        // any request.
        previews.queryByUrl(url)?.takeIf { System.currentTimeMillis() - it.timestamp < DAY }?.let { return it }
        // An exception, a non-success status or a missing body gives null, and nothing is stored.
        val page = runCatching {
            SharedOkHttpClient.client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                response.body?.string()?.takeIf { response.isSuccessful }
            }
        }.getOrNull() ?: return null
        // Parsing with url as the base lets abs:content resolve a relative og:image.
        val document = Jsoup.parse(page, url)
        // Matches og: tags written with either property or name; empty content gives null.
        fun meta(property: String) = document.select("meta[property=og:$property], meta[name=og:$property]").attr("content").ifBlank { null }
        val preview = previews.createChatLink().apply {
            this.url = url
            title = meta("title") ?: document.title().ifBlank { null }
            description = meta("description") ?: document.select("meta[name=description]").attr("content").ifBlank { null }
            // Only the property form is resolved to an absolute URL. When that comes out blank,
            // the raw value is kept.
            imageUrl = meta("image")?.let { image -> document.select("meta[property=og:image]").attr("abs:content").ifBlank { image } }
            timestamp = System.currentTimeMillis()
        }
        previews.insertOrUpdate(preview)
        return preview
    }

    private companion object {
        val URL = Regex("https?://[^\\s<>\"]+")
        const val DAY = 86_400_000L
    }
}
