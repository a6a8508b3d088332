/*
 * Uploads drive files to cloud storage and gathers the share links created for them. Per-file
 * progress and errors are passed to the optional callbacks in the params, and are dropped when a
 * callback is null.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.manager.GigapodManager
import com.brivirix.hd3.domain.model.cloudstorage.AttachmentLinkShareOptions
import com.brivirix.hd3.domain.model.drive.CloudShareLink

class GigapodStorageUploadInteractor(domainFactory: DomainFactory) :
    DriveUploadInteractor() {
    private val cloudStorageManager = domainFactory.gigapodManager

    override suspend fun doWork(params: Param): List<CloudShareLink> {
        val items = params.items
        // When no share options are given, default options are used.
        val shareOptions: AttachmentLinkShareOptions = params.shareOptions ?: AttachmentLinkShareOptions()

        val linkLists = cloudStorageManager.uploadFilesAndCreateLinks(items, shareOptions, { driveUploadFile, progress ->
            params.onProgress?.invoke(driveUploadFile, progress)
        }, { driveUploadFile, ex ->
            params.onError?.invoke(driveUploadFile, ex)
        })

        // Copies the links into a new list, so a null result from the manager becomes an empty
        // list.
        val shareLinkList = arrayListOf<CloudShareLink>().apply {
            linkLists?.forEach { add(it) }
        }
        return shareLinkList
    }
}
