/*
 * Declares license and payment checks, each offered in a cached and an uncached account-specific
 * form, plus billing manager creation, extend-free reward counting, a mutable workspace id and an
 * observable Boolean stream.
 */
package com.brivirix.hd3.domain.manager

import androidx.fragment.app.FragmentActivity
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.exception.PaymentException
import com.brivirix.hd3.domain.model.payment.CheckPaymentResult
import com.brivirix.hd3.domain.model.payment.LicenseResult
import io.reactivex.Observable

interface LicenseManager {

    val ownerEmailAddress: String?

    fun clearLicense()

    /**
     * checkPayment, checkPaymentWithoutCache and isLicensed declare PaymentException, so Java
     * callers must catch it, while the license checks declare nothing.
     */
    @Throws(PaymentException::class)
    fun checkPayment(): CheckPaymentResult?

    @Throws(PaymentException::class)
    fun checkPaymentWithoutCache(account: AccountEntity): CheckPaymentResult?

    fun checkLicenseWithCache(): LicenseResult

    fun checkLicenseWithoutCache(account: AccountEntity): LicenseResult

    fun licenseLog(): String

    @Throws(PaymentException::class)
    suspend fun isLicensed(): Boolean

    fun createBillingManager(activity: FragmentActivity, callBack: BillingResultListener?): BillingManager

    fun canRegisterAccountSilentMode() : Boolean

    fun setExtendFreeCount(reward: Int)

    fun clearReward()

    fun isUsedExtendFree(): Boolean

    var currentWorkspaceId: Int?

    fun observeAdmob(): Observable<Boolean>
}
