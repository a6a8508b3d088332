/*
 * Holds the old index codes 0 to 5 for attachment auto-download size limits, all deprecated, plus
 * one default limit.
 */
package com.brivirix.hd3.domain.entity.consts

/**
 * Auto-download attachment size limits
 */
object AccountAttachmentAutoDownloadSize {

    @Deprecated("")
    const val AUTO_DOWNLOAD_SIZE_LIMIT_1MB = 0

    @Deprecated("")
    const val AUTO_DOWNLOAD_SIZE_LIMIT_3MB = 1

    @Deprecated("")
    const val AUTO_DOWNLOAD_SIZE_LIMIT_5MB = 2

    @Deprecated("")
    const val AUTO_DOWNLOAD_SIZE_LIMIT_10MB = 3

    @Deprecated("")
    const val AUTO_DOWNLOAD_SIZE_LIMIT_20MB = 4

    @Deprecated("")
    const val AUTO_DOWNLOAD_SIZE_LIMIT_NONE = 5

    /**
     * 1048576 is 1024 × 1024, matching the 1 MB note; it is a size, not one of the index codes
     * above.
     */
    const val DEFAULT_AUTO_DOWNLOAD_SIZE = 1048576 // 1 MB
}
