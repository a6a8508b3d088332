/*
 * Pairs a billing response code with an optional debug message.
 */
package com.brivirix.hd3.domain.model.payment

data class GooglePaymentResult(
    val responseCode: Int,
    val debugMessage: String? = null)
