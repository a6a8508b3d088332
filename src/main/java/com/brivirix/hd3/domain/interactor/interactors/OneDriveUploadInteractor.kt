/*
 * Uploads items to OneDrive through the graph manager taken from the domain factory, returning the
 * resulting cloud share links.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.manager.GraphManager
import com.brivirix.hd3.domain.model.drive.CloudShareLink

class OneDriveUploadInteractor(
    domainFactory: DomainFactory
) : DriveUploadInteractor() {
    private val graphManager: GraphManager = domainFactory.graphManager

    override suspend fun doWork(params: Param): List<CloudShareLink> {
        // With no account nothing is uploaded and an empty list is returned instead.
        val account = params.account ?: return emptyList()

        return graphManager.uploadOneDrive(
            account, params.items, params.shareOptions
        )
    }
}
