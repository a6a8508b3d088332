/*
 * Describes a network by its display name plus mobile and roaming flags.
 */
package com.brivirix.hd3.domain.model

data class NetworkInfo(
    val displayName: String,
    val isMobile: Boolean,
    val isRoaming: Boolean
)
