/*
 * Pairs local account and mailbox keys with a graph id and message flags.
 */
package com.brivirix.hd3.domain.model

data class GraphMeta(
        val id: Long,
        val accountKey: Long,
        val mailboxKey: Long,
        val graphId: String,
        val focused: Boolean,
        val internetMessageId: String?
)
