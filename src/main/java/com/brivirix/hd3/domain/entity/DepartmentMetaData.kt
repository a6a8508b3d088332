/*
 * Immutable value pairing a server id with an expanded flag; equality compares both.
 */
package com.brivirix.hd3.domain.entity

data class DepartmentMetaData(
    val serverId: String,
    val expanded: Boolean
)
