package com.brivirix.hd3.domain.model.drive

import java.nio.file.Files
import java.nio.file.Paths

/**
 * Empty string, never null, when no local path is set or probeContentType cannot tell the type.
 */
fun CloudStorageAttachment.contentType(): String {
    val localPath = originalLocalPath
    return if (localPath != null) {
        val type = Files.probeContentType(Paths.get(localPath))
        type ?: ""
    } else {
        ""
    }
}
