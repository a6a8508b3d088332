/*
 * Lists the results that login-related code can report, as a sealed hierarchy so that a when over
 * it must handle each case; results without data are singletons, while the others carry the user
 * ID, error code, exception or status needed to handle them.
 */
package com.brivirix.hd3.domain.model.kolon

import com.brivirix.hd3.domain.exception.ComplianceException
import com.brivirix.hd3.domain.model.AutoConfigStatus

sealed class KolonStatus {
    object Success: KolonStatus()
    @Deprecated("삭제될 예정임...")
    data class SuccessWithData(val notice: Any?, val updateCheck: Any?): KolonStatus()
    object InvalidUser: KolonStatus()
    data class DuplicateUser(val userId: String): KolonStatus()
    data class EasError(val status: AutoConfigStatus): KolonStatus()
    object IoError: KolonStatus()
    object InvalidParamError: KolonStatus()
    object DisabledAutoLoginError: KolonStatus()
    object BlockApp: KolonStatus()
    object Logouted: KolonStatus()
    object NoAutoLogin: KolonStatus()
    data class KolonLoginError(val errorCode: Int, val e: Exception?  = null): KolonStatus()
    /**
     * Only newEmail is required; name and oldEmail may be null.
     */
    data class RemoveAccountConfirmError(
        val name: String?,
        val oldEmail: String?,
        val newEmail: String
    ) : KolonStatus()
    data class AppConfigError(val e: ComplianceException) : KolonStatus()
}
