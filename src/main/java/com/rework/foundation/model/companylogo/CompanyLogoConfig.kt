package com.rework.foundation.model.companylogo

/** Where the company logo of a workspace is fetched from. */
data class CompanyLogoConfig(val baseUrl: String, val workspaceId: String)
