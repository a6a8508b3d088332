/*
 * Groups an attachment's content URI and id, its sizes, UI state and flags.
 */
package com.brivirix.hd3.domain.model

data class AttachmentUpdate(
    val contentUri: String,
    val contentId: String,
    val size: Long,
    val downloadSize: Long,
    val uiState: Int,
    val flags: Int,
)
