/*
 * Three download kinds: file, file preview and chat room photo.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatDownloadType {
    File,
    FilePreview,
    ChatRoomPhoto,
}
