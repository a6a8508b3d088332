/*
 * Wraps the DirectCloud REST endpoints in suspend calls that turn parameter objects into query
 * values and multipart form bodies, then hand them to one of two Retrofit services built from the
 * same interface. The API service is rooted at baseUrl plus "openapi/" and sends only device
 * headers; in the code shown, only getToken uses it. The APP service is rooted at "openapp/", also
 * sends the access token, and serves every other call. Both services are built on first use from
 * the current accessToken and savedLoginId, and updateAPIByLoginId rebuilds them, so a token set
 * with updateAccessToken reaches requests only when APP is next built. Uploads stream an IFile
 * through a progress-counting request body, and uploadFile2 keeps its Call in a field so that
 * cancelUpload can stop it.
 */
package com.brivirix.hd3.api.dcloud.network

import com.brivirix.hd3.api.base.SharedOkHttpClient
import com.brivirix.hd3.api.dcloud.model.CreateFileViewerResponse
import com.brivirix.hd3.api.dcloud.model.CreateFolderParameters
import com.brivirix.hd3.api.dcloud.model.CreateFolderResponse
import com.brivirix.hd3.api.dcloud.model.CreateLinkParameters
import com.brivirix.hd3.api.dcloud.model.CreateLinkResponse
import com.brivirix.hd3.api.dcloud.model.DownloadFileResponse
import com.brivirix.hd3.api.dcloud.model.DownloadThumbnailResponse
import com.brivirix.hd3.api.dcloud.model.DownloadThumbnailsParameters
import com.brivirix.hd3.api.dcloud.model.FileDownloadParameters
import com.brivirix.hd3.api.dcloud.model.FileListParameters
import com.brivirix.hd3.api.dcloud.model.FileListResponse
import com.brivirix.hd3.api.dcloud.model.FileUploadParameters
import com.brivirix.hd3.api.dcloud.model.FileViewerParameters
import com.brivirix.hd3.api.dcloud.model.FolderListParameters
import com.brivirix.hd3.api.dcloud.model.FolderListResponse
import com.brivirix.hd3.api.dcloud.model.LoginResponse
import com.brivirix.hd3.api.dcloud.model.TokenParameters
import com.brivirix.hd3.api.dcloud.model.UploadFileResponse
import com.brivirix.hd3.domain.platform.cypher.file.IFile
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer
import okio.source

import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

import so.rework.app.desktop.BuildConfig

class DirectCloudApiService(
    val deviceId: String,
    val deviceName: String,
    val osVersion: String,
    val appVersion: String,
    var accessToken: String?, // after login update
    var savedLoginId: String?,
    private val baseUrl: String = "https://api.directcloud.jp/"
) {

    companion object {
        const val SESSION_IS_TIMEOUT = "01"
    }

    /**
     * Built on first read from the values accessToken and savedLoginId hold at that moment; a null
     * token is sent as an empty access_token header value. The same instance is then returned
     * until updateAPIByLoginId replaces it.
     */
    private var app: DirectCloudApi? = null
        get() {
            if (field != null) {
                return field
            }
            val accessToken = accessToken ?: ""
            field =
                createApp(accessToken, deviceId, deviceName, osVersion, appVersion, savedLoginId)
            return field
        }

    /**
     * Built lazily like app but without the token, so it can be used before any login.
     */
    private var api: DirectCloudApi? = null
        get() {
            if (field != null) {
                return field
            }
            field = createApi(deviceId, deviceName, osVersion, appVersion, savedLoginId)
            return field
        }

    /**
     * Non-null views of the lazy fields; their getters build a service whenever the field is null,
     * so the !! holds unless building throws. Because building waits for first access, moshi,
     * which is declared further down, is already initialized by then.
     */
    val APP: DirectCloudApi
        get() = app!!
    val API: DirectCloudApi
        get() = api!!

    /**
     * Replaces both services with new ones built from the current accessToken, which is how a
     * token given to updateAccessToken gets into the APP headers. A non-null id is also saved in
     * savedLoginId, while null leaves savedLoginId as it was.
     */
    fun updateAPIByLoginId(id: String?) {
        if (id != null) {
            savedLoginId = id
            val accessToken = accessToken ?: ""
            app = createApp(accessToken, deviceId, deviceName, osVersion, appVersion, id)
            api = createApi(deviceId, deviceName, osVersion, appVersion, id)
        } else {
            val accessToken = accessToken ?: ""
            app = createApp(accessToken, deviceId, deviceName, osVersion, appVersion, null)
            api = createApi(deviceId, deviceName, osVersion, appVersion, null)
        }
    }

    /**
     * Only stores the token. An APP service that is already built keeps the token it captured, so
     * call updateAPIByLoginId afterwards to rebuild it.
     */
    fun updateAccessToken(token: String) {
        this.accessToken = token
    }

    /**
     * Uses reflection to map JSON to Kotlin classes, and both Retrofit converters share it.
     */
    val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * Derived from the shared client, so connections and the dispatcher are shared. Connect waits
     * 10 s, while reads and writes allow 60 s each for large transfers. A new builder each time, so
     * that one client's header interceptors don't reach the next one built.
     */
    val client: OkHttpClient.Builder get() = SharedOkHttpClient.client
        .newBuilder()
        .followRedirects(true)
        .connectTimeout(10L, TimeUnit.SECONDS)
        .writeTimeout(60L, TimeUnit.SECONDS)
        .readTimeout(60L, TimeUnit.SECONDS)

    /**
     * Logs in through the token-free API service. Each null credential is sent as an empty string
     * instead of being left out, so the form always has all five parts, and the "code" part
     * carries companyCode.
     */
    suspend fun getToken(tokenParameters: TokenParameters): Response<LoginResponse> {
        val requestBody: RequestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("service", tokenParameters.service ?: "")
            .addFormDataPart("service_key", tokenParameters.service_key ?: "")
            .addFormDataPart("code", tokenParameters.companyCode ?: "")
            .addFormDataPart("id", tokenParameters.id ?: "")
            .addFormDataPart("password", tokenParameters.password ?: "")
            .build()

        return API.getAccessToken(requestBody, tokenParameters.lang)
    }

    /**
     * A null node is passed as an empty string rather than null.
     */
    suspend fun getFolderList(folderListParameters: FolderListParameters): Response<FolderListResponse> {
        return APP.getFolderList(
            folderListParameters.node ?: "",
            folderListParameters.lang
        )
    }

    /**
     * The folder name goes in a one-part form body, while node and lang are passed to the APP
     * service as separate arguments.
     */
    suspend fun createFolder(createFolderRequest: CreateFolderParameters): Response<CreateFolderResponse> {
        val requestBody: RequestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("name", createFolderRequest.name)
            .build()
        return APP.createFolder(
            createFolderRequest.node,
            requestBody,
            createFolderRequest.lang
        )
    }

    /**
     * With no fileSeqs the body stays null, and downloadThumbnails receives null instead of an
     * empty form.
     */
    suspend fun getThumbnails(request: DownloadThumbnailsParameters): Response<DownloadThumbnailResponse> {
        var downThumbnail: RequestBody? = null
        if (request.fileSeqs != null) {
            downThumbnail = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file_seq", request.fileSeqs)
                .build()
        }

        return APP.downloadThumbnails(
            request.node,
            downThumbnail,
            request.lang
        )
    }

    /**
     * Sort, limit, offset and lang pass through unchanged; only node gets a fallback for null.
     */
    suspend fun getFileList(request: FileListParameters): Response<FileListResponse> {
        return APP.getFileList(
            request.node ?: "",
            request.sort,
            request.limit,
            request.offset,
            request.lang
        )
    }

    /**
     * target_seq and limit_count are sent as their toString text, and a null expiration_date
     * becomes an empty part, so all six parts are always present.
     */
    suspend fun createFileLink(request: CreateLinkParameters): Response<CreateLinkResponse> {
        // target_type, target_seq, view_option, password, expiration_date, limit_count
        val requestBody: RequestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("target_type", request.target_type)
            .addFormDataPart("target_seq", request.target_seq.toString())
            .addFormDataPart("view_option", request.view_option)
            .addFormDataPart("password", request.password)
            .addFormDataPart("expiration_date", request.expiration_date ?: "")
            .addFormDataPart("limit_count", request.limit_count.toString())
            .build()

        return APP.createFileLink(
            requestBody
        )
    }

    /**
     * Sends the same form as downloadFile, but the reply stays a raw ResponseBody instead of being
     * parsed by Moshi, so the caller must read and close it.
     */
    suspend fun directDownloadFile(request: FileDownloadParameters): Response<ResponseBody> {
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file_seq", request.file_seq)
            .addFormDataPart("flag_direct", request.flag_direct)
            .build()
        return APP.directDownloadFile(
            request.node,
            request.lang,
            requestBody
        )
    }

    suspend fun downloadFile(request: FileDownloadParameters): Response<DownloadFileResponse> {
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file_seq", request.file_seq)
            .addFormDataPart("flag_direct", request.flag_direct)
            .build()

        return APP.downloadFile(
            request.node,
            requestBody,
            request.lang
        )
    }

    /**
     * contentLength reports the given length, so it has to match the bytes the stream yields or
     * OkHttp rejects the body. writeTo drains the stream and closes it through use, so the body
     * can be written only once.
     */
    fun InputStream.asRequestBody(
        length: Long,
        contentType: MediaType? = null
    ): RequestBody = object : RequestBody() {
        override fun contentType() = contentType
        override fun contentLength() = length
        override fun writeTo(sink: BufferedSink) {
            source().use { sink.writeAll(it) }
        }
    }

    /**
     * Streams the IFile as a request body and reports progress as it goes; contentLength calls
     * length() each time it is read.
     */
    fun IFile.asRequestBody(
        contentType: MediaType? = null,
        onProgress: (bytesWritten: Long, totalBytes: Long) -> Unit
    ): RequestBody {
        return object : RequestBody() {
            override fun contentType(): MediaType? = contentType
            override fun contentLength(): Long = this@asRequestBody.length()
            /**
             * Each write opens a fresh file stream and restarts the count at zero, so a repeated
             * write reads the file again and reports progress from the start.
             */
            override fun writeTo(sink: BufferedSink) {
                val fileLength = contentLength()
                var bytesWritten = 0L

                // Reports the running byte count as data passes through to the real sink
                val forwardingSink = object : ForwardingSink(sink) {
                    // Counting happens after super.write, so the reported bytes have already
                    // reached the real sink. Progress advances one chunk at a time from the buffer
                    // above.
                    override fun write(source: Buffer, byteCount: Long) {
                        super.write(source, byteCount)
                        bytesWritten += byteCount
                        onProgress(bytesWritten, fileLength)
                    }
                }

                // Buffering above the counting sink groups small reads into larger writes, so
                // onProgress fires once per chunk rather than once per read.
                val bufferedSink = forwardingSink.buffer()
                val inputStream = this@asRequestBody.newBufferedInputStream()
                // use closes the source, and the file stream with it, even if writing throws.
                inputStream.source().use {
                    bufferedSink.writeAll(it)
                }

                // Pushes the last partly filled chunk down to the counting sink; without this
                // flush the final report, such as 1,000,000 of 1,000,000, would not be made. The
                // sink is flushed and not closed, because closing it would also close the sink
                // that OkHttp owns.
                bufferedSink.flush()

            }
        }
    }

    suspend fun uploadFile(
        request: FileUploadParameters,
        onProgress: (IFile, Int) -> Unit,
        onError: (IFile, Exception) -> Unit,
    ): Response<UploadFileResponse> {

        val file = request.file
        // Integer division turns progress into whole percents, so 250,000 of 1,000,000 gives 25,
        // and a total of 0 reports 0 instead of dividing by zero.
        val requestFile = file.asRequestBody("multipart/form-data".toMediaTypeOrNull()) { bytesWritten, totalBytes ->
            val percentage = if (totalBytes > 0) (bytesWritten * 100 / totalBytes).toInt() else 0
            onProgress(request.file, percentage)
        }
        // The file goes in a part named "Filedata", with request.name as its file name.
        val body = MultipartBody.Part.createFormData("Filedata", request.name, requestFile)

        return APP.uploadFile(
            request.node,
            body,
            request.lang
        )
    }

    /**
     * Holds the one upload that cancelUpload can reach; each call to uploadFile2 overwrites it, so
     * only the latest upload is tracked.
     */
    private var currentUploadCall: Call<UploadFileResponse>? = null

    /**
     * Does the same upload as uploadFile, but through a blocking Call run on the IO dispatcher and
     * stored so it can be cancelled from elsewhere.
     */
    suspend fun uploadFile2(
        request: FileUploadParameters,
        onProgress: (IFile, Int) -> Unit,
        onError: (IFile, Exception) -> Unit,
    ): Response<UploadFileResponse> {
        val file = request.file
        // Uses Double division, so 1 of 3 bytes gives 33. With totalBytes 0 and nothing written,
        // 0.0/0.0 is NaN, which toInt turns into 0.
        val requestFile = file.asRequestBody("multipart/form-data".toMediaTypeOrNull()) { bytesWritten, totalBytes ->
            // Calculate the percentage of the upload completed
            val percentage = (bytesWritten.toDouble() / totalBytes.toDouble() * 100).toInt()
            onProgress(request.file, percentage)
        }
        val body = MultipartBody.Part.createFormData("Filedata", request.name, requestFile)
        currentUploadCall = APP.uploadFile2(
            request.node,
            body,
            request.lang
        )
        try {
            return withContext(Dispatchers.IO) {
                // If cancelUpload cleared the field between the assignment and this line, the
                // elvis throws instead of running nothing.
                currentUploadCall?.execute() ?: throw IOException("Call is null")
            }
        } catch (e: Exception) {
            // Every failure is reported to onError and then rethrown, including the IOException
            // that execute raises after cancelUpload cancels the call.
            onError(request.file, e)
            // After cancelUpload the field is already null, so this line does nothing.
            currentUploadCall?.cancel()
            throw e
        }
    }

    /**
     * Does nothing when no upload is stored. Otherwise the execute call still running in
     * uploadFile2 fails with an IOException, which its catch block reports.
     */
    fun cancelUpload() {
        currentUploadCall?.cancel()
        currentUploadCall = null
    }

    suspend fun createFileViewer(request: FileViewerParameters): Response<CreateFileViewerResponse> {
        // The "file_seq" part takes its value from request.node.
        val requestBody: RequestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file_seq", request.node)
            .build()
        return APP.createViewer(
            requestBody
        )
    }

    /**
     * Each call gets a fresh builder from client, so interceptors added here stay on this service
     * alone.
     */
    private fun createApi(
        deviceId: String,
        deviceName: String,
        osVersion: String,
        appVersion: String,
        loginId: String?
    ): DirectCloudApi {
        val client = this.client
        // Interceptors run in the order they are added, so the logger below sees these headers.
        // addHeader appends, so a header that is already present gains a second value.
        client.addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
                val currentRequest: Request = chain.request()
                val newRequest: Request = currentRequest.newBuilder()
                    .addHeader("device_id", deviceId)
                    .addHeader("device_name", deviceName)
                    .addHeader("os_version", osVersion)
                    .addHeader("app_version", appVersion)
                    .build()

                return chain.proceed(newRequest)
            }
        })

        if (BuildConfig.DEBUG) {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BODY
            // Body-level logging also prints headers, so any access_token value is masked in the
            // output.
            logging.redactHeader("access_token")
            client.addInterceptor(logging)
        }

        val okHttpClient: OkHttpClient = client.build()

        val retrofit = Retrofit.Builder()
            .baseUrl(getApiUrl(loginId))
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

        return retrofit.create(DirectCloudApi::class.java)
    }

    /**
     * Builds the service like createApi does, but also adds the access_token header and roots
     * Retrofit at getAppUrl.
     */
    private fun createApp(
        accessToken: String,
        deviceId: String,
        deviceName: String,
        osVersion: String,
        appVersion: String,
        loginId: String?
    ): DirectCloudApi {
        val client = this.client
        // The token is captured in this closure, so later changes to accessToken never reach this
        // client.
        client.addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
                val currentRequest: Request = chain.request()
                val newRequest: Request = currentRequest.newBuilder()
                    .addHeader("access_token", accessToken)
                    .addHeader("device_id", deviceId)
                    .addHeader("device_name", deviceName)
                    .addHeader("os_version", osVersion)
                    .addHeader("app_version", appVersion)
                    .build()

                return chain.proceed(newRequest)
            }
        })

        if (BuildConfig.DEBUG) {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BODY
            logging.redactHeader("access_token")
            client.addInterceptor(logging)
        }

        val okHttpClient: OkHttpClient = client.build()

        val retrofit = Retrofit.Builder()
            .baseUrl(getAppUrl(loginId))
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

        return retrofit.create(DirectCloudApi::class.java)
    }

    /**
     * Only baseUrl decides the result; the id argument does not change it.
     */
    fun getAppUrl(id: String?): String {
        return baseUrl + "openapp/"
    }

    fun getApiUrl(id: String?): String {
        return baseUrl + "openapi/"
    }
}
