/*
 * Failure kinds that PaymentException embeds in its message after err=.
 */
package com.brivirix.hd3.domain.exception

enum class PaymentErrorType {
    Inactive,
    InvalidAccount,
    InvalidMasterPayment,
    UnknownError
}
