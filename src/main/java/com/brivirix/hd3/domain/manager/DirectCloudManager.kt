/*
 * Declares the client for a cloud storage service: log in, browse folders and files, create links
 * and viewers, download files or thumbnails, create folders, and upload one or many files. Every
 * member except getLanguage is a suspend function taking a request object. Most return nullable
 * responses, so callers must handle null. getAttachmentsDirectory and createViewer return non-null
 * values.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.model.cloudstorage.FilesUploadRequest
import com.brivirix.hd3.domain.model.cloudstorage.UploadFile
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.CloudStorageCreateFolderResponse
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.CloudStorageDownloadFileResponse
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.CloudStorageFileLinkResponse
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.CloudStorageFileList
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.CloudStorageFileResponse
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.CloudStorageFileViewerResponse
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.CloudStorageFolder
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.CloudStorageLogin
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.CloudStorageUploadFileResponse
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.CreateFolderRequest
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.FileDownloadRequest
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.FileLinkRequest
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.FileListRequest
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.FileUploadRequest
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.FileViewerRequest
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.FolderListRequest
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.LoginRequest
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.ThumbnailRequest
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.ThumbnailResponse
import com.brivirix.hd3.domain.platform.cypher.file.IFile

/**
 * Inherits UploaderInterface members in addition to those declared here.
 */
interface DirectCloudManager: UploaderInterface {

    /**
     * Returns nullable login data, so callers must check for null before using the result in later
     * requests.
     */
    suspend fun login(loginRequest: LoginRequest): CloudStorageLogin?

    fun getLanguage(): String

    /**
     * Returns a nullable list, so callers must tell a null result apart from an empty folder list.
     */
    suspend fun getFolderList(folderListRequest: FolderListRequest): List<CloudStorageFolder>?

    suspend fun getFileList(
        fileListRequest: FileListRequest
    ): CloudStorageFileList?

    suspend fun createFileLink(fileLinkRequest: FileLinkRequest): CloudStorageFileLinkResponse?

    suspend fun directDownloadFile(fileDownloadRequest: FileDownloadRequest): CloudStorageDownloadFileResponse?

    suspend fun downloadFile(fileDownloadRequest: FileDownloadRequest): CloudStorageFileResponse?

    suspend fun getAttachmentsDirectory(): CloudStorageFolder

    /**
     * Batch upload reports progress and errors per UploadFile and returns an ArrayList of per-file
     * responses, or null.
     */
    suspend fun uploadFiles(
        filesUploadRequest: FilesUploadRequest,
        onProgress: (UploadFile, Int) -> Unit,
        onError: (UploadFile, Exception) -> Unit
    ): ArrayList<CloudStorageUploadFileResponse>?

    suspend fun uploadFile(
        fileUploadRequest: FileUploadRequest,
        onProgress: (IFile, Int) -> Unit,
        onError: (IFile, Exception) -> Unit
    ): CloudStorageUploadFileResponse?

    suspend fun createViewer(fileUploadRequest: FileViewerRequest): CloudStorageFileViewerResponse

    /**
     * Returns a nullable response, unlike getAttachmentsDirectory, which always yields a folder.
     */
    suspend fun createFolder(createFolderRequest: CreateFolderRequest): CloudStorageCreateFolderResponse?

    suspend fun downloadThumbnails(request: ThumbnailRequest): ThumbnailResponse?
}
