/*
 * Message record holding read flag, nullable server and history ids, timestamp and category.
 */
package com.brivirix.hd3.domain.model

data class LocalEmailMessage(
    val id: Long,
    val flagRead: Boolean,
    val serverId: String?,
    val historyId: String?,
    val timestamp: Long,
    val category: String?
)
