/*
 * Implements the cloud-storage file picker twice, over DirectCloud and over Gigapod, behind
 * CloudStoragePickerAPI. Both turn their service's folder and file lists into picker folders and
 * files, with folders listed before files. Both use pathTo for the path of opened folders and keep
 * that path in the preference repository. Downloads, links, viewer URLs and uploads go through the
 * service's manager, which is taken from DomainFactory on each use.
 */
package com.brivirix.hd3.data.manager.cloud

import android.net.Uri
import com.brivirix.hd3.api.base.SharedOkHttpClient
import com.brivirix.hd3.data.manager.cloud.GigapodManagerImpl.Companion.url
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.model.cloudstorage.AttachmentLinkShareOptions
import com.brivirix.hd3.domain.model.cloudstorage.FilesUploadRequest
import com.brivirix.hd3.domain.model.cloudstorage.UploadFile
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.DirectCloudPickerFile
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.DirectCloudPickerFolder
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.FileDownloadRequest
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.FileListRequest
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.FileUploadRequest
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.FileViewerRequest
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.FolderListRequest
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.ThumbnailFileData
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.ThumbnailRequest
import com.brivirix.hd3.domain.model.cloudstorage.gigapod.GigapodPickerFile
import com.brivirix.hd3.domain.model.cloudstorage.gigapod.GigapodPickerFolder
import com.brivirix.hd3.domain.model.cloudstorage.gigapod.PickerFile
import com.brivirix.hd3.domain.model.cloudstorage.gigapod.PickerFolder
import com.brivirix.hd3.domain.model.cloudstorage.pickerinterface.BasePickerFile
import com.brivirix.hd3.domain.model.cloudstorage.pickerinterface.CloudStoragePickerAPI
import com.brivirix.hd3.domain.model.cloudstorage.pickerinterface.CreatedFileLink
import com.brivirix.hd3.domain.model.cloudstorage.pickerinterface.UploadedFile
import com.brivirix.hd3.domain.platform.cypher.file.IFile
import okhttp3.Request
import java.io.File
import java.util.zip.ZipInputStream

/** The path down to [folder]: cut back to it when it is on the path, else [folder] added. */
private fun <T : BasePickerFile> pathTo(folder: BasePickerFile, path: MutableList<BasePickerFile>, keep: (List<T>) -> Unit, type: Class<T>) {
    // indexOf uses equals, so a folder is on the path when it equals an entry. With the path [A,
    // B, C], opening B leaves [A, B], and opening D gives [A, B, C, D].
    val index = path.indexOf(folder)
    if (index >= 0) path.subList(index + 1, path.size).clear() else path.add(folder)
    // Only entries of the given type are kept, so an entry of another class is left out of the
    // saved list.
    keep(path.filterIsInstance(type))
}

/** The file picker over DirectCloud ([DomainFactory.cloudStorageManager]); the folder path is kept in the settings. */
class DirectCloudPickerAPIImpl(private val factory: DomainFactory) : CloudStoragePickerAPI {
    /**
     * These are getters, so the current manager and repository of factory are read at each call.
     */
    private val manager get() = factory.cloudStorageManager
    private val preferences get() = factory.preferenceRepository

    /**
     * A null node lists the top level.
     */
    override suspend fun getFolderList(node: String?): List<BasePickerFile>? =
        manager.getFolderList(FolderListRequest(node))?.map { DirectCloudPickerFolder(it.name, it.datetime, it) }

    /** The folders, then the files, of [node]; the top (the boxes) when it is null or the root. */
    override suspend fun getFileList(node: BasePickerFile?): List<BasePickerFile>? {
        // An empty folderNode is treated as null, so both the root and a null node give the top
        // level.
        val folderNode = node?.getCloudFile()?.folderNode?.takeIf { it.isNotEmpty() }
        val folders = getFolderList(folderNode) ?: return null
        // The top level holds only folders, so no file request is made there.
        if (folderNode == null) return folders
        // A failed file list makes the whole call give null, even though the folders came back.
        val files = manager.getFileList(FileListRequest(folderNode))?.fileList ?: return null
        return folders + files.map { DirectCloudPickerFile(it.name, it.datetime, folderNode, it, null) }
    }

    override fun updateFolderPath(folderNode: BasePickerFile, filePathList: MutableList<BasePickerFile>) =
        pathTo(folderNode, filePathList, { preferences.directCloudStorageFolderList = it }, DirectCloudPickerFolder::class.java)

    override fun getSavedFolderPathList(): List<BasePickerFile> = preferences.directCloudStorageFolderList

    override fun getRootFolder(): BasePickerFile = DirectCloudPickerFolder.fromJson(null)

    /** The thumbnails of [fileSeqList] in [node], fetched as one archive and kept in the cache, each named as ThumbnailFileData writes it. */
    override suspend fun getThumbnails(node: String?, fileSeqList: List<ThumbnailFileData>): List<ThumbnailFileData>? {
        // All requested file ids go in one request, joined by commas. Without a node or a download
        // URL there is nothing to fetch, and the result is null.
        val url = manager.downloadThumbnails(ThumbnailRequest(node ?: return null, fileSeqList.joinToString(",") { it.fileId }))?.download_url ?: return null
        // mkdirs creates the cache folder on first use. A thumbnail with the same name as an
        // existing file overwrites it.
        val folder = File(factory.fileManager.cacheDir, "directcloud/thumbnails").apply { mkdirs() }
        return orNull {
            SharedOkHttpClient.client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val zip = ZipInputStream(response.body?.byteStream() ?: return null)
                // Entries are read one by one until nextEntry gives null. Each entry is written
                // under its base name, without any folder part of its path, and that name is
                // parsed back into ThumbnailFileData.
                generateSequence { zip.nextEntry }.map { entry ->
                    File(folder, File(entry.name).name).outputStream().use { zip.copyTo(it) }
                    ThumbnailFileData.parseThumbnailFileData(File(entry.name).name)
                }.toList()
            }
        }
    }

    override suspend fun downloadFile(item: BasePickerFile): Uri? {
        val file = item as? DirectCloudPickerFile ?: return null
        // Only DirectCloud files that have a file id can be downloaded; a missing folder node is
        // sent as empty.
        return manager.directDownloadFile(FileDownloadRequest(file.folderNode.orEmpty(), file.name, file.file?.fileId ?: return null))?.uri
    }

    /**
     * fileId must be numeric, because toInt throws otherwise.
     */
    override suspend fun createFileLink(
        filename: String,
        fileId: String,
        node: String?,
        linkId: String?,
        linkShareOptions: AttachmentLinkShareOptions
    ): CreatedFileLink? = manager.createFileLink(DirectCloudManagerImpl.linkRequest(filename, fileId.toInt(), linkShareOptions))
        ?.url?.let { CreatedFileLink(it, filename) }

    override suspend fun createViewUrl(fileSeq: String): String? = manager.createViewer(FileViewerRequest(fileSeq)).url

    /**
     * The upload passes empty callbacks for both callback arguments, and the result carries only
     * the uploaded file's name and size text.
     */
    override suspend fun uploadFile(node: String, name: String, file: IFile): UploadedFile? =
        manager.uploadFile(FileUploadRequest(node, name, file), { _, _ -> }, { _, _ -> })?.let { UploadedFile(it.name, it.sizetext) }
}

/** The file picker over Gigapod ([DomainFactory.gigapodManager]); the folder path is kept in the settings. */
class GigapodPickerAPIImpl(private val factory: DomainFactory) : CloudStoragePickerAPI {
    private val manager get() = factory.gigapodManager
    private val preferences get() = factory.preferenceRepository

    /**
     * Folder entries here have an empty date.
     */
    override suspend fun getFolderList(node: String?): List<BasePickerFile>? = manager.getFolderList(node)?.map {
        GigapodPickerFolder(it.data, "", PickerFolder(it.data, it.attr.id, null, it.attr.type, it.attr.create, it.attr.upload))
    }

    /** The folders, then the files, of [node]; the user's own folder when it is null or the root. */
    override suspend fun getFileList(node: BasePickerFile?): List<BasePickerFile>? {
        val list = manager.getFolderAndFileList(node?.getCloudFile()?.folderNode) ?: return null
        // Files are tagged with the folder node given in the reply, not with the node argument.
        return list.folders.map { GigapodPickerFolder(it.name, it.datetime, PickerFolder(it.name, it.node, it.nodeh, it.type, link = it.link)) } +
            list.files.map { GigapodPickerFile(it.name, it.datetime, list.node, PickerFile(it.id, it.name, it.size, it.sizetext, it.datetime, it.extension)) }
    }

    override fun updateFolderPath(folderNode: BasePickerFile, filePathList: MutableList<BasePickerFile>) =
        pathTo(folderNode, filePathList, { preferences.gigapodStorageFolderList = it }, GigapodPickerFolder::class.java)

    override fun getSavedFolderPathList(): List<BasePickerFile> = preferences.gigapodStorageFolderList

    override fun getRootFolder(): BasePickerFile = GigapodPickerFolder.fromJson(null)

    /** Gigapod makes no thumbnails. */
    override suspend fun getThumbnails(node: String?, fileSeqList: List<ThumbnailFileData>): List<ThumbnailFileData>? = null

    /**
     * Any picker item with a cloud file is downloaded by its file id.
     */
    override suspend fun downloadFile(item: BasePickerFile): Uri? = item.getCloudFile()?.let { manager.downloadFile(it.fileId)?.uri }

    /**
     * Unlike DirectCloud, the node and linkId are passed on, and the created link id is returned
     * along with the URL.
     */
    override suspend fun createFileLink(
        filename: String,
        fileId: String,
        node: String?,
        linkId: String?,
        linkShareOptions: AttachmentLinkShareOptions
    ): CreatedFileLink? = manager.createFileLink(GigapodManagerImpl.linkParameters(node, fileId, linkShareOptions, linkId))
        ?.let { CreatedFileLink(it.url, filename, it.linkid) }

    /** Gigapod has no viewer: a link of the default options shows the file. */
    override suspend fun createViewUrl(fileSeq: String): String? =
        manager.createFileLink(GigapodManagerImpl.linkParameters(null, fileSeq, AttachmentLinkShareOptions(), null))?.url

    /**
     * The file is sent as a batch of one. The result is null unless exactly one uploaded file
     * comes back, and a missing size text becomes empty.
     */
    override suspend fun uploadFile(node: String, name: String, file: IFile): UploadedFile? =
        manager.uploadFiles(FilesUploadRequest(node, listOf(UploadFile(name, file))), { _, _ -> }, { _, _ -> })?.singleOrNull()
            ?.let { UploadedFile(it.name, it.sizeText.orEmpty()) }
}
