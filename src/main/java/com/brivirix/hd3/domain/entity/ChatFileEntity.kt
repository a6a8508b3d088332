/*
 * Describes a file attached in a chat room, with type checks built from contentType and fileLink.
 * A non-empty fileLink marks the entry as a link, and the image, GIF, movie and preview checks
 * then all return false.
 */
package com.brivirix.hd3.domain.entity

import com.brivirix.hd3.domain.model.chat.ChatFileParent
import com.brivirix.hd3.domain.utils.MimeTable

interface ChatFileEntity {

    var rawId: Long

    var accountKey: Long

    var chatRoomId: Long

    var parent: ChatFileParent?

    var fileName: String

    var fileKey: String

    var contentType: String

    var contentUri: String?

    var fileSize: Int

    var dimension: String?

    var verify: String?

    var overrideLatestTime: Long?

    var tempDigest: String?

    var fileLink: String?

    var storageProvider: String?

    var updateTime: Long


    fun isImage(): Boolean {
        // Example: "image/png" with no fileLink is an image, but "image/svg+xml" is excluded even
        // though it is an image type.
        return contentType.startsWith("image") && contentType != "image/svg+xml" && fileLink.isNullOrEmpty()
    }

    fun isGif(): Boolean {
        return contentType == "image/gif" && fileLink.isNullOrEmpty()
    }

    fun isMovie(): Boolean {
        return contentType.startsWith("video") && fileLink.isNullOrEmpty()
    }

    fun isFileLink(): Boolean {
        return !fileLink.isNullOrEmpty()
    }

    fun isSupportPreview(): Boolean {
        return (isImage() || isMovie()) && fileLink.isNullOrEmpty()
    }

    fun isHeic(): Boolean {
        // Unlike the other checks, this one ignores fileLink and looks only at contentType.
        return MimeTable.isHeifType(contentType)
    }
}
