/*
 * Callback contract for a billing flow: loading, success with the owner email and purchase data,
 * several failure cases, and a current-account lookup.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.payment.GooglePurchasesData

interface BillingResultListener {
    fun showLoading()

    fun onSuccess(ownerEmail: String, purchase: GooglePurchasesData)

    fun onFail()

    fun alreadySubscribe()

    fun getCurrentAccount(): AccountEntity?

    fun onBuyNowFailed()

    fun onAcknowledgePurchaseFailed(responseCode: Int)
}
