/*
 * Holds an account's upn with an optional aadId, compared by value.
 */
package com.brivirix.hd3.domain.model

data class IntuneIdentity(
    val upn: String,
    val aadId: String?,
)
