/*
 * Maps share permissions to string values and to integer orders, always resolving input to some
 * permission.
 */
package com.brivirix.hd3.domain.model.cloudstorage

enum class ShareOptionPermission(val value: String) {
    Preview("preview"),
    Download("download"),
    PreviewAndDownload("both");

    companion object {
        /**
         * @return download if value is invalid
         */
        @JvmStatic
        fun of(value: String) =
            when {
                Preview.value.equals(value, true) -> Preview
                else -> values().find {
                    // Matching ignores case, so "BOTH" resolves to PreviewAndDownload.
                    it.value.equals(value, true)
                } ?: Download
            }

        @JvmStatic
        fun fromOrder(order: Int) =
            when (order) {
                0 -> Preview
                1 -> Download
                2 -> PreviewAndDownload
                else -> PreviewAndDownload
            }
    }
}
