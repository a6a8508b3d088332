/*
 * Server settings from auto-detection; the auto-config flag and both host-auth entries default to
 * false and null.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.HostAuthEntity

data class AutoDetectResult(
    val serverType: Int,
    val serverUrl: String?,
    val authorityUrl: String?,
    val isUseAutoConfig: Boolean = false,
    val recvHostAuth: HostAuthEntity? = null,
    val sentHostAuth: HostAuthEntity? = null
)
