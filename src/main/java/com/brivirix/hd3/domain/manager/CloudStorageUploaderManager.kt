/*
 * Declares uploading drive files to a chosen storage type and getting share links back. Uploads
 * run either as a batch, with per-file state and per-link callbacks, or one file at a time, with
 * progress and error callbacks. Both upload calls are suspend functions that return a nullable
 * list of links.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.model.cloudstorage.AttachmentLinkShareOptions
import com.brivirix.hd3.domain.model.drive.CloudShareLink
import com.brivirix.hd3.domain.model.drive.CloudShareLinkState
import com.brivirix.hd3.domain.model.drive.DriveUploadFile
import com.brivirix.hd3.domain.model.drive.StorageType

interface CloudStorageUploaderManager {
    fun canUpload(key: String?): Boolean

    suspend fun uploadFiles(
        storageType: StorageType,
        driveUploadFiles: List<DriveUploadFile>,
        shareOptions: AttachmentLinkShareOptions?,
        onStateChange: (DriveUploadFile, CloudShareLinkState) -> Unit,
        onUploaded: (CloudShareLink) -> Unit
    ): List<CloudShareLink>?

    suspend fun uploadFile(
        storageType: StorageType,
        driveUploadFile: DriveUploadFile,
        shareOptions: AttachmentLinkShareOptions?,
        onProgress: (DriveUploadFile, Int) -> Unit,
        onError: (DriveUploadFile, Exception) -> Unit
    ): List<CloudShareLink>?

    suspend fun clearUploads()

    /**
     * Unlike canUpload, this requires a non-null key.
     */
    suspend fun clearUpload(key: String)

    /**
     * The link is nullable, so callers may cancel by storage type without holding a link.
     */
    suspend fun cancelUpload(storageType: StorageType, link: CloudShareLink?)
}
