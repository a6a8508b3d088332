/*
 * makeupEWSCommand wraps work in a fresh EWSTask and sends it as an EWSCommandGeneral of the given
 * command type. handleResponse then passes the response's result to parseElement, whose return
 * value is the job's status. Subclasses override work, and by calling super.parseElement first
 * they still get the error details recorded.
 */
package com.brivirix.hd3.api.ews.job;

import android.content.Context;

import com.brivirix.hd3.api.base.protocol.command.CommandNotifier;
import com.brivirix.hd3.api.ews.command.EWSCommandBase;
import com.brivirix.hd3.api.ews.command.EWSCommandGeneral;
import com.brivirix.hd3.api.ews.exception.EWSResponseException;
import com.brivirix.hd3.api.ews.request.EWSRequest;
import com.brivirix.hd3.api.ews.response.EWSResponse;
import com.brivirix.hd3.api.ews.task.EWSTask;
import com.brivirix.hd3.api.ews.task.EWSTaskResult;
import com.brivirix.hd3.api.ews.task.EWSTaskResultBase;
import com.brivirix.hd3.domain.DomainFactory;

import java.util.Properties;

import org.jetbrains.annotations.NotNull;

/**
 * A one-request EWS job: its work runs on the account's service and may keep the server's answer
 * in the result (errorCode, exception); the job's status is that error code (0 for success). The
 * work is handed in, or a subclass's own (see work).
 */
public class EWSJobOperation extends EWSJob {
    /** What the job does on the service. */
    public interface Work {
        void run(EWSTask task, EWSTaskResult result) throws Exception;
    }

    private final EWSCommandBase.EWSCommand mCommand;
    /**
     * Null when built through the protected constructor. Such a subclass has to override work,
     * because the default work calls this.
     */
    private final Work mWork;
    /**
     * The message of the exception kept in the last parsed result, or null when there is none; it
     * is overwritten on every parse.
     */
    private String mErrorDetails;

    public EWSJobOperation(Context context, CommandNotifier notifier, DomainFactory factory,
                           EWSCommandBase.EWSCommand command, Work work) {
        super(context, notifier, factory);
        mCommand = command;
        mWork = work;
    }

    /** For a subclass that does its own work. */
    protected EWSJobOperation(Context context, CommandNotifier notifier, DomainFactory factory,
                              EWSCommandBase.EWSCommand command) {
        this(context, notifier, factory, command, null);
    }

    /** What the job does on the service: the work handed in. */
    protected void work(EWSTask task, EWSTaskResult result) throws Exception {
        mWork.run(task, result);
    }

    @Override
    public String getErrorDetails() {
        return mErrorDetails;
    }

    @Override
    int parseElement(EWSTaskResult result) throws EWSResponseException {
        mErrorDetails = result.getException() == null ? null : result.getException().getMessage();
        return result.getErrorCode();
    }

    @Override
    protected EWSCommandBase makeupEWSCommand(Properties prop) {
        EWSTask task = new EWSTask(mContext, mDomainFactory) {
            // The work writes into this result, and getResult hands the same instance out.
            private final EWSTaskResultBase result = new EWSTaskResultBase();

            @NotNull
            @Override
            public EWSTaskResult getResult() {
                return result;
            }

            @Override
            public void run() {
                try {
                    work(this, result);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        // Each call builds a new task and a new result, so every run starts from an empty result.
        return new EWSCommandGeneral(mDomainFactory, prop, task, mCommand);
    }

    @Override
    protected int handleResponse(EWSRequest request, EWSResponse response) throws EWSResponseException {
        return parseElement(response.getResult());
    }
}
