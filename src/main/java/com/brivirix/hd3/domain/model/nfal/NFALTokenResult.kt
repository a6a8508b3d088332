/*
 * Carries a token response, and toToken copies it into an NFALToken. value and accessToken are not
 * copied, and expiredTime is set to 0.
 */
package com.brivirix.hd3.domain.model.nfal

data class NFALTokenResult(
    var value: String?,
    var accessToken: String?,
    var pAccessToken: String?,
    var pRefreshToken: String?,
    var workspaceId: String?,
    var loginInfo: NFALLoginInfo?
) {
    fun toToken(): NFALToken {
        return NFALToken(
            pAccessToken = pAccessToken,
            pRefreshToken = pRefreshToken,
            expiredTime = 0,
            workspaceId = workspaceId,
            loginInfo = loginInfo
        )
    }
}
