/*
 * Gathers the user, device, protocol version and policy key values for authentication. Any of
 * these fields may be null.
 */
package com.brivirix.hd3.domain.model

data class AuthInfo(
    val userId: String?,
    val deviceId: String?,
    val deviceType: String?,
    val protocolVersion: EASVersion?,
    val policyKey: String?,
    val usePlainQueryOnly: String?,
    val useHexFormatDeviceId: String?,
)
