/*
 * Wraps a preview URL; isNotBlank is false for empty or whitespace-only text.
 */
package com.brivirix.hd3.domain.model.chat

data class LinkPreviewUrl(
    val url: String
) {
    val isNotBlank: Boolean
        get() = !url.isBlank()
}
