/*
 * Models a file attachment held in cloud storage as a sealed hierarchy of four variants. Each
 * variant passes its storage type to the shared base, either fixed or chosen by the caller, along
 * with the local path, download URL, content type and display name. The Gigapod and DirectCloud
 * variants also carry a file sequence, an optional node and link-share options. A top-level
 * extension works out a MIME type from the local file on disk, apart from the stored contentType
 * field.
 */
package com.brivirix.hd3.domain.model.drive

import com.brivirix.hd3.domain.model.cloudstorage.AttachmentLinkShareOptions
import java.nio.file.Files
import java.nio.file.Paths

sealed class CloudStorageAttachment(
    open val storageType: StorageType,
    open val originalLocalPath: String?,
    open val downloadUrl: String?,
    open val contentType: String,
    open val displayName: String?
) {
    /**
     * Only this variant has a mutable field: linkId defaults to null and can be assigned after
     * construction, and the generated data-class equals and hashCode include it.
     */
    data class Gigapod(
        override val originalLocalPath: String?,
        override val downloadUrl: String?,
        override val contentType: String,
        override val displayName: String?,
        val fileSeq: String,
        val fileNode: String? = null,
        val linkShareOptions: AttachmentLinkShareOptions?,
        var linkId: String? = null
    ) : CloudStorageAttachment(
        storageType = StorageType.GIGAPOD,
        originalLocalPath = originalLocalPath,
        downloadUrl = downloadUrl,
        contentType = contentType,
        displayName = displayName
    )

    /**
     * The caller supplies storageType here, unlike the other variants, which each fix theirs.
     */
    data class Default(
        override val storageType: StorageType,
        override val originalLocalPath: String?,
        override val downloadUrl: String?,
        override val contentType: String,
        override val displayName: String?
    ) : CloudStorageAttachment(
        storageType = storageType,
        originalLocalPath = originalLocalPath,
        downloadUrl = downloadUrl,
        contentType = contentType,
        displayName = displayName
    )

    data class RendaVanStorage(
        override val originalLocalPath: String?,
        override val downloadUrl: String?,
        override val contentType: String,
        override val displayName: String?
    ) : CloudStorageAttachment(
        storageType = StorageType.RendaVanStorage,
        originalLocalPath = originalLocalPath,
        downloadUrl = downloadUrl,
        contentType = contentType,
        displayName = displayName
    )

    data class DirectCloud(
        override val originalLocalPath: String?,
        override val downloadUrl: String?,
        override val contentType: String,
        override val displayName: String?,
        val fileSeq: String,
        val fileNode: String? = null,
        val linkShareOptions: AttachmentLinkShareOptions?
    ) : CloudStorageAttachment(
        storageType = StorageType.DirectCloud,
        originalLocalPath = originalLocalPath,
        downloadUrl = downloadUrl,
        contentType = contentType,
        displayName = displayName
    )

    override fun equals(other: Any?): Boolean {
        if (other is CloudStorageAttachment) {
            if (!downloadUrl.isNullOrEmpty()) {
                return downloadUrl == other.originalLocalPath
            }
            if (!originalLocalPath.isNullOrEmpty()) {
                return originalLocalPath == other.originalLocalPath
            }
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        // Prefers the local path, then the download URL, and falls back to the Int 0, so an
        // attachment with neither hashes to 0.
        val value = originalLocalPath ?: downloadUrl ?: 0
        return value.hashCode()
    }
}

fun CloudStorageAttachment.contentType(): String {
    val localPath = originalLocalPath
    return if (localPath != null) {
        // Paths.get can throw for a malformed path string, and probeContentType can throw
        // IOException, since it may inspect the file itself.
        val type = Files.probeContentType(Paths.get(localPath))
        // A null probe result and a missing local path both give an empty string, never null.
        type ?: ""
    } else {
        ""
    }
}
