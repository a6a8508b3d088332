/*
 * Holds a cached preview for a URL and checks whether it has enough content to show.
 */
package com.brivirix.hd3.domain.entity

interface ChatLinkPreviewEntity {
    var rawId: Long
    var url: String
    var title: String?
    var description: String?
    var imageUrl: String?
    var timestamp: Long

    /**
     * A preview is valid only with a non-blank title plus a non-blank image URL or description; a
     * title alone fails.
     */
    fun isValid(): Boolean {
        if (title.isNullOrBlank()) return false
        if (imageUrl.isNullOrBlank() && description.isNullOrBlank()) {
            return false
        }

        return true
    }
}
