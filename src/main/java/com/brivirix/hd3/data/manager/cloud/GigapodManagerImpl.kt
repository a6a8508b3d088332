/*
 * Talks to Gigapod through Retrofit, with replies read by Moshi, and keeps its session in an
 * in-memory cookie jar on a client of its own. JSON calls go through parse, which wraps signedIn
 * in orNull. signedIn signs in once more on a 401 with the login that login stored, and the new
 * session cookie reaches the retry through the jar. uploadFilesAndCreateLinks chains
 * getAttachmentsDirectory, uploadFiles and createFileLink for each file.
 */
package com.brivirix.hd3.data.manager.cloud

import com.brivirix.hd3.api.base.SharedOkHttpClient
import com.brivirix.hd3.api.dcloud.network.GigapodApi
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.manager.GigapodManager
import com.brivirix.hd3.domain.model.cloudstorage.AttachmentLinkShareOptions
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
import com.brivirix.hd3.domain.model.drive.CloudShareLink
import com.brivirix.hd3.domain.model.drive.CloudShareLinkState
import com.brivirix.hd3.domain.model.drive.DriveUploadFile
import com.brivirix.hd3.domain.model.drive.JiranCloudStorageShareLink
import com.brivirix.hd3.domain.model.drive.StorageType
import com.brivirix.hd3.domain.platform.cypher.file.IFile
import com.brivirix.hd3.domain.utils.mime.MimeUtility
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.Dispatcher
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okio.BufferedSink
import okio.source
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.io.File
import java.io.IOException
import java.util.Locale

/**
 * Gigapod over 005's Retrofit GigapodApi. Its host is the setting PreferenceRepository.gigapodUrl
 * (GigapodApi.BASE_API_URL when unset). The sign-in is a session cookie, renewed with the login the
 * settings keep when a call finds it expired. Failed calls give null.
 */
class GigapodManagerImpl(private val factory: DomainFactory) : GigapodManager {
    private val preferences get() = factory.preferenceRepository
    /**
     * The reflective Kotlin adapter lets parse read any model class without generated adapters.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    /**
     * Lives only in memory and is locked on itself. After a restart the first call gets a 401, and
     * signedIn signs in again.
     */
    private val cookies = mutableListOf<Cookie>()

    /** Its own dispatcher, so that [cancelUpload] stops this client's calls only. */
    private val client = SharedOkHttpClient.client.newBuilder().dispatcher(Dispatcher()).cookieJar(object : CookieJar {
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) = synchronized(this@GigapodManagerImpl.cookies) {
            // An incoming cookie replaces every stored one of the same name, whatever its domain
            // or path. With A and B stored, a reply setting B leaves A and the new B.
            this@GigapodManagerImpl.cookies.removeAll { old -> cookies.any { it.name == old.name } }
            this@GigapodManagerImpl.cookies += cookies
        }

        // Only cookies whose domain, path and secure flag match the request are sent.
        override fun loadForRequest(url: HttpUrl) = synchronized(cookies) { cookies.filter { it.matches(url) } }
    }).build()
    /**
     * The host the cached api was built for, paired with that api; every api shares the one
     * client, so cookies survive a host change.
     */
    private var current: Pair<String, GigapodApi>? = null

    private val api: GigapodApi
        get() = synchronized(this) {
            // Unlike DirectCloud, the setting is used as written. Retrofit requires a base URL
            // whose path ends in "/", so the setting must keep its slash.
            val url = preferences.gigapodUrl?.takeIf { it.isNotBlank() } ?: GigapodApi.BASE_API_URL
            current?.takeIf { it.first == url }?.second ?: Retrofit.Builder().baseUrl(url).client(client)
                .addConverterFactory(MoshiConverterFactory.create(moshi)).build().create(GigapodApi::class.java).also { current = url to it }
        }

    override val language: String get() = Locale.getDefault().language

    /**
     * Any new session cookie arrives through the jar; the login result is not checked here.
     */
    override suspend fun refreshCookie(loginRequest: GigapodLoginParameters) {
        login(loginRequest)
    }

    override suspend fun login(gigapodLoginParameters: GigapodLoginParameters): GigapodLoginResponse? {
        // A network failure gives null.
        val reply = orNull { api.login(form("id" to gigapodLoginParameters.id, "password" to gigapodLoginParameters.password), language).body() } ?: return null
        if (!reply.success) {
            // A reply naming an authentication error is told apart from any other failed sign-in.
            return GigapodLoginResponse(false, if (reply.authenticationError != null) GigapodLoginResponse.RESULT_CODE_AUTHENTICATION else GigapodLoginResponse.RESULT_CODE_LOGIN_FAIL)
        }
        // Stored only on success; signedIn uses it to sign in again.
        preferences.gigapodLogin = gigapodLoginParameters
        return GigapodLoginResponse(true)
    }

    override suspend fun logout() {
        // Forgetting the login stops signedIn from signing back in. Nothing is sent to the server.
        synchronized(cookies) { cookies.clear() }
        preferences.gigapodLogin = null
    }

    override suspend fun getFolderList(node: String?): List<GigapodCloudRootFolder>? =
        parse(Types.newParameterizedType(List::class.java, GigapodCloudRootFolder::class.java)) {
            if (node == null) getFolderListWithoutNode(language) else getFolderListWithNode(node, language)
        }

    override suspend fun getFolderAndFileList(node: String?): GigapodCloudFolderAndFile? =
        parse<GigapodCloudFolderAndFile>(GigapodCloudFolderAndFile::class.java) {
            if (node == null) getFileListWithoutNode(language) else getFileListWithNode(node, language)
        }?.takeIf { it.success }

    override suspend fun downloadFile(node: String): GigapodDownloadFileResponse? = orNull {
        // Read raw rather than through parse, because the body is the file itself.
        val response = signedIn { downloadFile(node) }
        val disposition = response.headers()["Content-Disposition"]
        // Takes the encoded filename* value after "''" and percent-decodes it, else the plain
        // filename parameter. Only the last path segment is kept, and empty, "." or ".." are
        // dropped. Example: filename*=UTF-8''..%2Fa%20b.txt gives "../a b.txt", then "a b.txt".
        val name = (disposition?.substringAfter("''", "")?.ifEmpty { null }?.let { java.net.URLDecoder.decode(it, "UTF-8") }
            ?: MimeUtility.getHeaderParameter(disposition, "filename"))
            ?.substringAfterLast('/')?.substringAfterLast('\\')?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
        // Saved under cacheDir/gigapod/<node>/, named after the node when the header gave no
        // usable name. A missing body gives null.
        response.body()?.let { GigapodDownloadFileResponse(it.saveTo(File(factory.fileManager.cacheDir, "gigapod/$node/" + (name ?: node)))) }
    }

    /** The folder "Attachments" of the user's own folder, made when it isn't there. */
    override suspend fun getAttachmentsDirectory(): GigapodCloudCreateFolderResponse? {
        // A missing root gives null here, while uploadFilesAndCreateLinks turns that null into an
        // exception.
        val root = getFolderAndFileList(null) ?: return null
        // An existing folder is returned as a successful create reply, so callers handle both
        // cases alike.
        root.folders.firstOrNull { it.name == DirectCloudManagerImpl.ATTACHMENTS }?.let { return GigapodCloudCreateFolderResponse(true, null, it.name, it.node, it.nodeh) }
        return parse<GigapodCloudCreateFolderResponse>(GigapodCloudCreateFolderResponse::class.java) {
            createFolder(form("node" to root.node, "name" to DirectCloudManagerImpl.ATTACHMENTS))
        }?.takeIf { it.success }
    }

    /** A new link, or with a link id the link's new options. */
    override suspend fun createFileLink(fileLinkParameters: FileLinkParameters): GigapodLinkResponse? = with(fileLinkParameters) {
        // form drops null fields but keeps empty strings, so for example a null count is simply
        // not sent.
        val body = form("type" to type, "node" to node, "fid" to fid, "password" to password, "expdate" to expdate,
            "expdate_unlimited" to expdate_unlimited, "count" to count)
        val id = linkId
        // No link id creates a link; a link id updates that link with these options.
        parse<GigapodLinkResponse>(GigapodLinkResponse::class.java) { if (id == null) createLink(body) else updateLink(id, body) }?.takeIf { it.success }
    }

    /** Progress is told when a file is up; a failure is told to [onError] and the file left out. */
    override suspend fun uploadFiles(
        filesUploadRequest: FilesUploadRequest,
        onProgress: (UploadFile, progress: Int) -> Unit,
        onError: (UploadFile, exception: Exception) -> Unit
    ): ArrayList<GigapodFileUploadResponse>? = filesUploadRequest.uploadFileList.mapNotNullTo(ArrayList()) { item ->
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("node", filesUploadRequest.node)
            .addFormDataPart("file", item.fileName, item.file.asRequestBody("application/octet-stream".toMediaTypeOrNull())).build()
        val reply = parse<GigapodFileUploadResponse>(GigapodFileUploadResponse::class.java) { uploadFile(body) }
        // A network failure also reaches onError here, because parse gives null and the message
        // then ends in "null". A reply without an id counts as refused.
        if (reply?.success != true || reply.id == null) {
            onError(item, IOException("Gigapod refused ${item.fileName}: ${reply?.all}"))
            null
        } else {
            // Progress is told only once, as 100, after the server accepted the file.
            onProgress(item, 100)
            reply
        }
    }

    /** Each file goes into [getAttachmentsDirectory] and is shared with a link made with [shareOptions]. */
    override suspend fun uploadFilesAndCreateLinks(
        updateFileList: List<DriveUploadFile>,
        shareOptions: AttachmentLinkShareOptions,
        onProgress: (DriveUploadFile, Int) -> Unit,
        onError: (DriveUploadFile, Exception) -> Unit
    ): List<CloudShareLink>? {
        val folder = getAttachmentsDirectory() ?: throw IOException("Gigapod has no folder ${DirectCloudManagerImpl.ATTACHMENTS}")
        return updateFileList.mapNotNull { item ->
            val upload = UploadFile(item.displayName, item.file)
            val uploaded = uploadFiles(FilesUploadRequest(folder.node, listOf(upload)), { _, p -> onProgress(item, p) }, { _, e -> onError(item, e) })
                ?.singleOrNull() ?: return@mapNotNull null
            // Can't be null: uploadFiles keeps only replies with an id.
            val fileId = uploaded.id!!
            val link = createFileLink(linkParameters(folder.node, fileId, shareOptions, null))
            val url = link?.url ?: run {
                onError(item, IOException("Gigapod made no link to ${item.displayName}"))
                return@mapNotNull null
            }
            // A missing or non-numeric size counts as 0. The link id is kept so linkParameters can
            // later update this link.
            JiranCloudStorageShareLink(url, item.displayName, uploaded.size?.toLongOrNull() ?: 0, StorageType.GIGAPOD, item.file.contentUri, fileId,
                folder.node, link.linkid, shareOptions, CloudShareLinkState.Uploaded)
        }
    }

    /**
     * Cancels every queued and running call on this client, including link creation, but none on
     * other clients, since the dispatcher is private.
     */
    override fun cancelUpload() = client.dispatcher.cancelAll()

    companion object {
        /** A link to file [fileId] in [node] as [options] say; with [linkId], that link's new options. */
        fun linkParameters(node: String?, fileId: String, options: AttachmentLinkShareOptions, linkId: String?): FileLinkParameters {
            // An empty expiry sends expdate "" together with expdate_unlimited "Y"; a set expiry
            // sends expdate_unlimited "". A visit limit of 0 or less leaves count out, while 5
            // sends "5".
            val expiry = options.getExpirationDate(StorageType.GIGAPOD).orEmpty()
            return FileLinkParameters(FileLinkParameters.TARGET_TYPE_FILE, node, fileId, options.password, expiry, if (expiry.isEmpty()) "Y" else "",
                options.visitLimit.takeIf { it > 0 }?.toString(), linkId)
        }

        /** The link's address: its server and path. */
        val GigapodLinkResponse.url: String get() = server.orEmpty() + linkpath.orEmpty()
    }

    /** Runs [call]; when the session has expired, signs in again with the kept login and runs it once more. */
    private suspend fun signedIn(call: suspend GigapodApi.() -> Response<ResponseBody>): Response<ResponseBody> {
        val response = api.call()
        val login = preferences.gigapodLogin
        // Only a 401 with a stored login triggers a new sign-in, and only one retry runs. Because
        // refreshCookie's result is ignored, a failed sign-in still returns the retry's response.
        if (response.code() != 401 || login == null) return response
        refreshCookie(login)
        return api.call()
    }

    /** The reply of [call] read as [type], or null when it fails. */
    private suspend fun <T> parse(type: java.lang.reflect.Type, call: suspend GigapodApi.() -> Response<ResponseBody>): T? = orNull {
        // Retrofit gives no body for a non-2xx response, so that case yields null. use closes the
        // body after it is read.
        signedIn(call).body()?.use { moshi.adapter<T>(type).fromJson(it.string()) }
    }

    private fun form(vararg fields: Pair<String, String?>): RequestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
        .apply { fields.forEach { (name, value) -> value?.let { addFormDataPart(name, it) } } }.build()
}

/** This file's bytes as a request body of [type]. */
internal fun IFile.asRequestBody(type: MediaType?) = object : RequestBody() {
    override fun contentType() = type
    // Lets OkHttp send a fixed length rather than chunking.
    override fun contentLength() = length()
    override fun writeTo(sink: BufferedSink) {
        // Opens a fresh stream on every write, so the body can be sent again on a retry; each
        // stream is closed afterwards.
        newBufferedInputStream().source().use { sink.writeAll(it) }
    }
}
