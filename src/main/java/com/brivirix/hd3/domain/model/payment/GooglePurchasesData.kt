/*
 * Describes one store purchase record, with every field nullable and defaulting to null, so a
 * record can be built from partial data.
 */
package com.brivirix.hd3.domain.model.payment

data class GooglePurchasesData(
    val payment_method: String? = null,
    val email: String? = null,
    val orderId: String? = null,
    val packageName: String? = null,
    val productId: String? = null,
    val purchaseTime: Long? = null,
    val purchaseState: GooglePurchasesStatus? = null,
    val purchaseToken: String? = null,
    val quantity: Int? = null,
    val autoRenewing: Boolean? = null,
    val acknowledged: Boolean? = null,
)
