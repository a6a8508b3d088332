package com.brivirix.hd3.api.gsuite.ops;

import android.content.Context;
import android.os.Bundle;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.base.http.NxCommonResponse;
import com.brivirix.hd3.api.base.protocol.command.CommandInterruptStatus;
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.http.CommandAlarm;
import com.brivirix.hd3.domain.http.NxCommonRequest;
import com.brivirix.hd3.domain.http.NxConnectionResponseBase;
import com.brivirix.hd3.domain.manager.NetworkManager;
import com.brivirix.hd3.domain.manager.UserAgentManager;
import com.brivirix.hd3.domain.repository.HostAuthRepository;
import com.brivirix.hd3.domain.repository.MailboxRepository;
import com.brivirix.hd3.domain.status.EmailServiceStatus;

/**
 * Base for Gmail operations. It holds the in-flight request so it can be aborted, and arms a
 * watchdog alarm for each request. Two separate flags are kept: mStopped, from stop or a stopped
 * request, read by isStopped; and mForceStop, from forceStop, read by isInterrupted.
 */
public abstract class GmailOperation implements CommandNotifier, CommandInterruptStatus {
    private static final String TAG = "EWSOperations";
    protected final Context mContext;
    public final AccountEntity mAccount;
    protected final CommandAlarm mCommandAlarm;

    protected final MailboxEntity mMailbox;
    // Guards mPendingRequest
    private final Object mLockObject = new Object();
    protected final HostAuthRepository mHostAuthRepository;
    protected final UserAgentManager mUserAgentManager;
    protected final MailboxRepository mMailboxRepository;
    protected final NetworkManager mNetworkManager;
    /** Number of msec allowed for overhead (e.g. network delays) */
    private static final int WATCHDOG_TIMEOUT_ALLOWANCE = 30000;
    private final static long PING_TIMEOUT_ADDITIONAL_ALLOWANCE = 30000;
    /** reasons for the stop to occur */
    public static final int STOPPED_REASON_NONE = 0;
    public static final int STOPPED_REASON_ABORT = 1;
    public static final int STOPPED_REASON_RESTART = 2;
    private NxCommonRequest mPendingRequest;
    private int mStoppedReason = 0;
    private boolean mStopped = false;
    private boolean mForceStop;
    protected DomainFactory mDomainFactory;

    protected GmailOperation(final Context context, final AccountEntity account,
                             CommandAlarm commandAlarm, DomainFactory domainFactory) {
        // Operations built without a mailbox leave mMailbox null.
        this(context, account, null, commandAlarm, domainFactory);
    }

    protected GmailOperation(final Context context, final AccountEntity account, final MailboxEntity mailbox, CommandAlarm commandAlarm, DomainFactory domainFactory) {
        mContext = context;
        mAccount = account;
        mCommandAlarm = commandAlarm;
        mMailbox = mailbox;
        mDomainFactory = domainFactory;
        mHostAuthRepository = domainFactory.getHostAuthRepository();
        mMailboxRepository = domainFactory.getMailboxRepository();
        mUserAgentManager = domainFactory.getUserAgentManager();
        mNetworkManager = domainFactory.getNetworkManager();
    }

    /**
     * Converts a service status code to a messaging error code.
     *
     * @param statusFromService service status code
     * @return messaging error code
     */
    public int convertToMessagingException(final int statusFromService) {
        int messagingError = 0;
        // Status 0 maps to -1 and 65636 maps to 9. Every other status yields 0.
        switch (statusFromService) {
            case 0:
                messagingError = -1;
                break;
            case EmailServiceStatus.PROTOCOL_VERSION_UNSUPPORTED:
                messagingError = 9;
                break;
            default:
                break;
        }
        return messagingError;
    }

    /**
     * Calls {@link #convertToMessagingException(int)} and stores the resultant error code in the {@link Bundle}.
     *
     * @param result The Bundle in which the error code will be stored.
     * @param statusFromService service status code
     * @return The final {@link Bundle} containing the messaging error code
     */
    public Bundle convertToMessagingException(final Bundle result, final int statusFromService) {
        final int messageNumber = convertToMessagingException(statusFromService);
        // The code goes in under "nx_error_code", and the same Bundle is returned.
        result.putInt("nx_error_code", messageNumber);
        return result;
    }


    /*
     * Note: Certain operations can be interrupted. To maintain that abstraction, please
     * use "stopped" rather than "aborted' or "cancelled" in the naming
     */

    /**
     * Return the current "stopped reason"
     */
    public int getStoppedReason() {
        return mStoppedReason;
    }

    /**
     * Check whether the current command has been stopped
     */
    @Override
    public boolean isStopped() {
        return mStopped;
    }

    private void stop(int reason) {
        // Reasons outside 1..2, including STOPPED_REASON_NONE, are ignored.
        if ((reason < STOPPED_REASON_ABORT) || (reason > STOPPED_REASON_RESTART))
            return;

        synchronized (mLockObject) {
            // If a request is in flight, it is aborted and mStopped is left unchanged. If none is,
            // mStopped is set so the next check sees it.
            boolean wasStopped = (mPendingRequest != null);
            final String reasonString = "Interrupt";
            LogTimber.tag(TAG).v("%s with reason %d", (wasStopped ? reasonString : "Stop next"), reason);
            mStoppedReason = reason;
            if (!wasStopped) {
                mStopped = true;
            } else {
                mPendingRequest.abort();
            }
        }
    }

    /**
     *  Abort any ongoing operation.
     */
    public void abort() {
        stop(STOPPED_REASON_ABORT);
    }

    @Override
    public void onRequestPrepared(final NxCommonRequest request, int timeout) {
        long timeoutMillis;
        synchronized (mLockObject) {
            // Stored under the lock so that stop can abort this request.
            mPendingRequest = request;
            // Figure the alarm time from the request timeout
            timeoutMillis = timeout > WATCHDOG_TIMEOUT_ALLOWANCE ? (long) (timeout + WATCHDOG_TIMEOUT_ALLOWANCE) : timeout + 3000;
        }

        final long executionTime = System.currentTimeMillis();

        if (-1 != timeout && mCommandAlarm != null) {
            mCommandAlarm.setAlarm(executionTime, request, timeoutMillis);
        }
    }

    @Override
    public void onRequestExecuted(final NxCommonRequest request, final NxConnectionResponseBase code, int timeout) {
        // A stopped request marks the whole operation stopped, so later isStopped checks return
        // true.
        if (request != null && request.isStop()) {
            // The request was stopped; make all further calls fail
            mStoppedReason = STOPPED_REASON_ABORT;
            mStopped = true;
        }

        synchronized (mLockObject) {
            // Cleared under the same lock, so stop does not try to abort a finished request.
            mPendingRequest = null;
        }

        // The alarm is cleared whatever the outcome, even when the request is null.
        if (mCommandAlarm != null) {
            mCommandAlarm.clearAlarm(request);
        }
    }

    @Override
    public void onResponsePrepared(final NxCommonRequest request, final NxCommonResponse response) {

    }

    public void forceStop() {
        mForceStop = true;
    }

    @Override
    public boolean isInterrupted() {
        return mForceStop;
    }

    @Override
    public boolean isUrgencyStop() {
        return mCommandAlarm.isUrgencyStop();
    }
}
