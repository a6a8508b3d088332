/*
 * Contract a cloud storage picker uses to browse folders, track the current folder path, fetch
 * thumbnails, download and upload files, and create share or view links.
 */
package com.brivirix.hd3.domain.model.cloudstorage.pickerinterface

import android.net.Uri
import com.brivirix.hd3.domain.model.cloudstorage.AttachmentLinkShareOptions
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.ThumbnailFileData
import com.brivirix.hd3.domain.platform.cypher.file.IFile

interface CloudStoragePickerAPI {
    suspend fun getFolderList(node: String?): List<BasePickerFile>?
    suspend fun getFileList(node: BasePickerFile?): List<BasePickerFile>?
    fun updateFolderPath(folderNode: BasePickerFile, filePathList: MutableList<BasePickerFile>)
    fun getSavedFolderPathList(): List<BasePickerFile>
    fun getRootFolder(): BasePickerFile
    /**
     * Results come back as the same ThumbnailFileData type that was passed in for the requested
     * files.
     */
    suspend fun getThumbnails(node: String?, fileSeqList: List<ThumbnailFileData>): List<ThumbnailFileData>?
    suspend fun downloadFile(item: BasePickerFile): Uri?
    suspend fun createFileLink(
        filename: String,
        fileId: String,
        node: String?,
        linkId: String?,
        linkShareOptions: AttachmentLinkShareOptions
    ): CreatedFileLink?
    suspend fun createViewUrl(fileSeq: String): String?
    suspend fun uploadFile(node: String, name: String, file: IFile): UploadedFile?
}
