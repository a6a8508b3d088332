/*
 * Reads and writes per-domain company logo records through the database's generated logo queries.
 * Lookups return the first matching row or null. store chooses between updating an existing row
 * and inserting a new one based on whether the caller already had a logo path for that domain.
 */
package com.brivirix.hd3.data.repository

import android.content.Context

import app.rendavan.desktop.schema.CompanyLogoQueries

import com.brivirix.hd3.data.database.RendaVanDatabase
import com.brivirix.hd3.data.extension.executeAsOneFirstOrNull
import com.brivirix.hd3.domain.entity.CompanyLogoEntity
import com.brivirix.hd3.domain.model.LogoPath
import com.brivirix.hd3.domain.repository.CompanyLogoRepository

class CompanyLogoRepositoryImpl constructor(
    private val context: Context,
    private val database: RendaVanDatabase
) : CompanyLogoRepository {

    /**
     * Fetched from the database on every access rather than cached.
     */
    private val companyLogoQueries: CompanyLogoQueries get() {
        return database.companyLogoQueries
    }

    override fun getCompanyLogoPath(domain: String): LogoPath? {
        val result = executeAsOneFirstOrNull(companyLogoQueries.findCompanyLogoPath(domain))
        // Only the stored file path is carried into LogoPath; null when no row exists for the
        // domain.
        return result?.let {
            LogoPath(it.filePath)
        }
    }

    override fun getCompanyLogo(domain: String): CompanyLogoEntity? {
        return executeAsOneFirstOrNull(companyLogoQueries.findCompanyLogo(domain, ::CompanyLogoEntity))
    }

    override fun deleteCompanyLogo(domain: String) {
        companyLogoQueries.deleteCompanyhLogo(domain)
    }

    override fun clearLetterPhotoItems() {
        companyLogoQueries.clearNotPathItem()
    }

    /**
     * A non-null logoPath means a row already exists, so its eTag and path are updated. A null
     * logoPath inserts a new row with the last column null. The update takes eTag, path, domain
     * while the insert takes domain, path, eTag.
     */
    override fun store(logoPath: LogoPath?, domain: String, eTag: String?, path: String?) {
        if (logoPath != null) {
            companyLogoQueries.updateCompanyLogoETagAndFilePath(
                eTag,
                path,
                domain
            )
        } else {
            companyLogoQueries.insert(
                domain,
                path,
                eTag,
                null
            )
        }
    }

    companion object {
        const val TAG = "CompanyLogoRepository"
    }
}
