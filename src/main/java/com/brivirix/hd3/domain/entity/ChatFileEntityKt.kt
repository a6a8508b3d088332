/*
 * Extension helpers that turn a file entity into a ChatRemoteFile and summarize a list of files as
 * a short label.
 */
@file:JvmName("ChatFileEntityKt")

package com.brivirix.hd3.domain.entity

import android.net.Uri

import com.brivirix.hd3.domain.model.chat.ChatRemoteFile

fun ChatFileEntity.toChatRemoteFile(): ChatRemoteFile {
    // A null contentUri becomes a null Uri instead of being parsed.
    val uri = contentUri?.let { Uri.parse(it) }
    return ChatRemoteFile(
        fileKey, fileName, fileSize, uri, null, contentType, dimension, verify,
        fileLink = fileLink, storageProvider = storageProvider
    )
}

fun List<ChatFileEntity>?.listNames(): String? {
    if (this == null || isEmpty()) {
        return null
    }

    return if (size == 1) {
        this[0].fileName
    } else {
        // Example: files a.png, b.txt and c.pdf give "a.png & 2 files".
        this[0].fileName + " & ${size - 1} files"
    }
}
