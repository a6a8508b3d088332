/*
 * Declares the Gmail REST calls that send a message, create or replace a draft, and insert a
 * message. Each call takes a caller-built raw request body and puts the user id in the path.
 */
package com.brivirix.hd3.api.gsuite.service

import com.brivirix.hd3.domain.model.response.GmailDraftResponse
import com.brivirix.hd3.domain.model.response.GmailMessageItem

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface GmailSendMailApi {

    @POST("gmail/v1/users/{userId}/messages/send")
    fun sendMail(
        @Path("userId") userId: String,
        @Body requestParam: RequestBody
    ): Call<GmailMessageItem>?

    @POST("gmail/v1/users/{userId}/drafts")
    fun createMail(
        @Path("userId") userId: String,
        @Body requestParam: RequestBody
    ): Call<GmailDraftResponse>?

    @PUT("gmail/v1/users/{userId}/drafts/{id}")
    fun updateMail(
        @Path("userId") userId: String,
        @Path("id") draftId: String,
        @Body requestParam: RequestBody
    ): Call<GmailDraftResponse>?

    @POST("gmail/v1/users/{userId}/messages")
    fun updateNote(
        @Path("userId") userId: String,
        @Body requestParam: RequestBody
    ): Call<GmailMessageItem>?
}
