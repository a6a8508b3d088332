/*
 * Names a chat file download by room id, file key and download type.
 */
package com.brivirix.hd3.domain.model.chat

data class ChatFileUrl(val chatRoomId: Long, val fileKey: String, val downloadType: ChatDownloadType)
