package com.brivirix.hd3.domain.entity.consts

object EmailDMSFlags {
    /**
     * These are sequential states 0 to 10, not bits, so compare with ==, since e.g. 3 equals 1 or
     * 2. Outgoing (1, 2, 8, 9) and incoming (3 to 7, 10) values are interleaved, so no single
     * range check separates the two groups.
     */
    const val FLAG_DMS_NONE = 0

    /**
     * The cache file sent to the exchange server will be added as a separate attachment,
     * and the cache file will be saved as a DMS info file.
     */
    const val FLAG_DMS_OUTGOING_FILE = 1

    /**
     * The cache file sent to the exchange server will not be added as a separate attachment.
     */
    const val FLAG_DMS_OUTGOING_SEND = 2

    /**
     * DMS file download success.
     */
    const val FLAG_DMS_INCOMING_SUCCESS = 3

    /**
     * DMS file download failure.
     */
    const val FLAG_DMS_INCOMING_FAILED = 4

    /**
     * DMS file download pending.
     */
    const val FLAG_DMS_INCOMING_PENDING = 5

    /**
     * DMS file download request.
     */
    const val FLAG_DMS_INCOMING_INPROGRESS = 6

    /**
     * DMS file download prepare.
     */
    const val FLAG_DMS_INCOMING_PREPARE = 7

    /**
     * The cache file sent to the exchange server will not be added as a separate attachment.
     * The cache file will be immediately deleted after upload is completed.
     */
    const val FLAG_DMS_OUTGOING_SEND_AND_DELETE = 8

    /**
     * DMS file upload failed.
     */
    const val FLAG_DMS_OUTGOING_UPLOAD_FAILED = 9

    /**
     * Incoming DMS file upload failed.
     */
    const val FLAG_DMS_INCOMING_UPLOAD_FAILED = 10
}
