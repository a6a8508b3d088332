/*
 * Holds what every protocol handler of one account needs: the context, the account, the alarm, the
 * domain factory with its account repository and sync service manager, and the receiving host
 * auth, which the constructor loads or creates once. It implements CommandNotifier, so the request
 * layer reports to it before a request goes out and after it returns. mStopped is the only state
 * these callbacks change, and getAuth builds sign-in data for each job from the host auth and the
 * account.
 */
package com.brivirix.hd3.engine;

import android.content.Context;

import com.brivirix.hd3.api.base.http.NxCommonResponse;
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.HostAuthEntity;
import com.brivirix.hd3.domain.http.CommandAlarm;
import com.brivirix.hd3.domain.http.NxCommonRequest;
import com.brivirix.hd3.domain.http.NxConnectionResponseBase;
import com.brivirix.hd3.domain.manager.SyncServiceManager;
import com.brivirix.hd3.domain.platform.cypher.SecureString;
import com.brivirix.hd3.domain.repository.AccountRepository;

import java.util.Properties;

/**
 * Base of the engine's handlers that run one account's commands against its server. It follows
 * each request of the command it runs: the alarm is armed while a request is out and cleared when
 * it comes back, and a stopped request stops the handler.
 */
public abstract class AbstractSyncHandler implements CommandNotifier {
    /** Keys of the sign-in data that {@link #getAuth(boolean)} hands to the jobs. */
    public static final String AUTH_LOGIN = "login";
    public static final String AUTH_PASSWORD = "password";
    public static final String AUTH_POLICY_KEY = "policyKey";

    /** Number of msec allowed for overhead (e.g. network delays) */
    private static final int WATCHDOG_TIMEOUT_ALLOWANCE = 30000;

    protected final Context mContext;
    protected final AccountEntity mAccount;
    protected final CommandAlarm mCommandAlarm;
    protected final DomainFactory mDomainFactory;
    protected final AccountRepository mAccountRepository;
    protected final SyncServiceManager mSyncServiceManager;
    protected final HostAuthEntity mHostAuth;

    /**
     * Marked volatile so that a write in onRequestExecuted is visible to any thread calling
     * isStopped; nothing in this class sets it back to false, so one stopped request stops the
     * handler for good.
     */
    private volatile boolean mStopped;

    protected AbstractSyncHandler(Context context, AccountEntity account, CommandAlarm alarm, DomainFactory factory) {
        mContext = context;
        mAccount = account;
        // A null alarm is replaced by CommandAlarm.noAlarm, so setAlarm, clearAlarm and
        // isUrgencyStop below can be called without null checks.
        mCommandAlarm = alarm != null ? alarm : CommandAlarm.noAlarm;
        mDomainFactory = factory;
        mAccountRepository = factory.getAccountRepository();
        mSyncServiceManager = factory.getSyncServiceManager();
        // Looked up once per handler, and created when the account has none, so getAuth can read
        // it without a null check.
        mHostAuth = mAccountRepository.getOrCreateHostAuthRecv(account);
    }

    /**
     * The account's sign-in data from its receiving host auth; with usedPolicyKey the account's
     * policy key too.
     */
    protected Properties getAuth(boolean usedPolicyKey) {
        Properties auth = new Properties();
        // Each key is set only when its value exists, so a missing login or password leaves the
        // key out rather than empty; Properties does not accept null values.
        if (mHostAuth.getLoginId() != null) {
            auth.setProperty(AUTH_LOGIN, mHostAuth.getLoginId());
        }
        SecureString password = mHostAuth.getPassword();
        if (password != null) {
            auth.setProperty(AUTH_PASSWORD, password.toInsecureString());
        }
        if (usedPolicyKey) {
            // Added only when usedPolicyKey is true, and stored as the String.valueOf text of the
            // account's policy key.
            auth.setProperty(AUTH_POLICY_KEY, String.valueOf(mAccount.getPolicyKey()));
        }
        return auth;
    }

    @Override
    public boolean isStopped() {
        return mStopped;
    }

    @Override
    public void onRequestPrepared(NxCommonRequest request, int timeout) {
        // A timeout of -1 arms no alarm. Otherwise the alarm gets the timeout plus some slack: a
        // timeout above 30000 ms gets 30000 more (60000 becomes 90000), and one at or below it
        // gets only 3000 more (20000 becomes 23000, 30000 becomes 33000).
        if (timeout != -1) {
            long timeoutMillis = timeout > WATCHDOG_TIMEOUT_ALLOWANCE ? timeout + WATCHDOG_TIMEOUT_ALLOWANCE : timeout + 3000;
            mCommandAlarm.setAlarm(mAccount.getId(), request, timeoutMillis);
        }
    }

    @Override
    public void onRequestExecuted(NxCommonRequest request, NxConnectionResponseBase response, int timeout) {
        // The stop flag is set before the alarm is cleared, and clearAlarm runs for every executed
        // request, stopped or not.
        if (request != null && request.isStop()) {
            mStopped = true;
        }
        mCommandAlarm.clearAlarm(request);
    }

    @Override
    public void onResponsePrepared(NxCommonRequest request, NxCommonResponse response) {
    }

    @Override
    public boolean isUrgencyStop() {
        // Defers to the alarm, which is noAlarm when the constructor received none.
        return mCommandAlarm.isUrgencyStop();
    }
}
