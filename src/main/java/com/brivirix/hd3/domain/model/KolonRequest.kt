/*
 * Describes where a Kolon login request comes from and which account it targets. The two flags are
 * derived from fromRequest and not parcelled, so they are rebuilt on unparcelling. canAutoLogin
 * returns false for Auth, SplashError and NewAccount.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.model.kolon.KolonLoginInfo
import com.rework.foundation.platform.IgnoredOnParcel
import com.rework.foundation.platform.Parcelable
import com.rework.foundation.platform.Parcelize

@Parcelize
data class KolonRequest(
    val fromRequest: KolonFromRequest,
    val accountId: Long = -1L,
    val accountEmail: String? = null,
    val masterAccount: Boolean = true
) : Parcelable {

    @IgnoredOnParcel
    val isEditAccount: Boolean = fromRequest == KolonFromRequest.Auth

    @IgnoredOnParcel
    val isAddAccount: Boolean = fromRequest == KolonFromRequest.NewAccount

    fun canAutoLogin(): Boolean {
        return fromRequest != KolonFromRequest.Auth &&
                fromRequest != KolonFromRequest.SplashError &&
                fromRequest != KolonFromRequest.NewAccount
    }

    /**
     * Only an edit of a non-master account changes anything. If the stored email matches the
     * login's user id (ignoring case), or there is none, the input is kept with both flags true;
     * otherwise new info is built from the email's user part with both flags false.
     */
    fun createLoginInfo(loginInfo: KolonLoginInfo): Triple<KolonLoginInfo, Boolean, Boolean> {
        if (isEditAccount &&  !masterAccount) {
            return if (accountEmail == null ||
                accountEmail.equals(loginInfo.userId.toKolonEmail(), true)
            ) {
                Triple(loginInfo, true, true)
            } else {
                Triple(
                    KolonLoginInfo(accountEmail.toUserId(), ""),
                    false,
                    false
                )
            }
        }

        return Triple(loginInfo, true, true)
    }
}

/**
 * Returns the text before the first "@", or the whole string if it has none.
 */
private fun String.toUserId(): String {
    return this.split("@")[0]
}

private fun String.toKolonEmail(): String {
    return KolonLoginInfo.toEmail(this)
}
