/*
 * Retrofit interface for a cloud storage open API covering token issue, folder and file listing,
 * folder creation, share links, viewers, uploads, downloads and thumbnails. Every call except
 * uploadFile2 is a suspend function returning Response, so HTTP errors come back as non-successful
 * responses that the caller must check rather than as exceptions. Request bodies arrive as
 * ready-built RequestBody or multipart parts, so callers own their encoding and content type.
 * Endpoint paths have no leading slash and are appended to the base URL path given to Retrofit, so
 * that base must end with a slash.
 */
package com.brivirix.hd3.api.dcloud.network

import com.brivirix.hd3.api.dcloud.model.CreateFileViewerResponse
import com.brivirix.hd3.api.dcloud.model.CreateFolderResponse
import com.brivirix.hd3.api.dcloud.model.CreateLinkResponse
import com.brivirix.hd3.api.dcloud.model.DownloadFileResponse
import com.brivirix.hd3.api.dcloud.model.DownloadThumbnailResponse
import com.brivirix.hd3.api.dcloud.model.FileListResponse
import com.brivirix.hd3.api.dcloud.model.FolderListResponse
import com.brivirix.hd3.api.dcloud.model.LoginResponse
import com.brivirix.hd3.api.dcloud.model.UploadFileResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit builds the implementation from each method's annotations; the node value is inserted as
 * a path segment, and nullable lang queries are left out of the URL when null.
 */
interface DirectCloudApi {

    /**
     * D-Cloud token 정보를 발급한다.
     */
    @POST("jauth/token")
    suspend fun getAccessToken(
        @Body request: RequestBody,
        @Query("lang") lang: String?
    ): Response<LoginResponse>

    /**
     * 폴더 리스트를 불러온다.
     * 例) https://api.directcloud.jp/openapi/v1/folders/index/{node}
     */
    @GET("v1/folders/index/{node}")
    suspend fun getFolderList(
        @Path("node") node: String?,
        @Query("lang") lang: String?
    ): Response<FolderListResponse>

    /**
     * 폴더를 생성한다.
     * 例) https://api.directcloud.jp/openapi/v1/folders/create/{node}
     */
    @POST("v1/folders/create/{node}")
    suspend fun createFolder(
        @Path("node") node: String,
        @Body body: RequestBody,
        @Query("lang") lang: String? = null
    ): Response<CreateFolderResponse>

    /**
     * 파일 리스트를 불러온다.
     * 例) https://api.directcloud.jp/openapi/v1/files/index/{node}
     */
    @GET("v1/files/index/{node}")
    suspend fun getFileList(
        @Path("node") node: String,
        @Query("sort") sort: String? = null,
        @Query("limit") limit: Int? = null,
        @Query("offset") offset: Int? = null,
        @Query("lang") lang: String? = null
    ): Response<FileListResponse>

    /**
     * 공유 링크를 생성한다.
     * 例) https://api.directcloud.jp/openapi/v1/links/create
     */
    @POST("v1/links/create")
    suspend fun createFileLink(
        @Body body: RequestBody
    ): Response<CreateLinkResponse>

    /**
     * 파일 뷰어를 생성한다.
     * 例) https://api.directcloud.jp/openapi/v1/viewer/create
     */
    @POST("v1/viewer/create")
    suspend fun createViewer(
        @Body body: RequestBody
    ): Response<CreateFileViewerResponse>

    /**
     * 파일을 업로드한다.
     * 例) https://api.directcloud.jp/openapi/v1/files/upload/{node}
     */
    @Multipart
    @POST("v1/files/upload/{node}")
    suspend fun uploadFile(
        @Path("node") node: String,
        @Part file: MultipartBody.Part,
        @Query("lang") lang: String? = null
    ): Response<UploadFileResponse>

    /**
     * Same endpoint as uploadFile, but non-suspending and returning a Call, so nothing is sent
     * until the caller runs execute() or enqueue(); a Call runs only once, and clone() gives a
     * fresh one for a retry.
     */
    @Multipart
    @POST("v1/files/upload/{node}")
    fun uploadFile2(
        @Path("node") node: String,
        @Part file: MultipartBody.Part,
        @Query("lang") lang: String? = null
    ): Call<UploadFileResponse>

    /**
     * 파일을 다운로드한다.
     * 例) https://api.directcloud.jp/openapi/v1/files/download/{node}
     */
    @POST("v1/files/download/{node}")
    suspend fun directDownloadFile(
        @Path("node") node: String,
        @Query("lang") lang: String? = null,
        @Body body: RequestBody
    ): Response<ResponseBody>

    /**
     * Posts to the same path as directDownloadFile, but Retrofit converts the body into
     * DownloadFileResponse instead of handing back the raw ResponseBody stream that
     * directDownloadFile returns. Parameters bind by annotation rather than position, so the
     * differing order of body and lang across the two methods changes nothing on the wire.
     */
    @POST("v1/files/download/{node}")
    suspend fun downloadFile(
        @Path("node") node: String,
        @Body body: RequestBody,
        @Query("lang") lang: String? = null
    ): Response<DownloadFileResponse>

    /**
     * 썸네일을 다운로드한다.
     * 例) https://api.directcloud.jp/openapi/v1/thumbnails/compress/{node}
     */
    @POST("v1/thumbnails/compress/{node}")
    suspend fun downloadThumbnails(
        @Path("node") node: String,
        @Body body: RequestBody? = null,
        @Query("lang") lang: String? = null
    ): Response<DownloadThumbnailResponse>

    /**
     * Compile-time constants, read as DirectCloudApi.BASE_API_URL when building the Retrofit
     * instance.
     */
    companion object {

        // Kept alongside the API base; both end with a slash so relative paths resolve beneath
        // them.
        const val BASE_APP_URL = "https://api.directcloud.jp/openapp/"
        const val BASE_API_URL = "https://api.directcloud.jp/openapi/"
    }
}
