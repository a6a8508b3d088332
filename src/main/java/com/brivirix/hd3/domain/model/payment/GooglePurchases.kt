/*
 * Ties purchase data to an optional workspace id; only purchaseData is required.
 */
package com.brivirix.hd3.domain.model.payment

data class GooglePurchases(
        val workspace_id: Int? = null,
        val purchaseData: GooglePurchasesData
)
