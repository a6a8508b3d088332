/*
 * Declares a suspend-based client contract for Gigapod cloud storage, built on UploaderInterface:
 * session handling (login, logout, cookie refresh), folder and file listing by node, download,
 * link creation and batched uploads that report per-file progress and errors through callbacks.
 * Every function is a suspend function, and every one that returns a value returns a nullable
 * type, so callers must handle null.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.model.cloudstorage.FilesUploadRequest
import com.brivirix.hd3.domain.model.cloudstorage.UploadFile
import com.brivirix.hd3.domain.model.cloudstorage.gigapod.FileLinkParameters
import com.brivirix.hd3.domain.model.cloudstorage.gigapod.GigapodCloudCreateFolderResponse
import com.brivirix.hd3.domain.model.cloudstorage.gigapod.GigapodCloudFolderAndFile
import com.brivirix.hd3.domain.model.cloudstorage.gigapod.GigapodCloudRootFolder
import com.brivirix.hd3.domain.model.cloudstorage.gigapod.GigapodDownloadFileResponse
import com.brivirix.hd3.domain.model.cloudstorage.gigapod.GigapodFileUploadResponse
import com.brivirix.hd3.domain.model.cloudstorage.gigapod.GigapodLinkResponse
import com.brivirix.hd3.domain.model.cloudstorage.gigapod.GigapodLoginParameters
import com.brivirix.hd3.domain.model.cloudstorage.gigapod.GigapodLoginResponse

interface GigapodManager : UploaderInterface {
    /**
     * Takes the same GigapodLoginParameters as login but returns Unit, so the caller gets no
     * response object back.
     */
    suspend fun refreshCookie(loginRequest: GigapodLoginParameters)

    /**
     * The node is nullable here, unlike downloadFile, which requires a concrete node.
     */
    suspend fun getFolderList(node: String?): List<GigapodCloudRootFolder>?

    suspend fun getFolderAndFileList(node: String?): GigapodCloudFolderAndFile?

    suspend fun login(gigapodLoginParameters: GigapodLoginParameters): GigapodLoginResponse?

    suspend fun logout()

    suspend fun downloadFile(node: String): GigapodDownloadFileResponse?

    suspend fun getAttachmentsDirectory(): GigapodCloudCreateFolderResponse?

    suspend fun createFileLink(fileLinkParameters: FileLinkParameters): GigapodLinkResponse?

    suspend fun uploadFiles(
        filesUploadRequest: FilesUploadRequest,
        onProgress: (UploadFile, progress: Int) -> Unit,
        onError: (UploadFile, exception: Exception) -> Unit
    ): ArrayList<GigapodFileUploadResponse>?

    val language: String
}
