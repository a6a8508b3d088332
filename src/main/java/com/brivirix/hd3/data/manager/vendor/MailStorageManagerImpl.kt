/*
 * Uploads a file to the mail storage service and returns a share link for it. The share options go
 * in the query string. The file goes as the request body. The reply's "url" and "id" fill the
 * returned link.
 */
package com.brivirix.hd3.data.manager.vendor

import android.net.Uri
import com.brivirix.hd3.data.manager.cloud.asRequestBody
import com.brivirix.hd3.domain.model.cloudstorage.AttachmentLinkShareOptions
import com.brivirix.hd3.domain.model.drive.CloudShareLinkState
import com.brivirix.hd3.domain.model.drive.RendaVanStorageShareLink
import com.brivirix.hd3.domain.model.drive.StorageType
import com.brivirix.hd3.domain.platform.cypher.file.IFile
import com.rework.foundation.service.mailstorage.manager.MailStorageManager
import okhttp3.MediaType.Companion.toMediaType

/**
 * The mail storage that [api] calls: a file goes up as the request's body, and the reply names it
 * and the link that shares it.
 */
internal class MailStorageManagerImpl(private val api: VendorApi) : MailStorageManager {

    override suspend fun upload(name: String, file: IFile, options: AttachmentLinkShareOptions): RendaVanStorageShareLink {
        // Uri.Builder percent-encodes each value. "expires" is added only when the options give an
        // expiration date for this storage type. encodedQuery carries no leading "?", so the path
        // below adds one.
        val query = Uri.Builder().appendQueryParameter("name", name)
            .appendQueryParameter("password", options.password).appendQueryParameter("limit", options.visitLimit.toString())
            .apply { options.getExpirationDate(StorageType.RendaVanStorage)?.let { appendQueryParameter("expires", it) } }.build().encodedQuery
        // The whole file is the body as a raw octet-stream. Missing "url" or "id" fields make
        // getString throw JSONException.
        val reply = api.postObject("files?$query", file.asRequestBody("application/octet-stream".toMediaType()))
        // The size comes from the local file, not the reply. The link starts in the Uploaded
        // state.
        return RendaVanStorageShareLink(reply.getString("url"), name, file.length(), StorageType.RendaVanStorage, file.contentUri, reply.getString("id"),
            options, CloudShareLinkState.Uploaded)
    }
}
