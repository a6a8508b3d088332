/*
 * Pairs a server id string with an optional NoteExtraInfo, which defaults to null.
 */
package com.brivirix.hd3.domain.model

data class NoteUploadResult(
    val serverId: String,
    val extraInfo: NoteExtraInfo? = null
)
