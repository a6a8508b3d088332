package com.brivirix.hd3.domain.entity.consts

/**
 * Auto-download attachment mode.
 */
object AccountAttachmentAutoDownloadMode {
    /**
     * Download large attachments when connected to Wi-Fi only.
     */
    const val AUTO_DOWNLOAD_MODE_WIFI_ONLY = 0

    /**
     * Download large attachments whenever available.
     */
    const val AUTO_DOWNLOAD_MODE_ANY = 1
}
