/*
 * Attachment details; uri and content type may be null, and size is text.
 */
package com.brivirix.hd3.domain.model.dav

import android.net.Uri

data class EasAttachmentData (
    val name: String,
    val uri: Uri?,
    val contentType:String?,
    val size: String)
