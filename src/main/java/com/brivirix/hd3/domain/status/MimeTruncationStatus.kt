/*
 * Holds ordinal codes 0 to 8, where the name rather than the value carries the size limit, so code
 * 1 stands for 4096, not one.
 */
package com.brivirix.hd3.domain.status

object MimeTruncationStatus {
    // Value constants
    const val MIME_TRUNCATION_ALL = 0
    const val MIME_TRUNCATION_4096 = 1
    const val MIME_TRUNCATION_5120 = 2
    const val MIME_TRUNCATION_7168 = 3
    const val MIME_TRUNCATION_10240 = 4
    const val MIME_TRUNCATION_20480 = 5
    const val MIME_TRUNCATION_51200 = 6
    const val MIME_TRUNCATION_102400 = 7
    const val MIME_TRUNCATION_NONE = 8
}
