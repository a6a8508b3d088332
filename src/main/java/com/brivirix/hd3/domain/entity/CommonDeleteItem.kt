/*
 * Immutable value holding a row id, an optional server id and sync flags.
 */
package com.brivirix.hd3.domain.entity

data class CommonDeleteItem(
    val id: Long,
    val serverId: String?,
    val syncFlags: Int
)
