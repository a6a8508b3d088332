package com.brivirix.hd3.data.manager.vendor

import android.net.Uri
import com.brivirix.hd3.api.base.SharedOkHttpClient
import com.brivirix.hd3.data.manager.cloud.asRequestBody
import com.brivirix.hd3.domain.model.cloudstorage.AttachmentLinkShareOptions
import com.brivirix.hd3.domain.model.drive.CloudShareLinkState
import com.brivirix.hd3.domain.model.drive.RendaVanStorageShareLink
import com.brivirix.hd3.domain.model.drive.StorageType
import com.brivirix.hd3.domain.platform.cypher.file.IFile
import com.rework.foundation.service.mailstorage.manager.MailStorageManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import org.json.JSONObject

/**
 * The mail storage at [baseUrl], signed in with the token that [token] gives: a file goes up as
 * the request's body, and the reply names it and the link that shares it.
 */
internal class MailStorageManagerImpl(private val baseUrl: String, private val token: () -> String?) : MailStorageManager {

    override suspend fun upload(name: String, file: IFile, options: AttachmentLinkShareOptions): RendaVanStorageShareLink {
        val url = Uri.parse(baseUrl.trimEnd('/') + "/files").buildUpon().appendQueryParameter("name", name)
            .appendQueryParameter("password", options.password).appendQueryParameter("limit", options.visitLimit.toString())
            .apply { options.getExpirationDate(StorageType.RendaVanStorage)?.let { appendQueryParameter("expires", it) } }.build().toString()
        val request = Request.Builder().url(url).post(file.asRequestBody("application/octet-stream".toMediaType())).apply { token()?.let { header("Authorization", "Bearer $it") } }.build()
        val reply = SharedOkHttpClient.client.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw VendorResponseException(response.code, runCatching { JSONObject(text).getString("error") }.getOrDefault(text))
            JSONObject(text)
        }
        return RendaVanStorageShareLink(reply.getString("url"), name, file.length(), StorageType.RendaVanStorage, file.contentUri, reply.getString("id"),
            options, CloudShareLinkState.Uploaded)
    }
}
