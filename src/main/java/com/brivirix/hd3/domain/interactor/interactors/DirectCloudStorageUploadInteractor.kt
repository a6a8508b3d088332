/*
 * Uploads drive files directly to cloud storage and returns their share links. doWork passes the
 * Param items, share options and callbacks to the cloud storage manager, which reports per-file
 * progress and errors and returns the links to collect.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.manager.DirectCloudManager
import com.brivirix.hd3.domain.model.cloudstorage.AttachmentLinkShareOptions
import com.brivirix.hd3.domain.model.drive.CloudShareLink
import com.brivirix.hd3.domain.model.drive.DriveUploadFile

class DirectCloudStorageUploadInteractor(
    domainFactory: DomainFactory
) : DriveUploadInteractor() {
    private val cloudStorageManager: DirectCloudManager = domainFactory.cloudStorageManager

    override suspend fun doWork(params: Param): List<CloudShareLink> {
        val items = params.items
        // With no share options given, a default AttachmentLinkShareOptions instance is used.
        val shareOptions = params.shareOptions ?: AttachmentLinkShareOptions()

        // The wrappers let the manager always receive non-null callbacks, and they drop the events
        // when the caller supplied none.
        val onProgress: (uploadFile: DriveUploadFile, progress: Int) -> Unit = { uploadFile, progress ->
            params.onProgress?.invoke(uploadFile, progress)
        }
        val onError: (uploadFile: DriveUploadFile, exception: Exception) -> Unit = { uploadFile, exception ->
            params.onError?.invoke(uploadFile, exception)
        }

        val links = cloudStorageManager.uploadFilesAndCreateLinks(
            updateFileList = items,
            shareOptions = shareOptions,
            onProgress = onProgress,
            onError = onError
        )

        // A null links result becomes an empty list; otherwise the links are copied in order into
        // a new mutable list.
        val results = mutableListOf<CloudShareLink>().also {
            links?.forEach { item -> it.add(item) }
        }

        return results
    }
}
