/*
 * Uploads the given items to Google Drive for the account in the params and returns the share
 * links that result.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.manager.GSuiteManager
import com.brivirix.hd3.domain.model.drive.CloudShareLink

class GoogleDriveUploadInteractor(domainFactory: DomainFactory) :
    DriveUploadInteractor() {
    private val gsuiteManager = domainFactory.gSuiteManager

    override suspend fun doWork(params: Param): List<CloudShareLink> {
        // Without an account nothing is uploaded, and an empty list is returned.
        val account = params.account ?: return emptyList()
        return gsuiteManager.uploadDrive(account, params.items)
    }
}
