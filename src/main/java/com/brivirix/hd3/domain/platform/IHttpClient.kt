/*
 * Declares an HTTP client built on CommandExecutor: the host, user agent, locale, auth and header
 * values that requests need, plus hooks that build a request URI and add auth and extra headers.
 */
package com.brivirix.hd3.domain.platform

import com.brivirix.hd3.domain.http.CommandExecutor
import com.brivirix.hd3.domain.http.NxConnectionBase
import com.brivirix.hd3.domain.model.AuthInfo

import java.net.URI
import java.util.Locale

interface IHttpClient : CommandExecutor {
    val hostUrl: String

    val userAgent: String

    val roundTripId: String

    val acceptMultiPart: String

    val locale: Locale

    val mSWLHeaderValue: String

    val auth: AuthInfo

    fun makeRequestUri(path: String, queryParam: String): URI

    fun setAuthenticationHeader(request: NxConnectionBase)

    fun setExtraHeaders(request: NxConnectionBase)
}
