/*
 * Supplies the ITokenUpdater that NxAuthTokenUpdater runs, built from the account's packed auth
 * string, current access token, ids, email address and token data.
 */
package com.brivirix.hd3.domain.oauth.updater;

import android.content.Context;

import com.brivirix.hd3.domain.oauth.TokenData;
import com.brivirix.hd3.domain.platform.cypher.SecureString;

public interface ITokenUpdateFactory {
    /**
     * @return ITokenUpdater or null
     */
    ITokenUpdater getTokenUpdater(Context context, SecureString authPackedString, SecureString curAccessToken,
                                  long hostAuthId, long accountId, String emailAddress, final TokenData tokenData, boolean backgroundThread);
}
