/*
 * Holds two display names and a server id, with a nullable parent server id.
 */
package com.brivirix.hd3.domain.manager

data class StructuredItem(
    val fullDisplayName: String,
    val displayName: String,
    val serverId: String,
    val parentServerId: String?
)
