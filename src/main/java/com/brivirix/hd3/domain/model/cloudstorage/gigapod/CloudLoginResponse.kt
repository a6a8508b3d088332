/*
 * Login result read through Moshi; JSON key authentication_error fills authenticationError, and
 * all and authenticationError may be null.
 */
package com.brivirix.hd3.domain.model.cloudstorage.gigapod

import com.squareup.moshi.Json

data class CloudLoginResponse(@Json(name = "success") val success: Boolean,
                              @Json(name = "all") val all: String?,
                              @Json(name = "authentication_error") val authenticationError: String?)
