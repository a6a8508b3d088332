/*
 * Mutable holder of an error code with an optional display name, redirect login and two host auth
 * entries.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.entity.HostAuthEntity

import kotlin.jvm.JvmOverloads

data class AutoDiscoverItemResult @JvmOverloads constructor(
    var errorCode: Int,
    var displayName: String? = null,
    var redirectLogin: String? = null,
    var hostAuth: HostAuthEntity? = null,
    var sendAuth: HostAuthEntity? = null
)
