/*
 * Wraps one optional result string, null unless one is given.
 */
package com.brivirix.hd3.domain.model.payment

data class PurchaseStatus(
    val result: String? = null
)
