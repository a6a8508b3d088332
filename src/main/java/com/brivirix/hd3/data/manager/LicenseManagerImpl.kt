/*
 * Asks the licence service whether an address is licensed and caches its reply as JSON under
 * "payment" in the private "license" preferences. checkPayment uses the cache when it gives a
 * result and asks the service only otherwise; the without-cache path always asks and overwrites
 * the cache. license() turns any PaymentException into an expired trial. It also attaches the
 * rewarded free-period window, which setExtendFreeCount and clearReward keep in the same
 * preferences and announce through admob.
 */
package com.brivirix.hd3.data.manager

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.brivirix.hd3.api.base.SharedOkHttpClient
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.exception.PaymentErrorType
import com.brivirix.hd3.domain.exception.PaymentException
import com.brivirix.hd3.domain.manager.BillingManager
import com.brivirix.hd3.domain.manager.BillingResultListener
import com.brivirix.hd3.domain.manager.LicenseManager
import com.brivirix.hd3.domain.model.payment.CheckPaymentResult
import com.brivirix.hd3.domain.model.payment.LicenseResult
import com.brivirix.hd3.domain.model.payment.PaymentStatus
import com.brivirix.hd3.domain.model.payment.PaymentType
import com.rework.replacement.BillingStandIn
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The licence and payment checks: each asks the vendor's licence service (under the NFAL
 * endpoint); the answer is kept as the cached one. A refusal, or no answer, is unlicensed.
 */
class LicenseManagerImpl(context: Context, private val factory: DomainFactory) : LicenseManager {
    private val preferences = context.getSharedPreferences("license", Context.MODE_PRIVATE)
    /**
     * Starts false so new subscribers get a value at once; it reflects only calls made in this
     * process, not the stored window.
     */
    private val admob = BehaviorSubject.createDefault(false)

    /** The master account's address: the one the licence is asked for. */
    override val ownerEmailAddress: String?
        get() = factory.complianceRepository.masterEmail?.takeIf { it.isNotEmpty() }

    override fun clearLicense() {
        // Removes only the cached answer; the free-period keys and the workspace id stay.
        preferences.edit().remove("payment").apply()
    }

    /**
     * A cached answer returns with no network call; otherwise the owner's address is required, and
     * without one InvalidAccount is thrown.
     */
    override fun checkPayment(): CheckPaymentResult? =
        CheckPaymentResult.create(preferences.getString("payment", null))
            ?: ask(ownerEmailAddress ?: throw PaymentException(PaymentErrorType.InvalidAccount))

    override fun checkPaymentWithoutCache(account: AccountEntity): CheckPaymentResult? =
        ask(account.emailAddress ?: throw PaymentException(PaymentErrorType.InvalidAccount))

    /** Asks the licence service about [email]; a refusal throws [PaymentException] (Inactive). */
    private fun ask(email: String): CheckPaymentResult {
        val body = JSONObject().put("email", email).toString().toRequestBody("application/json".toMediaType())
        // Trailing slashes are trimmed, so an endpoint ending in "/api/" gives
        // "/api/license/check" with a single slash.
        val request = Request.Builder().url(factory.nFALManager.getEndpointStr().trimEnd('/') + "/license/check").post(body).build()
        val reply = try {
            // execute blocks the calling thread; use closes the response.
            SharedOkHttpClient.client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw PaymentException(PaymentErrorType.Inactive)
                JSONObject(response.body!!.string())
            }
        } catch (e: PaymentException) {
            // Rethrown as it is, so the next catch doesn't wrap Inactive as UnknownError.
            throw e
        } catch (e: Exception) {
            // Network, parse and missing-body failures all become UnknownError, with the cause
            // kept.
            throw PaymentException(PaymentErrorType.UnknownError, e)
        }
        // The opt reads give false or an empty string for a missing field, so an empty JSON object
        // yields an unlicensed result, not an error.
        val result = CheckPaymentResult(
            reply.optBoolean("result"), PaymentType.of(reply.optString("type")), PaymentStatus.of(reply.optString("status")),
            reply.optString("nextBillDate"), reply.optString("productName"), reply.optString("workspaceName"), email,
        )
        // Every successful reply, a false one too, replaces the cache, so checkPayment stops
        // asking until clearLicense.
        preferences.edit().putString("payment", result.toJson()).apply()
        return result
    }

    override fun checkLicenseWithCache(): LicenseResult = license { checkPayment() }

    override fun checkLicenseWithoutCache(account: AccountEntity): LicenseResult = license { checkPaymentWithoutCache(account) }

    /** A refused or missing answer stands as an unpaid one, never as none. */
    private fun license(check: () -> CheckPaymentResult?): LicenseResult {
        val payment = try {
            check()
        } catch (e: PaymentException) {
            null
        } ?: CheckPaymentResult(false, PaymentType.Trial, PaymentStatus.Expired, email = ownerEmailAddress)
        // 0 for a bound is what a window that was never stored reads as.
        return LicenseResult(payment, preferences.getLong("extend_free_start", 0), preferences.getLong("extend_free_end", 0))
    }

    override fun licenseLog(): String {
        val license = checkLicenseWithCache()
        return "licensed=${license.isLicensed} status=${license.status} next=${license.nextBillDate} extendFree=${license.isExtendFree}"
    }

    /**
     * Reads through the cache, so it blocks on the network only when nothing is cached; suspend
     * adds no dispatcher switch.
     */
    override suspend fun isLicensed(): Boolean = checkLicenseWithCache().isLicensed

    override fun createBillingManager(activity: FragmentActivity, callBack: BillingResultListener?): BillingManager =
        BillingStandIn(factory, callBack)

    override fun canRegisterAccountSilentMode(): Boolean = checkLicenseWithCache().isLicensed

    /** A rewarded ad extends the free period by [reward] days from now. */
    override fun setExtendFreeCount(reward: Int) {
        val now = System.currentTimeMillis()
        // reward days become milliseconds through DAY, so 3 gives now + 259,200,000; the used flag
        // is never cleared here.
        preferences.edit().putLong("extend_free_start", now).putLong("extend_free_end", now + reward * DAY)
            .putBoolean("extend_free_used", true).apply()
        admob.onNext(true)
    }

    override fun clearReward() {
        // The used flag stays, so isUsedExtendFree remains true.
        preferences.edit().remove("extend_free_start").remove("extend_free_end").apply()
        admob.onNext(false)
    }

    override fun isUsedExtendFree(): Boolean = preferences.getBoolean("extend_free_used", false)

    /**
     * -1 in storage means unset, so a negative id reads back as null.
     */
    override var currentWorkspaceId: Int?
        get() = preferences.getInt("workspace_id", -1).takeIf { it >= 0 }
        set(value) {
            preferences.edit().apply { if (value == null) remove("workspace_id") else putInt("workspace_id", value) }.apply()
        }

    override fun observeAdmob(): Observable<Boolean> = admob

    private companion object {
        /**
         * 86,400,000 ms.
         */
        const val DAY = 24 * 60 * 60 * 1000L
    }
}
