/*
 * Holds one account's initial sync state with optional download counts and folder. It derives a
 * progress percentage, which toString renders as grouped counts plus a one-decimal percent, or as
 * an empty string when no download status is set.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.model.virtual.Folder

import java.math.RoundingMode
import java.text.DecimalFormat

import kotlin.ranges.coerceAtLeast

data class InitEmailSyncStatus(
    val accountId: Long,
    val status: InitSyncStatus,
    val downloadStatus: DownloadStatus? = null,
    val folder: Folder? = null
) {

    // Download progress in percent, never shown below 0.1 once a download status exists
    val percentage: Double
        get() {
            return if (downloadStatus == null) {
                0.0
            } else {
                (downloadStatus.downloaded.toDouble() / downloadStatus.total * 100).coerceAtLeast(0.1)
            }
        }

    override fun toString(): String {
        downloadStatus ?: return ""
        return String.format(
            "%s / %s (%s%%)",
            formatter.format(downloadStatus.downloaded),
            formatter.format(downloadStatus.total),
            percentFormatter.format(percentage)
        )
    }

    companion object {
        /**
         * Groups thousands, so 1234567 prints as 1,234,567 where the default locale uses commas.
         */
        private val formatter = DecimalFormat("#,###")

        private val percentFormatter: DecimalFormat = DecimalFormat("#.#").apply {
            roundingMode = RoundingMode.HALF_UP
        }
    }
}
