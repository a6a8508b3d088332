/*
 * Holds a JSON reply carrying an access token and its expiry, which Moshi maps through the @Json
 * names; only success is non-nullable.
 */
package com.brivirix.hd3.api.dcloud.model

import com.squareup.moshi.Json

data class LoginResponse(
    @Json(name = "success")
    val success: Boolean,
    @Json(name = "access_token")
    val access_token: String?,
    @Json(name = "expire")
    val expire: String?,
    @Json(name = "expire_timestamp")
    val expire_timestamp: Long?,
    @Json(name = "all")
    val all: String?,
    @Json(name = "result_code")
    val result_code: String?
)
