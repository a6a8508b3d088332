package com.brivirix.hd3.domain.entity.consts

/**
 * Bit flags that represent the state of an attachment.
 */
object AttachmentFlags {
    /**
     * If this flag is set, this attachment is used as an alternative part for the particular row
     * of calendar data, providing additional details about the event, or potentially serving as
     * a confirmation button. Thus, we should not be viewing it in the attachment.
     */
    const val FLAG_ICS_ALTERNATIVE_PART = 1 shl 0

    /**
     * Indicates that the user has requested a download of this attachment
     */
    const val FLAG_DOWNLOAD_USER_REQUEST = 1 shl 1

    /**
     * Indicates that the user is doing a forward on this attachment
     */
    const val FLAG_DOWNLOAD_FORWARD = 1 shl 2

    /**
     * Indicates that the load failed (i.e. aborted, unknown); used to inhibit retry
     */
    const val FLAG_DOWNLOAD_FAILED = 1 shl 3

    /**
     * Indicates that a background service is smart forwarding (i.e. we'll add this to the upsync
     * queue in a transaction that updates the Message record
     */
    const val FLAG_SMART_FORWARD = 1 shl 8

    /**
     * Indicates that policy disallows downloading this attachment
     */
    const val FLAG_POLICY_DISALLOWS_DOWNLOAD = 1 shl 9


    /**
     * Every flag here is one bit. Bits 4 to 7 are not assigned, so bits 0 to 3 and 8 to 21 combine
     * freely in one Int. This flag is bit 10, value 1024.
     */
    const val FLAG_DUMMY_ATTACHMENT = 1 shl 10

    /**
     * If this flag is set, this attachment will not be deleted when the mail is sent.
     */
    const val FLAG_DISALLOW_DELETE_WHEN_SEND_MAIL = 1 shl 11

    /**
     * If this flag is set, this attachment was extracted from S/MIME message.
     */
    const val FLAG_EXTRACTED_FROM_SMIME = 1 shl 12

    /**
     * Secure attachment.
     */
    const val FLAG_SECURE_ATTACHMENT = 1 shl 13

    /**
     * Signature attached file
     */
    const val FLAG_SIGNATURE_FILE = 1 shl 14

    /**
     * Indicates that the user is replying this attachment.
     */
    const val FLAG_DOWNLOAD_REPLY = 1 shl 15

    /**
     * Indicates that this attachment is shared calendar attachment file.
     */
    const val FLAG_SHARED_CALENDAR = 1 shl 16

    /**
     * Indicates that this attachment must not be deleted.
     */
    const val FLAG_DISALLOW_DELETE_ATTACHMENT = 1 shl 17

    /**
     * The draft attachment was uploaded to the exchange server.
     */
    const val FLAG_UPLOAD_DRAFTED = 1 shl 18

    /**
     * This flag is an attachment from Online search.
     */
    const val FLAG_ONLINE_SEARCH_EVENT = 1 shl 19

    /**
     * This flag is an attachment that should resize.
     */
    const val FLAG_RESIZE_ATTACHMENT_FILE = 1 shl 20

    /**
     * RFC822 message attachment with MIME.
     */
    const val FLAG_RFC822_MIME = 1 shl 21
}
