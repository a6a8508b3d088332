/*
 * Holds one log entry with its time, type, tag, account, flags and text.
 */
package com.brivirix.hd3.domain.model

data class LogData(
    val date: Long,
    val type: String,
    val tag: String?,
    val accountId: Long,
    val flags: Int,
    val description: String
)
