/*
 * Template for EWS jobs: call or run builds a command through makeupEWSCommand, executes it with
 * the notifier, and passes the request and response to handleResponse. The int that handleResponse
 * returns is the job's status. Subclasses supply those two steps and parseElement. The
 * repositories are taken from the factory once, in the constructor, and shared with subclasses.
 * Checked failures from any step are logged and rethrown as EWSCommonException, whose status code
 * says what went wrong.
 */
package com.brivirix.hd3.api.ews.job;

import android.content.Context;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.base.JobExecutor;
import com.brivirix.hd3.api.base.exception.Exceptions;
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier;
import com.brivirix.hd3.api.ews.command.EWSCommandBase;
import com.brivirix.hd3.api.ews.exception.EWSCommonException;
import com.brivirix.hd3.api.ews.exception.EWSResponseException;
import com.brivirix.hd3.api.ews.ops.EWSOperations;
import com.brivirix.hd3.api.ews.request.EWSRequest;
import com.brivirix.hd3.api.ews.response.EWSResponse;
import com.brivirix.hd3.api.ews.task.EWSTaskResult;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.exception.EWSClientException;
import com.brivirix.hd3.domain.exception.JobCommonException;
import com.brivirix.hd3.domain.repository.AccountRepository;
import com.brivirix.hd3.domain.repository.HostAuthRepository;
import com.brivirix.hd3.domain.repository.MailboxRepository;

import java.io.IOException;
import java.util.Properties;

/**
 * An EWS job: makes up its command from the account's connection properties, runs it and applies
 * the response. Its status is what the response gave (0 for success); a request that could not be
 * made, a refused sign-in or a response that could not be applied ends the run as an
 * EWSCommonException.
 */
public abstract class EWSJob implements JobExecutor {
    private static final String TAG = "EWSJob";

    protected final Context mContext;
    protected final CommandNotifier mNotifier;
    protected final DomainFactory mDomainFactory;
    protected final AccountRepository mAccountRepository;
    protected final HostAuthRepository mHostAuthRepository;
    protected final MailboxRepository mMailboxRepository;

    protected EWSJob(Context context, CommandNotifier notifier, DomainFactory factory) {
        mContext = context;
        // Never null: a missing notifier is replaced by NoNotifier, so command.execute always
        // receives one.
        mNotifier = notifier == null ? CommandNotifier.NoNotifier : notifier;
        mDomainFactory = factory;
        mAccountRepository = factory.getAccountRepository();
        mHostAuthRepository = factory.getHostAuthRepository();
        mMailboxRepository = factory.getMailboxRepository();
    }

    /**
     * Runs with the connection properties of the account's own host auth.
     */
    @Override
    public int call(AccountEntity account) throws JobCommonException {
        return run(account, EWSOperations.createProperties(mDomainFactory, account));
    }

    @Override
    public int run(AccountEntity account, Properties prop) throws JobCommonException {
        try {
            // A null prop builds the properties from the account again, so run(account, null)
            // behaves like call(account).
            EWSCommandBase<?, ?> command = makeupEWSCommand(prop == null ? EWSOperations.createProperties(mDomainFactory, account) : prop);
            EWSResponse response = command.execute(mNotifier);
            return handleResponse(command.getRequest(), response);
        } catch (EWSClientException | EWSResponseException | IOException | IllegalArgumentException
                 | Exceptions.StorageNotReadyException | Exceptions.StorageLowException e) {
            // Logs the concrete job class (for example EWSJobFindMessage) together with the
            // account id.
            LogTimber.tag(TAG, account.getId()).w("%s failed: %s", getClass().getSimpleName(), e);
            throw new EWSCommonException(TAG, e);
        }
    }

    /**
     * What went wrong in the last run, as the server or the job told it.
     */
    public String getErrorDetails() {
        // Null here; subclasses that keep the server's message override it.
        return null;
    }

    /**
     * Package-private, so only jobs in this package implement it. It turns a task result into the
     * job's status.
     */
    abstract int parseElement(EWSTaskResult result) throws EWSResponseException, IOException;

    /**
     * Every exception it declares is caught by run and reported as an EWSCommonException.
     */
    protected abstract EWSCommandBase makeupEWSCommand(Properties prop) throws IllegalArgumentException, EWSClientException,
            IOException, Exceptions.StorageNotReadyException, Exceptions.StorageLowException;

    /**
     * Its return value is exactly the status that run and call return.
     */
    protected abstract int handleResponse(EWSRequest request, EWSResponse response) throws EWSResponseException,
            Exceptions.StorageNotReadyException, Exceptions.StorageLowException, EWSClientException, IOException;
}
