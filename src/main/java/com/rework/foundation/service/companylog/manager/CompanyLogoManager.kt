package com.rework.foundation.service.companylog.manager

import com.brivirix.hd3.domain.model.LogoPath

/** Client of the company logo service. */
interface CompanyLogoManager {
    /**
     * The logo of [domain]: the one kept, else downloaded once and kept (a path of null when the
     * domain has none, so that a letter photo stands in). Null when the service can't be reached.
     */
    suspend fun getCompanyLogo(domain: String): LogoPath?
}
