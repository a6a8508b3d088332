/*
 * Combines an optional payment check with a free-extension window; every property falls back to a
 * default when checkPayment is null.
 */
package com.brivirix.hd3.domain.model.payment

import org.joda.time.DateTime

data class LicenseResult(
    val checkPayment: CheckPaymentResult?,
    val extendFreeStart: Long,
    val extendFreeEnd: Long,
) {
    val isLicensed: Boolean
        get() = checkPayment?.result ?: true

    val status: PaymentStatus
        get() = checkPayment?.status ?: PaymentStatus.Expired

    val nextBillDate: String
        get() = checkPayment?.nextBillDate ?: ""

    val isExtendFree: Boolean
        get() {
            val now = DateTime.now()
            // Both bounds are exclusive epoch-millisecond instants, so the exact start or end
            // moment gives false.
            return now.isAfter(extendFreeStart) && now.isBefore(extendFreeEnd)
        }
}
