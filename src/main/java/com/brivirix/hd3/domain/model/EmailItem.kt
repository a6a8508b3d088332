/*
 * Pairs a Long id with a nullable syncServerId and a mailboxKey.
 */
package com.brivirix.hd3.domain.model

data class EmailItem(
    val id: Long,
    val syncServerId: String?,
    val mailboxKey: Long
)
