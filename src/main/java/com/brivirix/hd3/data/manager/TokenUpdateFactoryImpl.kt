/*
 * Chooses how an account's access token gets refreshed, based on the type the packed sign-in
 * string parses into. The NFAL manager is passed in as a function, so it is fetched only when an
 * NFAL string turns up. Most of the arguments reach only that updater; the ADAL updater takes just
 * the parsed string and the token data.
 */
package com.brivirix.hd3.data.manager

import android.content.Context
import com.brivirix.hd3.domain.manager.NFALManager
import com.brivirix.hd3.domain.oauth.TokenData
import com.brivirix.hd3.domain.oauth.schema.ADALAuthPackedString
import com.brivirix.hd3.domain.oauth.schema.NFALPackedString
import com.brivirix.hd3.domain.oauth.schema.NxAuthPackedStringFactory
import com.brivirix.hd3.domain.oauth.updater.ITokenUpdateFactory
import com.brivirix.hd3.domain.oauth.updater.ITokenUpdater
import com.brivirix.hd3.domain.platform.cypher.SecureString

/**
 * Picks the updater by the kind of the account's packed sign-in data: the account platform's for
 * NFAL sign-ins; the Microsoft token endpoint's for Azure AD (ADAL) sign-ins, which Graph uses; no
 * updater (so no update) for any other kind.
 */
class TokenUpdateFactoryImpl(private val nfalManager: () -> NFALManager) : ITokenUpdateFactory {

    override fun getTokenUpdater(
        context: Context,
        authPackedString: SecureString?,
        curAccessToken: SecureString?,
        hostAuthId: Long,
        accountId: Long,
        emailAddress: String?,
        tokenData: TokenData?,
        backgroundThread: Boolean
    ): ITokenUpdater? = when (val packed = NxAuthPackedStringFactory().get(authPackedString)) {
        is NFALPackedString -> nfalManager().createTokenUpdater(packed, emailAddress, hostAuthId, accountId, tokenData, backgroundThread)
        is ADALAuthPackedString -> ADALTokenUpdater(packed, tokenData)
        else -> null
    }
}
