/*
 * Immutable per-category sync permissions; every category defaults to allowed.
 */
package com.brivirix.hd3.domain.restriction

data class AllowSyncOption(
    val email: Boolean = true,
    val calendar: Boolean = true,
    val contacts: Boolean = true,
    val tasks: Boolean = true,
    val notes: Boolean = true
)
