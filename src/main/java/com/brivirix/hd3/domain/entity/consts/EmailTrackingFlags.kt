/*
 * Two independent tracking bits, delivery (1) and read receipt (2); both together give 3.
 */
package com.brivirix.hd3.domain.entity.consts

object EmailTrackingFlags {
    const val FLAG_TRACKING_DELIVERY: Int = (1 shl 0)

    const val FLAG_TRACKING_READ_RECEIPT: Int = (1 shl 1)
}
