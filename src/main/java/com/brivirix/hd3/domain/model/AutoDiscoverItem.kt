/*
 * Immutable holder of an error code plus optional host auth, display name and redirect email
 * address.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.entity.HostAuthEntity

data class AutoDiscoverItem(
    val errorCode: Int,
    val hostAuth: HostAuthEntity?,
    val displayName: String?,
    val redirectLoginEmailAddress: String?
)
