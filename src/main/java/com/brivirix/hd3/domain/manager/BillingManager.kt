/*
 * Runs a Google Play purchase flow. It fetches the payment item, buys, checks and acknowledges
 * purchases, and registers purchase data with a server for an account to get subscription info.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.exception.NFALException
import com.brivirix.hd3.domain.model.payment.GooglePayment
import com.brivirix.hd3.domain.model.payment.GooglePaymentResult
import com.brivirix.hd3.domain.model.payment.GooglePurchasesData
import com.brivirix.hd3.domain.model.payment.SubscribeInfo

interface BillingManager {
    @Throws(NFALException::class)
    suspend fun paymentItem(): GooglePayment?
    suspend fun buyNow()
    @Throws(NFALException::class)
    suspend fun retryAcknowledge()
    suspend fun acknowledgePurchase(purchase: GooglePurchasesData): GooglePaymentResult?
    suspend fun checkPurchases(): GooglePurchasesData?
    @Throws(NFALException::class)
    suspend fun registerReworkServer(
        account: AccountEntity,
        purchaseData: GooglePurchasesData,
    ): SubscribeInfo?

    suspend fun destroy()
}
