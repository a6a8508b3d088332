/*
 * Declares what callers read from one parsed email: multipart, HTML and attachment checks, its
 * body, text and calendar parts, inline attachments, reply and id headers, sensitivity and S/MIME
 * flags.
 */
package com.brivirix.hd3.domain.platform

import com.brivirix.hd3.domain.entity.AttachmentEntity

import java.util.ArrayList

interface IEmlEmail {
    fun hasMultipartBody(): Boolean

    fun isTruncated(mimeTruncated: Boolean): Boolean

    fun isExistAttachment(): Boolean

    fun hasHtmlBody(): Boolean

    val body: String?

    val textBody: String?

    val iCalendar: String?

    val inlineAttachments: ArrayList<AttachmentEntity>?

    fun getReplyTo(): String?

    val messageId: String?

    val sensitivity: Int

    val inReplyTo: String?

    /**
     * Bit mask for the S/MIME flags.
     */
    val sMIMEFlags: Int
}
