/*
 * Holds login and service values; only service and service_key are mutable.
 */
package com.brivirix.hd3.api.dcloud.model

data class TokenParameters(
        var service: String?,
        var service_key: String?,
        val companyCode: String?,
        val id: String?,
        val password: String?,
        val lang: String?
)
