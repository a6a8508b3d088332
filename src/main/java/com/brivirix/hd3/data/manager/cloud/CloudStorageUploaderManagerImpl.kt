/*
 * Picks the uploader for a storage type, reports each file's state while it uploads, and remembers
 * the links each upload made under the file's content URI. uploadFiles runs uploadFile once per
 * file. uploadFile and cancelUpload write the map that canUpload reads, and clearing an entry lets
 * that file be uploaded again.
 */
package com.brivirix.hd3.data.manager.cloud

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.manager.CloudStorageUploaderManager
import com.brivirix.hd3.domain.manager.UploaderInterface
import com.brivirix.hd3.domain.model.cloudstorage.AttachmentLinkShareOptions
import com.brivirix.hd3.domain.model.drive.CloudShareLink
import com.brivirix.hd3.domain.model.drive.CloudShareLinkState
import com.brivirix.hd3.domain.model.drive.DriveUploadFile
import com.brivirix.hd3.domain.model.drive.StorageType
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Uploads attachments to a cloud storage and shares them: DirectCloud and Gigapod through their
 * managers, with the share options the settings keep for each when none are given, and the
 * vendor's mail storage through its MailStorageManager. The links made are kept by their file's
 * content URI (the key of [canUpload] and [clearUpload]), so that a file isn't uploaded twice until
 * it is cleared.
 */
class CloudStorageUploaderManagerImpl(private val factory: DomainFactory) : CloudStorageUploaderManager {
    /**
     * Holds only non-empty link lists. An entry stays until clearUpload, clearUploads, or
     * cancelUpload with a link of that URI removes it.
     */
    private val uploads = ConcurrentHashMap<String, List<CloudShareLink>>()

    /**
     * Gives null for RendaVanStorage and every other unlisted type; uploadFile handles
     * RendaVanStorage on its own path.
     */
    private fun uploader(storageType: StorageType): Pair<UploaderInterface, AttachmentLinkShareOptions?>? = when (storageType) {
        StorageType.DirectCloud -> factory.cloudStorageManager to factory.preferenceRepository.directLinkShareOptions
        StorageType.GIGAPOD -> factory.gigapodManager to factory.preferenceRepository.gigapodLinkShareOptions
        else -> null
    }

    private fun serves(storageType: StorageType) = storageType == StorageType.RendaVanStorage || uploader(storageType) != null

    /**
     * A null key is never uploadable.
     */
    override fun canUpload(key: String?): Boolean = key != null && !uploads.containsKey(key)

    override suspend fun uploadFiles(
        storageType: StorageType,
        driveUploadFiles: List<DriveUploadFile>,
        shareOptions: AttachmentLinkShareOptions?,
        onStateChange: (DriveUploadFile, CloudShareLinkState) -> Unit,
        onUploaded: (CloudShareLink) -> Unit
    ): List<CloudShareLink>? {
        // An unhandled type gives null before any state is reported, so a caller can tell it apart
        // from an empty result.
        if (!serves(storageType)) return null
        return driveUploadFiles.flatMap { file ->
            onStateChange(file, CloudShareLinkState.Uploading(0))
            // Every file starts at Uploading(0). A failed upload is reported as Error and gives no
            // links, so that file is left out of the result.
            val links = uploadFile(storageType, file, shareOptions, { item, progress -> onStateChange(item, CloudShareLinkState.Uploading(progress)) },
                { item, e -> onStateChange(item, CloudShareLinkState.Error(e)) }).orEmpty()
            // Uploaded is reported once per link, so it follows the last progress and repeats when
            // one file gives several links.
            links.forEach {
                onStateChange(file, CloudShareLinkState.Uploaded)
                onUploaded(it)
            }
            links
        }
    }

    override suspend fun uploadFile(
        storageType: StorageType,
        driveUploadFile: DriveUploadFile,
        shareOptions: AttachmentLinkShareOptions?,
        onProgress: (DriveUploadFile, Int) -> Unit,
        onError: (DriveUploadFile, Exception) -> Unit
    ): List<CloudShareLink>? {
        // The mail storage makes one link, and progress 100 is told only after it returns. An
        // IOException goes to onError and gives an empty list; other exceptions propagate.
        val links = if (storageType == StorageType.RendaVanStorage) {
            try {
                listOf(factory.nFALManager.createMailStorageManager().upload(driveUploadFile.displayName, driveUploadFile.file,
                    shareOptions ?: AttachmentLinkShareOptions())).also { onProgress(driveUploadFile, 100) }
            } catch (e: IOException) {
                onError(driveUploadFile, e)
                emptyList()
            }
        } else {
            val (uploader, saved) = uploader(storageType) ?: return null
            // The caller's options win, then those the settings keep for that storage, then the
            // defaults.
            uploader.uploadFilesAndCreateLinks(listOf(driveUploadFile), shareOptions ?: saved ?: AttachmentLinkShareOptions(), onProgress, onError)
        }
        if (!links.isNullOrEmpty()) uploads[driveUploadFile.file.contentUri] = links
        return links
    }

    override suspend fun clearUploads() = uploads.clear()

    override suspend fun clearUpload(key: String) {
        uploads.remove(key)
    }

    override suspend fun cancelUpload(storageType: StorageType, link: CloudShareLink?) {
        // Cancels whatever that storage's uploader is running, not only this link's file. The mail
        // storage has no uploader here, but its key is still freed.
        uploader(storageType)?.first?.cancelUpload()
        link?.contentUri?.let { uploads.remove(it) }
    }
}
