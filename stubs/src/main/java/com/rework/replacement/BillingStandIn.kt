/*
 * Stand-in for the app store's billing service, which can't be had here. It answers unpaid: nothing
 * is bought and no purchase is found, unless a test's own call gives it one ([setPurchase]).
 */
package com.rework.replacement

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.accountsetup.SkuItemType
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.interactor.interactors.BillingCompleteInteractor
import com.brivirix.hd3.domain.manager.BillingManager
import com.brivirix.hd3.domain.manager.BillingResultListener
import com.brivirix.hd3.domain.model.payment.GooglePayment
import com.brivirix.hd3.domain.model.payment.GooglePaymentResult
import com.brivirix.hd3.domain.model.payment.GooglePurchasesData
import com.brivirix.hd3.domain.model.payment.SubscribeInfo

class BillingStandIn(private val factory: DomainFactory, private val listener: BillingResultListener?) : BillingManager {
    private var purchase: GooglePurchasesData? = null

    /** For a test only: the purchase the store reports from now on. */
    fun setPurchase(purchase: GooglePurchasesData?) {
        this.purchase = purchase
    }

    override suspend fun paymentItem(): GooglePayment = GooglePayment(sku = SkuItemType.Membership.itemName)

    /** Nothing can be bought here. */
    override suspend fun buyNow() {
        listener?.onBuyNowFailed()
    }

    override suspend fun retryAcknowledge() {
        purchase?.takeIf { it.acknowledged != true }?.let { acknowledgePurchase(it) }
    }

    override suspend fun acknowledgePurchase(purchase: GooglePurchasesData): GooglePaymentResult {
        // The purchase is matched by value against the one set for the test, whereas Google Play
        // Billing acknowledges any purchase the account owns by its token.
        if (purchase != this.purchase) return GooglePaymentResult(ITEM_NOT_OWNED, "not purchased")
        this.purchase = purchase.copy(acknowledged = true)
        return GooglePaymentResult(OK)
    }

    override suspend fun checkPurchases(): GooglePurchasesData? = purchase

    override suspend fun registerReworkServer(account: AccountEntity, purchaseData: GooglePurchasesData): SubscribeInfo =
        BillingCompleteInteractor(factory).execute(account, purchaseData)

    override suspend fun destroy() {
        purchase = null
    }

    private companion object {
        const val OK = 0
        const val ITEM_NOT_OWNED = 8
    }
}
