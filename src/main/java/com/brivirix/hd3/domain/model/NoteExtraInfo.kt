/*
 * Extra note data that holds only a Long history id.
 */
package com.brivirix.hd3.domain.model

data class NoteExtraInfo(
    val historyId: Long,
)
