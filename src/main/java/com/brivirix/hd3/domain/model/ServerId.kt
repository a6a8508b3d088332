/*
 * Bundles a nullable server id, an optional change key and a raw id that defaults to -1.
 */
package com.brivirix.hd3.domain.model

data class ServerId @JvmOverloads constructor(
    val serverId: String?,
    val changeKey: String? = null,
    val rawId: Long = -1
)
