/*
 * Holds an account's credentials and login flags, reports whether they are usable, and builds the
 * state kept after logout.
 */
package com.brivirix.hd3.domain.model.kolon

import com.brivirix.hd3.domain.ReworkSpec
import com.rework.foundation.platform.Parcelable

data class KolonLoginInfo(
    var userId: String,
    var password: String,
    var isSaveId: Boolean = false,
    var isAutoLoginId: Boolean = false,
    var easUserId: String = "",
    var easPassword: String = ""
): Parcelable {
    /**
     * Only a saved ID survives: userId is kept, the password is cleared and the other fields reset
     * to defaults; without isSaveId the result is null.
     */
    fun logout(): KolonLoginInfo? {
        return if (isSaveId) {
            KolonLoginInfo(userId, "", isSaveId)
        } else {
            null
        }
    }

    fun isInvalid(): Boolean {
        return userId.isBlank() || password.isBlank()
    }

    companion object {
        @ReworkSpec("Acme 기본 로그인 값 설정")
        val defaultLoginInfo = KolonLoginInfo("", "")

        fun toEmail(userId: String): String {
            return "$userId@acme.example"
        }
    }
}
