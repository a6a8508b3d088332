/*
 * Maps status text to a fixed set of payment states and falls back to Expired, so unknown input is
 * never treated as active.
 */
package com.brivirix.hd3.domain.model.payment

enum class PaymentStatus {
    Active,
    Trialing,
    Canceled,
    Expired,
    Pending,
    Deleted,

    ;

    companion object {
        /**
         * Matching ignores case, so "ACTIVE" gives Active; null, empty or unlisted text such as
         * "paused" gives Expired.
         */
        fun of(value: String?): PaymentStatus {
            return when {
                value.isNullOrEmpty() -> Expired
                value.equals("active", ignoreCase = true) -> Active
                value.equals("trialing", ignoreCase = true) -> Trialing
                value.equals("canceled", ignoreCase = true) -> Canceled
                value.equals("pending", ignoreCase = true) -> Pending
                value.equals("deleted", ignoreCase = true) -> Deleted
                else -> Expired
            }
        }
    }
}
