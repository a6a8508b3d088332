/*
 * Tracks a suggested-contact download as not downloaded, downloaded, failed or stopped.
 */
package com.brivirix.hd3.domain.model

enum class SuggestContactDownloadFlag {
    NotDownloaded,
    Downloaded,
    DownloadFailed,
    DownloadStop
}
