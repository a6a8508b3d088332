/*
 * Mutable parcelable record that locates an attachment by its ids and by optional message,
 * calendar or instance keys, and holds its file name and size.
 */
package com.brivirix.hd3.domain.model

import com.rework.foundation.platform.Parcelable
import com.rework.foundation.platform.Parcelize

@Parcelize
data class SynapAttachmentInfo(
    var searchType: Int,
    var attachmentId: Long,
    var itemId: Long,
    var internetMessageId: String? = null,
    var calUid: String? = null,
    var instanceId: String? = null,
    var fileName: String,
    var fileSize: Long
): Parcelable
