/*
 * The message reads "err=Inactive message=" when the cause is null or has no message.
 */
package com.brivirix.hd3.domain.exception

class PaymentException(val errorType: PaymentErrorType, e: Exception? = null) : Exception("err=$errorType message=${e?.message ?: ""}", e)
