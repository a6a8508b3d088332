/*
 * Base for the per-account EWS operations and the notifier of their requests. Subclasses get the
 * context, account, alarm and factory. createProperties builds each job's connection settings from
 * the account's receiving host auth. The notifier callbacks set the alarm when a request is
 * prepared and clear it when it returns. Once a request comes back marked stop, the operation
 * reports itself stopped.
 */
package com.brivirix.hd3.api.ews.ops;

import android.content.Context;

import com.brivirix.hd3.api.base.http.NxCommonResponse;
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.HostAuthEntity;
import com.brivirix.hd3.domain.http.CommandAlarm;
import com.brivirix.hd3.domain.http.NxCommonRequest;
import com.brivirix.hd3.domain.http.NxConnectionResponseBase;
import com.brivirix.hd3.domain.platform.cypher.SecureString;
import com.brivirix.hd3.domain.status.EWSConstants;

import java.util.Properties;

/**
 * Base of the EWS operations run for one account: it hands its jobs the account's connection
 * properties and follows their requests with the command alarm, which may stop them.
 */
public class EWSOperations implements CommandNotifier {
    protected final Context mContext;
    protected final AccountEntity mAccount;
    protected final CommandAlarm mCommandAlarm;
    protected final DomainFactory mDomainFactory;
    /**
     * Volatile because it is written in onRequestExecuted and read through isStopped, which may
     * run on another thread. Once set it is never cleared.
     */
    private volatile boolean mStopped;

    public EWSOperations(Context context, AccountEntity account, CommandAlarm commandAlarm, DomainFactory domainFactory) {
        mContext = context;
        mAccount = account;
        // A null alarm becomes noAlarm, so the callbacks below can use it without null checks.
        mCommandAlarm = commandAlarm == null ? CommandAlarm.noAlarm : commandAlarm;
        mDomainFactory = domainFactory;
    }

    /**
     * Builds new properties on every call, so a changed host auth is picked up by the next job.
     */
    public Properties getProperties() {
        return createProperties(mDomainFactory, mAccount);
    }

    /**
     * The connection properties (EWSConstants.Properties) of an account, from its receiving host
     * auth: its address is the service URL (an http(s) URL as it stands, else a host whose
     * /EWS/Exchange.asmx is the service), its login (the account's address when it has none) and
     * password.
     */
    public static Properties createProperties(DomainFactory factory, AccountEntity account) {
        HostAuthEntity hostAuth = factory.getAccountRepository().getOrCreateHostAuthRecv(account);
        Properties prop = new Properties();
        // A null address is treated as empty, so the startsWith checks cannot fail.
        String address = hostAuth.getAddress() == null ? "" : hostAuth.getAddress();
        String url = address.startsWith("http://") || address.startsWith("https://") ? address
                : (hostAuth.shouldUseSsl() ? "https://" : "http://") + address + "/EWS/Exchange.asmx";
        prop.setProperty(EWSConstants.Properties.URL, url);
        // When both the login id and the account address are null, LOGIN_ID is left out of the
        // properties.
        String login = hostAuth.getLoginId() != null ? hostAuth.getLoginId() : account.getEmailAddress();
        if (login != null) {
            prop.setProperty(EWSConstants.Properties.LOGIN_ID, login);
        }
        SecureString password = hostAuth.getPassword();
        if (password != null) {
            // The job reads the password from the properties as plain text.
            prop.setProperty(EWSConstants.Properties.PASSWORD, password.toInsecureString());
        }
        if (hostAuth.getUserAgent() != null) {
            prop.setProperty(EWSConstants.Properties.USER_AGENT, hostAuth.getUserAgent());
        }
        // Both ids are stored as decimal strings, since Properties holds only strings.
        prop.setProperty(EWSConstants.Properties.ACCOUNT_ID, String.valueOf(account.getId()));
        prop.setProperty(EWSConstants.Properties.HOST_AUTH_ID, String.valueOf(hostAuth.getId()));
        // Stored as "true" or "false".
        prop.setProperty(EWSConstants.Properties.USE_TRUST_ALL, String.valueOf(hostAuth.shouldTrustAllServerCerts()));
        return prop;
    }

    @Override
    public boolean isStopped() {
        return mStopped;
    }

    @Override
    public void onRequestPrepared(NxCommonRequest request, int timeout) {
        // Each request gets its own alarm for its timeout, keyed by the account id.
        mCommandAlarm.setAlarm(mAccount.getId(), request, timeout);
    }

    @Override
    public void onRequestExecuted(NxCommonRequest request, NxConnectionResponseBase response, int timeout) {
        // Only a request marked stop sets the flag; the alarm is cleared either way.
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
        // Follows the alarm directly, so an urgent stop is seen without any request returning.
        return mCommandAlarm.isUrgencyStop();
    }
}
