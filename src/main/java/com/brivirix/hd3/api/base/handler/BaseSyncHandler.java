/*
 * Runs one protocol job per call and always answers with an int status instead of throwing checked
 * exceptions. A subclass picks the parameter type P and builds a P for each call. execute asks the
 * Callback for a JobExecutor and for auth, runs the job with both, and returns its status. The
 * fields are fixed at construction and shared by every execute call on the instance.
 */
package com.brivirix.hd3.api.base.handler;

import android.content.Context;

import com.brivirix.hd3.api.base.JobExecutor;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.exception.JobCommonException;
import com.brivirix.hd3.domain.http.CommandAlarm;

import java.io.IOException;
import java.util.Properties;

/**
 * The shared part of a per-message operation: the protocol's handler supplies the job (through
 * its Callback), this class runs it for the account and turns failures into status codes.
 */
public abstract class BaseSyncHandler<P> {
    /**
     * Status of a job that could not be built or run for an I/O failure.
     */
    public static final int STATUS_IO_ERROR = 131085;

    /**
     * What a protocol hands to the shared handler.
     */
    public interface Callback<P> {
        /**
         * Called once per execute, with that call's message and parameter; throwing IOException
         * here makes execute return STATUS_IO_ERROR.
         */
        JobExecutor createExecutor(CommandAlarm alarm, AccountEntity account, MailboxEntity mailbox,
                MessageEntity message, P param) throws IOException;

        Properties getAuthInfo(boolean usedPolicyKey) throws JobCommonException;
    }

    protected final Context mContext;
    protected final AccountEntity mAccount;
    protected final MailboxEntity mMailbox;
    protected final CommandAlarm mCommandAlarm;
    protected final DomainFactory mDomainFactory;
    protected final Callback<P> mCallback;

    protected BaseSyncHandler(Context context, AccountEntity account, MailboxEntity mailbox, CommandAlarm alarm,
            DomainFactory factory, Callback<P> callback) {
        mContext = context;
        mAccount = account;
        mMailbox = mailbox;
        mCommandAlarm = alarm;
        mDomainFactory = factory;
        mCallback = callback;
    }

    /**
     * Runs the protocol's job for the message and returns its status (0 for success).
     */
    protected int execute(MessageEntity message, P param) {
        try {
            JobExecutor executor = mCallback.createExecutor(mCommandAlarm, mAccount, mMailbox, message, param);
            // The executor is built before auth is fetched, so a failed createExecutor never asks
            // for auth. getAuthInfo(false) may itself throw JobCommonException, and its status is
            // returned the same way as the job's. Unchecked exceptions pass through to the caller.
            return executor.run(mAccount, mCallback.getAuthInfo(false));
        } catch (JobCommonException e) {
            return e.getStatusCode();
        } catch (IOException e) {
            return STATUS_IO_ERROR;
        }
    }
}
