/*
 * Holds the details for uploading one file to a chat room; rename defaults to null.
 */
package com.brivirix.hd3.domain.model.chat

import android.net.Uri

data class ChatUploadFile(
    val chatRoomId: Long,
    val fileName: String,
    val fileUri: Uri,
    val fileType: String,
    val dimension: String?,
    val rename: String? = null,
)
