/*
 * Runs a single token update. The constructor captures the account's packed auth string, current
 * access token, ids, email address and token data. run() hands all of these to the injected
 * ITokenUpdateFactory and then executes whatever updater the factory returns. Result carries that
 * updater's output back to the caller. The factory decides which updater, if any, applies, so this
 * class holds no refresh logic of its own.
 */
package com.brivirix.hd3.domain.oauth.updater;

import android.content.Context;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.domain.oauth.TokenData;
import com.brivirix.hd3.domain.platform.cypher.SecureString;

public class NxAuthTokenUpdater {
    private static final String TAG = "TokenUpdater";
    private final Context context;
    private final ITokenUpdateFactory factory;
    private final SecureString authPackedString;
    private final SecureString curAccessToken;
    private final long hostAuthId;
    private final long accountId;
    private final String emailAddress;
    /**
     * Not interpreted here; it is passed to the factory as its backgroundThread argument.
     */
    private final boolean force;
    private final TokenData tokenData;

    /**
     * Immutable pair that ITokenUpdater.update() produces: the packed auth string and the access
     * token it yielded.
     */
    public static class Result {
        private final SecureString authPackedString;
        private final SecureString accessToken;

        public Result(SecureString authPackedString, SecureString accessToken) {
            this.authPackedString = authPackedString;
            this.accessToken = accessToken;
        }

        public SecureString getAuthPackedString() {
            return authPackedString;
        }

        public SecureString getAccessToken() {
            return accessToken;
        }
    }

    /**
     * @param factory provides the token updater to run
     */
    public NxAuthTokenUpdater(final Context context,
                              final ITokenUpdateFactory factory,
                              final SecureString authPackedString,
                              final SecureString curAccessToken,
                              final long hostAuthId,
                              final long accountId,
                              final String emailAddress,
                              final TokenData tokenData,
                              final boolean force) {
        this.context = context;
        this.factory = factory;
        this.authPackedString = authPackedString;
        this.curAccessToken = curAccessToken;
        this.hostAuthId = hostAuthId;
        this.accountId = accountId;
        this.emailAddress = emailAddress;
        this.tokenData = tokenData;
        this.force = force;
    }

    public Result run() {
        LogTimber.tag(TAG).v("!!! +++++++++++++++++++++++++++++++++++++++++++++++++++++++++ start !!!");
        Result result = null;
        // When the factory returns null, no update runs and run() returns null, so callers must
        // handle a null Result.
        final ITokenUpdater updater = factory.getTokenUpdater(context, authPackedString, curAccessToken, hostAuthId, accountId, emailAddress, tokenData, force);
        if (updater != null) {
            result = updater.update();
        }
        LogTimber.tag(TAG).v("!!! +++++++++++++++++++++++++++++++++++++++++++++++++++++++++ end !!!");
        return result;
    }
}
