@file:JvmName("IHttpClientKt")

package com.brivirix.hd3.domain.platform

import com.brivirix.hd3.domain.model.EASVersion

/**
 * Newest first; the legacy list keeps only the two 14.x versions.
 */
val versionSupportByClient = arrayOf(
    EASVersion.EAS_16_1, EASVersion.EAS_16_0, EASVersion.EAS_14_1, EASVersion.EAS_14_0
)

val versionSupportedByClientLegacy = arrayOf(
    EASVersion.EAS_14_1, EASVersion.EAS_14_0
)

/**
 * Keys of the Properties that NetworkManager.createHttpClient builds a client from: the endpoint,
 * the sign-in and this device, and the protocol versions the server offers.
 */
const val HTTP_CLIENT_HOST_URL = "hostUrl"
const val HTTP_CLIENT_LOGIN = "login"
const val HTTP_CLIENT_PASSWORD = "password"
const val HTTP_CLIENT_DEVICE_ID = "deviceId"
const val HTTP_CLIENT_DEVICE_TYPE = "deviceType"
const val HTTP_CLIENT_PROTOCOL_VERSION = "protocolVersion"
const val HTTP_CLIENT_POLICY_KEY = "policyKey"
