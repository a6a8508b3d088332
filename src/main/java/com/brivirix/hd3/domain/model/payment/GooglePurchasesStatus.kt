/*
 * Converts a numeric purchase state into one of three named states, so callers compare enum values
 * instead of raw numbers.
 */
package com.brivirix.hd3.domain.model.payment

enum class GooglePurchasesStatus {
    UnspecifiedState,
    Purchased,
    Pending
    ;

    companion object {
        /**
         * Only 1 gives Purchased and 2 gives Pending; null, 0 or any other number gives
         * UnspecifiedState, so it never throws.
         */
        fun of(value: Int?): GooglePurchasesStatus {
            if (value == null) {
                return UnspecifiedState
            } else {
                return when (value) {
                    1 -> Purchased
                    2 -> Pending
                    else -> UnspecifiedState
                }
            }
        }
    }
}
