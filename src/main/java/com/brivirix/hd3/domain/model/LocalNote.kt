/*
 * Carries a note's local id, optional server and history ids, text, modified time and extra info.
 */
package com.brivirix.hd3.domain.model

data class LocalNote(
    val id: Long,
    val serverId: String?,
    val historyId: String?,
    val subject: String? = null,
    val body: String? = null,
    val modifiedDate: Long = 0,
    val extraInfo: NoteExtraInfo? = null,
    val clientId: String? = null
)
