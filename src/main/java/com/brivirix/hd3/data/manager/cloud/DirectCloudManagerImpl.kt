/*
 * Talks to DirectCloud for folders, files, links, thumbnails and uploads, and maps each API reply
 * into a domain model. Every call reads the service through a getter that rebuilds it when the
 * host setting changes. Most calls go through signedIn, which retries once after signing in again
 * with the login that login stored. orNull turns an IOException into a logged null.
 * uploadFilesAndCreateLinks chains getAttachmentsDirectory, uploadFile and createFileLink for each
 * file.
 */
package com.brivirix.hd3.data.manager.cloud

import android.net.Uri
import android.os.Build
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.dcloud.model.CreateFolderParameters
import com.brivirix.hd3.api.dcloud.model.CreateLinkParameters
import com.brivirix.hd3.api.dcloud.model.DownloadThumbnailsParameters
import com.brivirix.hd3.api.dcloud.model.FileDownloadParameters
import com.brivirix.hd3.api.dcloud.model.FileListParameters
import com.brivirix.hd3.api.dcloud.model.FileUploadParameters
import com.brivirix.hd3.api.dcloud.model.FileViewerParameters
import com.brivirix.hd3.api.dcloud.model.FolderListParameters
import com.brivirix.hd3.api.dcloud.model.TokenParameters
import com.brivirix.hd3.api.dcloud.network.DirectCloudApiService
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.manager.DirectCloudManager
import com.brivirix.hd3.domain.model.cloudstorage.AttachmentLinkShareOptions
import com.brivirix.hd3.domain.model.cloudstorage.FilesUploadRequest
import com.brivirix.hd3.domain.model.cloudstorage.UploadFile
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.CloudStorageCreateFolderResponse
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.CloudStorageDownloadFileResponse
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.CloudStorageFile
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.CloudStorageFileLinkResponse
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.CloudStorageFileList
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.CloudStorageFileResponse
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.CloudStorageFileViewerResponse
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.CloudStorageFolder
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.CloudStorageLogin
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.CloudStorageUploadFileResponse
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.CreateFolderRequest
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.DirectCloudToken
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.FileDownloadRequest
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.FileLinkRequest
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.FileListRequest
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.FileUploadRequest
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.FileViewerRequest
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.FolderListRequest
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.LoginRequest
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.ThumbnailRequest
import com.brivirix.hd3.domain.model.cloudstorage.directcloud.ThumbnailResponse
import com.brivirix.hd3.domain.model.drive.CloudShareLink
import com.brivirix.hd3.domain.model.drive.CloudShareLinkState
import com.brivirix.hd3.domain.model.drive.DriveUploadFile
import com.brivirix.hd3.domain.model.drive.JiranCloudStorageShareLink
import com.brivirix.hd3.domain.model.drive.StorageType
import com.brivirix.hd3.domain.platform.cypher.file.IFile
import okhttp3.ResponseBody
import retrofit2.Response
import so.rework.app.desktop.BuildConfig
import java.io.File
import java.io.IOException
import java.util.Locale

/**
 * DirectCloud over 005's DirectCloudApiService. Its host is the setting
 * PreferenceRepository.directCloudUrl (DirectCloud's own when unset); the sign-in's login and token
 * are kept in the settings, and a timed-out session is signed in again with that login. Failed
 * calls give null, as the interface says.
 */
class DirectCloudManagerImpl(private val factory: DomainFactory) : DirectCloudManager {
    /**
     * Read through the factory on every use, not held.
     */
    private val preferences get() = factory.preferenceRepository
    /**
     * The host the cached service was built for, paired with that service; it is read and replaced
     * only inside the service getter's lock.
     */
    private var current: Pair<String, DirectCloudApiService>? = null

    /** The service for the host the setting names, made again when the setting changes. */
    private val service: DirectCloudApiService
        get() = synchronized(this) {
            // A blank or missing setting falls back to DEFAULT_URL. Otherwise trailing slashes are
            // trimmed and exactly one is added, so "host//" and "host" both become "host/", and
            // the cache compares equal forms.
            val url = preferences.directCloudUrl?.takeIf { it.isNotBlank() }?.let { it.trimEnd('/') + "/" } ?: DEFAULT_URL
            // A cached service is reused only for the same host. A new one takes the token and
            // login id stored at that moment, so a host change keeps the current sign-in.
            current?.takeIf { it.first == url }?.second ?: DirectCloudApiService(
                factory.appDeviceIdManager.deviceIdDcloud, Build.MODEL ?: "", Build.VERSION.RELEASE ?: "", BuildConfig.VERSION_NAME,
                preferences.directToken?.access_token, preferences.directCloudLoginId, url
            ).also { current = url to it }
        }

    override suspend fun login(loginRequest: LoginRequest): CloudStorageLogin? {
        // Without a service key, no request is sent.
        if (loginRequest.service_key.isNullOrEmpty()) return CloudStorageLogin(false, CloudStorageLogin.REULST_CODE_NOT_HAS_SERVICE_KEY)
        // A network failure gives null, unlike a refused sign-in, which gives a failed result
        // below.
        val reply = orNull {
            service.getToken(TokenParameters(loginRequest.service, loginRequest.service_key, loginRequest.companyCode, loginRequest.id,
                loginRequest.password, getLanguage())).body()
        } ?: return null
        val token = reply.access_token
        // A reply that reports success but carries no token still counts as a failed sign-in.
        if (!reply.success || token.isNullOrEmpty()) return CloudStorageLogin(false, CloudStorageLogin.RESULT_CODE_LOGIN_FAIL)
        // The token and login are stored before the live service is updated, so a service rebuilt
        // later starts signed in. signedIn reads directCloudLogin from here to sign in again.
        preferences.directToken = DirectCloudToken(token, reply.expire, reply.expire_timestamp)
        preferences.directCloudLogin = loginRequest
        preferences.directCloudLoginId = loginRequest.id
        service.updateAccessToken(token)
        service.updateAPIByLoginId(loginRequest.id)
        return CloudStorageLogin(true)
    }

    /**
     * The default locale's language code, sent with most requests.
     */
    override fun getLanguage(): String = Locale.getDefault().language

    override suspend fun getFolderList(folderListRequest: FolderListRequest): List<CloudStorageFolder>? = orNull {
        // An unsuccessful reply gives null, and a reply with no list also gives null rather than
        // an empty list.
        signedIn({ getFolderList(FolderListParameters(folderListRequest.node, getLanguage())) }) { it.result_code }?.takeIf { it.success }?.lists?.map {
            CloudStorageFolder(it.datetime, it.name, it.dir_seq, it.parent_node, it.node, it.type)
        }
    }

    override suspend fun getFileList(fileListRequest: FileListRequest): CloudStorageFileList? = orNull {
        val request = FileListParameters(fileListRequest.node, fileListRequest.sort, fileListRequest.limit, fileListRequest.offset, getLanguage())
        // A missing total counts as 0 and a missing lastPage as true, so a paging caller stops on
        // an incomplete reply.
        signedIn({ getFileList(request) }) { it.result_code }?.takeIf { it.success }?.let { reply ->
            CloudStorageFileList(reply.total ?: 0, reply.lastPage ?: true, reply.lists?.map {
                CloudStorageFile(it.datetime, it.name, it.fileSeq, it.creator, it.extension, it.size, it.sizetext)
            })
        }
    }

    override suspend fun createFileLink(fileLinkRequest: FileLinkRequest): CloudStorageFileLinkResponse? = orNull {
        with(fileLinkRequest) {
            val request = CreateLinkParameters(target_type, target_seq, view_option, expiration_date, flag_readable, flag_writable, limit_count, password)
            // The link's name is the request's filename, not anything the server sent.
            signedIn({ createFileLink(request) }) { it.result_code }?.takeIf { it.success }?.let { CloudStorageFileLinkResponse(it.url, filename) }
        }
    }

    override suspend fun directDownloadFile(fileDownloadRequest: FileDownloadRequest): CloudStorageDownloadFileResponse? = orNull {
        with(fileDownloadRequest) {
            // Goes straight to the service, without signedIn, so a timed-out session is not
            // renewed here.
            val body = service.directDownloadFile(FileDownloadParameters(node, name, file_seq, "Y", getLanguage())).body()
            // A JSON body is a server message rather than the file, so it gives null. Otherwise
            // the bytes go to cacheDir/directcloud/<name> and replace any earlier file of that
            // name.
            body?.takeIf { it.contentType()?.subtype != "json" }?.let { CloudStorageDownloadFileResponse(it.saveTo(File(factory.fileManager.cacheDir, "directcloud/$name"))) }
        }
    }

    /** The file's download address (flag_direct "N"), rather than its bytes. */
    override suspend fun downloadFile(fileDownloadRequest: FileDownloadRequest): CloudStorageFileResponse? = orNull {
        with(fileDownloadRequest) {
            signedIn({ downloadFile(FileDownloadParameters(node, name, file_seq, "N", getLanguage())) }) { it.result_code }?.takeIf { it.success }
                ?.let { CloudStorageFileResponse(it.url) }
        }
    }

    /** The folder "Attachments" of the user's own box, made when it isn't there. */
    override suspend fun getAttachmentsDirectory(): CloudStorageFolder {
        // Throws instead of giving null, because this method's result is not nullable; a failed
        // folder list lands here as an IOException.
        val box = getFolderList(FolderListRequest(null))?.firstOrNull { it.type == CloudStorageFolder.TYPE_MY_BOX }
            ?: throw IOException("DirectCloud gave no folder list")
        // Matches the folder by its exact name only.
        getFolderList(FolderListRequest(box.node))?.firstOrNull { it.name == ATTACHMENTS }?.let { return it }
        val made = createFolder(CreateFolderRequest(box.node, ATTACHMENTS)) ?: throw IOException("DirectCloud made no folder $ATTACHMENTS")
        // The create reply has no date, so it is empty. The new node fills both node fields, and
        // the parent's type is copied.
        return CloudStorageFolder("", made.name, made.node, box.node, made.node, box.type)
    }

    /**
     * Uploads run one after another. A file that fails is dropped from the list, so the result is
     * never null and may be shorter than the request.
     */
    override suspend fun uploadFiles(
        filesUploadRequest: FilesUploadRequest,
        onProgress: (UploadFile, Int) -> Unit,
        onError: (UploadFile, Exception) -> Unit
    ): ArrayList<CloudStorageUploadFileResponse>? = filesUploadRequest.uploadFileList.mapNotNullTo(ArrayList()) { item ->
        uploadFile(FileUploadRequest(filesUploadRequest.node, item.fileName, item.file), { _, progress -> onProgress(item, progress) }, { _, e -> onError(item, e) })
    }

    /** Uploads through the cancelable call, so that [cancelUpload] stops it; a failure is told to [onError]. */
    override suspend fun uploadFile(
        fileUploadRequest: FileUploadRequest,
        onProgress: (IFile, Int) -> Unit,
        onError: (IFile, Exception) -> Unit
    ): CloudStorageUploadFileResponse? = orNull {
        val file = fileUploadRequest.file
        val request = FileUploadParameters(fileUploadRequest.node, fileUploadRequest.name, file, getLanguage())
        // uploadFile2 is handed the callbacks itself, so it can report progress while sending.
        val reply = signedIn({ uploadFile2(request, onProgress, onError) }) { it.result_code }
        val seq = reply?.file_seq
        // A reply without success or without a file sequence is a refusal; the server's full
        // answer goes into the error message.
        if (reply?.success != true || seq == null) {
            onError(file, IOException("DirectCloud refused ${fileUploadRequest.name}: ${reply?.all}"))
            null
        } else {
            // A missing name falls back to the requested one, a missing extension to empty, and a
            // missing size to 0.
            CloudStorageUploadFileResponse(reply.name ?: fileUploadRequest.name, seq, reply.extension.orEmpty(), reply.size ?: 0, reply.sizetext.orEmpty())
        }
    }

    /**
     * Not wrapped in orNull, so an IOException reaches the caller. An unsuccessful reply gives a
     * viewer with a null url.
     */
    override suspend fun createViewer(fileUploadRequest: FileViewerRequest): CloudStorageFileViewerResponse =
        CloudStorageFileViewerResponse(signedIn({ createFileViewer(FileViewerParameters(fileUploadRequest.file_seq)) }) { it.result_code }?.takeIf { it.success }?.url)

    override suspend fun createFolder(createFolderRequest: CreateFolderRequest): CloudStorageCreateFolderResponse? = orNull {
        signedIn({ createFolder(CreateFolderParameters(createFolderRequest.node, createFolderRequest.name, getLanguage())) }) { it.result_code }?.takeIf { it.success }
            ?.let { CloudStorageCreateFolderResponse(it.name, it.node, it.path) }
    }

    override suspend fun downloadThumbnails(request: ThumbnailRequest): ThumbnailResponse? = orNull {
        signedIn({ getThumbnails(DownloadThumbnailsParameters(request.node, request.file_seqs, getLanguage())) }) { it.result_code }?.takeIf { it.success }
            ?.let { ThumbnailResponse(it.download_url, request.node) }
    }

    /** Each file goes into [getAttachmentsDirectory] and is shared with a link made with [shareOptions]. */
    override suspend fun uploadFilesAndCreateLinks(
        updateFileList: List<DriveUploadFile>,
        shareOptions: AttachmentLinkShareOptions,
        onProgress: (DriveUploadFile, Int) -> Unit,
        onError: (DriveUploadFile, Exception) -> Unit
    ): List<CloudShareLink>? {
        // A missing folder throws IOException out of this method before any file is tried.
        val folder = getAttachmentsDirectory()
        return updateFileList.mapNotNull { item ->
            val uploaded = uploadFile(FileUploadRequest(folder.node, item.displayName, item.file), { _, p -> onProgress(item, p) }, { _, e -> onError(item, e) })
                ?: return@mapNotNull null
            // Runs only after the upload succeeded, so a file whose link fails stays in the folder
            // but is left out of the result.
            val link = createFileLink(linkRequest(item.displayName, uploaded.file_seq, shareOptions))
            val url = link?.url ?: run {
                onError(item, IOException("DirectCloud made no link to ${item.displayName}"))
                return@mapNotNull null
            }
            // The file's content URI is the key CloudStorageUploaderManagerImpl stores these links
            // under. The sequence is kept as text with the folder node.
            JiranCloudStorageShareLink(url, item.displayName, uploaded.size.toLong(), StorageType.DirectCloud, item.file.contentUri,
                uploaded.file_seq.toString(), folder.node, linkShareOptions = shareOptions, state = CloudShareLinkState.Uploaded)
        }
    }

    /**
     * Acts on the service the getter gives at this moment.
     */
    override fun cancelUpload() = service.cancelUpload()

    /**
     * The reply of [call]; when DirectCloud answers that the session has timed out, signs in again
     * with the login the settings keep and runs it once more.
     */
    private suspend fun <T> signedIn(call: suspend DirectCloudApiService.() -> Response<T>, resultCode: (T) -> String?): T? {
        val reply = service.call().body()
        val login = preferences.directCloudLogin
        // Retries only for a session timeout and only when a stored login signs in again.
        // Otherwise the first reply, or null, is returned. login calls getToken directly, so this
        // cannot loop, and it updates the same service instance, so the retry carries the new
        // token.
        if (reply == null || resultCode(reply) != DirectCloudApiService.SESSION_IS_TIMEOUT || login == null || login(login)?.success != true) return reply
        return service.call().body()
    }

    companion object {
        private const val DEFAULT_URL = "https://api.directcloud.jp/"
        /**
         * GigapodManagerImpl uses the same folder name.
         */
        const val ATTACHMENTS = "Attachments"

        /** A read-only link to file [seq] as [options] say. */
        fun linkRequest(filename: String, seq: Int, options: AttachmentLinkShareOptions) = FileLinkRequest(filename, FileLinkRequest.TARGET_TYPE_FILE, seq,
            options.getViewOption(), options.getExpirationDate(), FileLinkRequest.READABLE_YES, FileLinkRequest.WRITABLE_NO, options.visitLimit, options.password)
    }
}

/** The result of [call], or null when it fails for want of an answer. */
internal inline fun <T> orNull(call: () -> T?): T? = try {
    // Only an IOException is caught; other exceptions propagate. Being inline, the block may call
    // suspend functions when used inside one.
    call()
} catch (e: IOException) {
    LogTimber.w(e)
    null
}

/** Writes this body into [file] and gives the file's address. */
internal fun ResponseBody.saveTo(file: File): Uri {
    // The mkdirs result is ignored; a folder that can't be made surfaces as an IOException when
    // the stream opens.
    file.parentFile?.mkdirs()
    // Both streams are closed even when the copy fails, which can leave a partial file behind.
    use { body -> file.outputStream().use { body.byteStream().copyTo(it) } }
    return Uri.fromFile(file)
}
