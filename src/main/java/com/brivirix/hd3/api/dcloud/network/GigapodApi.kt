/*
 * Declares the suspend HTTP calls a Retrofit client makes to a cloud storage service: login,
 * folder and file listings, download, folder creation, upload, and creating or updating links.
 * Only login gets a parsed CloudLoginResponse. Every other call returns a raw ResponseBody inside
 * Response, so callers must check the status and parse the body themselves. Request bodies come
 * ready-made from the caller. A null lang is left out of the query string.
 */
package com.brivirix.hd3.api.dcloud.network

import com.brivirix.hd3.domain.model.cloudstorage.gigapod.CloudLoginResponse

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Each path starts with a slash, so Retrofit resolves it against the host root of the base URL and
 * drops any path segment the base URL may have.
 */
interface GigapodApi {

    /**
     * 토큰을 만든다.
     */
    @POST("/app/pb/auth/login/")
    suspend fun login(
        @Body request: RequestBody,
        @Query("lang") lang: String?
    ): Response<CloudLoginResponse>

    /**
     * 폴더 리스트를 불러온다.(선택한 노드 기반)
     */
    @GET("/app/item/tree/{node}")
    suspend fun getFolderListWithNode(
        @Path("node") node: String?,
        @Query("lang") lang: String?
    ): Response<ResponseBody>

    /**
     * 폴더 리스트를 불러온다.(선택한 노드 기반이 아니다)
     */
    @GET("/app/item/tree")
    suspend fun getFolderListWithoutNode(
        @Query("lang") lang: String?
    ): Response<ResponseBody>

    /**
     * 파일 리스트를 불러온다. (선택한 폴더 기반)
     */
    @GET("/app/item/lists/{node}")
    suspend fun getFileListWithNode(
        @Path("node") node: String,
        @Query("lang") lang: String?
    ): Response<ResponseBody>

    /**
     * 파일 리스트를 불러온다.(선택한 폴더 기반이 아니다)
     */
    @GET("/app/item/lists")
    suspend fun getFileListWithoutNode(
        @Query("lang") lang: String?
    ): Response<ResponseBody>

    /**
     * 파일을 다운로드한다.
     */
    @GET("/app/item/download/{file-id}")
    suspend fun downloadFile(
        @Path("file-id") node: String
    ): Response<ResponseBody>

    /**
     * 폴더를 생성한다.
     */
    @POST("/app/item/folder/add")
    suspend fun createFolder(
        @Body body: RequestBody
    ): Response<ResponseBody>

    /**
     * 파일을 업로드한다.
     */
    @POST("/app/item/upload")
    suspend fun uploadFile(
        @Body body: RequestBody
    ): Response<ResponseBody>

    /**
     * 링크를 만든다.
     */
    @POST("/app/link/edit")
    suspend fun createLink(
        @Body body: RequestBody
    ): Response<ResponseBody>

    /**
     * 링크를 수정한다.
     */
    @POST("/app/link/edit/{link-id}")
    suspend fun updateLink(
        @Path("link-id") linkId: String,
        @Body body: RequestBody
    ): Response<ResponseBody>

    companion object {
        // Holds only scheme, host and port, so the absolute endpoint paths above attach directly
        // after it.
        const val BASE_API_URL = "https://cloud-api.example:13080"
    }
}
