/*
 * Resolves a domain's logo to a local image path. The repository is read first. Only on a miss is
 * the service asked and the image downloaded, and the result is stored with the entity tag.
 */
package com.brivirix.hd3.data.manager.vendor

import android.net.Uri
import com.brivirix.hd3.api.base.SharedOkHttpClient
import com.brivirix.hd3.domain.model.LogoPath
import com.brivirix.hd3.domain.repository.CompanyLogoRepository
import com.rework.foundation.service.companylog.manager.CompanyLogoManager
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * The company logo service of the workspace [workspaceId]: a domain's logo is looked up there
 * once, its image downloaded into [folder] and kept in the [repository] with its entity tag.
 */
internal class CompanyLogoManagerImpl(
    private val api: VendorApi,
    private val workspaceId: String,
    private val repository: CompanyLogoRepository,
    private val folder: File,
) : CompanyLogoManager {

    override suspend fun getCompanyLogo(domain: String): LogoPath? {
        // A stored path is returned without any network request.
        repository.getCompanyLogoPath(domain)?.let { return it }
        return try {
            val logo = try {
                // The domain is lowercased, so case variants share one lookup and one file name.
                api.getObject("$workspaceId/" + Uri.encode(domain.lowercase()))
            } catch (e: VendorResponseException) {
                // A 404 means the service has no logo for the domain, and that is stored too. Any
                // other refusal is rethrown.
                if (e.status != 404) throw e
                null
            }
            val path = logo?.stringOrNull("url")?.let { download(it, File(folder, domain.lowercase())) }
            repository.store(null, domain, logo?.stringOrNull("eTag"), path)
            LogoPath(path)
        } catch (e: IOException) {
            null
        }
    }

    /** The image at [url], written into [file]; its path. */
    private fun download(url: String, file: File): String {
        // The download runs on the calling thread, and use closes the response. The parent folder
        // is created if needed, and the file is overwritten.
        SharedOkHttpClient.client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body?.takeIf { response.isSuccessful } ?: throw VendorResponseException(response.code, "no logo image at $url")
            file.parentFile?.mkdirs()
            file.outputStream().use { body.byteStream().copyTo(it) }
        }
        return file.absolutePath
    }
}
