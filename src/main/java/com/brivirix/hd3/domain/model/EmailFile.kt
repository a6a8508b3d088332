/*
 * Parcelable link from an attachment to its message, with an optional content URI.
 */
package com.brivirix.hd3.domain.model

import com.rework.foundation.platform.Parcelable

data class EmailFile(
    val attachmentId: Long,
    val messageId: Long,
    val contentUri: String?
) : Parcelable
