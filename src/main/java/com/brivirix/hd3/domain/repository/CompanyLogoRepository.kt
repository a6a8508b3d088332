/*
 * Declares a store of company logos keyed by domain string. Both reads may return null.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.CompanyLogoEntity
import com.brivirix.hd3.domain.model.LogoPath

interface CompanyLogoRepository {
    fun getCompanyLogoPath(domain: String): LogoPath?

    fun getCompanyLogo(domain: String): CompanyLogoEntity?

    fun deleteCompanyLogo(domain: String)

    /**
     * logoPath, eTag and path may each be null, and only domain is required.
     */
    fun store(logoPath: LogoPath?, domain: String, eTag: String?, path: String?)

    fun clearLetterPhotoItems()
}
