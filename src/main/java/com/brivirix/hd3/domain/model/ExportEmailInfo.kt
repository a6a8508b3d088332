/*
 * Holds one exported message's sender, subject, time, id, file name and size.
 */
package com.brivirix.hd3.domain.model

data class ExportEmailInfo(
    var sender: String = "",
    val subject: String,
    val timestamp: Long,
    val messageId: String?,
    val filename: String?,
    val size: Long
)
