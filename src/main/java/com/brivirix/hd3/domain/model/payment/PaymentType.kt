/*
 * Maps payment-source text to a fixed set of payment types, falling back to Trial for anything
 * unrecognised.
 */
package com.brivirix.hd3.domain.model.payment

enum class PaymentType {
    Paddle,
    Redeem,
    InApp,
    Trial

    ;

    companion object {
        /**
         * Case is ignored, so "INAPP" matches InApp; null, empty or other text gives Trial.
         */
        fun of(value: String?): PaymentType {
            return when {
                value.isNullOrEmpty() -> Trial
                value.equals("paddle", ignoreCase = true) -> Paddle
                value.equals("redeem", ignoreCase = true) -> Redeem
                value.equals("inApp", ignoreCase = true) -> InApp
                else -> Trial
            }
        }
    }
}
