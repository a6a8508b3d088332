package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.interactor.ResultInteractor
import com.brivirix.hd3.domain.model.cloudstorage.AttachmentLinkShareOptions
import com.brivirix.hd3.domain.model.drive.CloudShareLink
import com.brivirix.hd3.domain.model.drive.DriveUploadFile

/**
 * Uploads files to a cloud drive and returns the share links made for them; one subclass a drive.
 */
abstract class DriveUploadInteractor : ResultInteractor<DriveUploadInteractor.Param, List<CloudShareLink>>() {

    /**
     * The account is needed by the drives that sign in with it (Google Drive, OneDrive); share
     * options and callbacks are optional.
     */
    data class Param(
        val account: AccountEntity?,
        val items: List<DriveUploadFile>,
        val shareOptions: AttachmentLinkShareOptions? = null,
        val onProgress: ((DriveUploadFile, Int) -> Unit)? = null,
        val onError: ((DriveUploadFile, Exception) -> Unit)? = null
    )
}
