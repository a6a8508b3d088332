/*
 * Runs an S/MIME item fetch for one message by delegating to SMIMEFetchHandler, which receives
 * this object as its callback at construction. performSync is forwarded to that handler. When the
 * handler needs a job, it calls createExecutor, which builds a GmailJobFetchSMIMEItemOperation
 * that writes to the file from the handler's Param.
 */
package com.brivirix.hd3.api.gsuite.handler;

import android.content.Context;

import com.brivirix.hd3.api.base.JobExecutor;
import com.brivirix.hd3.api.base.handler.BaseSyncHandler;
import com.brivirix.hd3.api.base.handler.SMIMEFetchHandler;
import com.brivirix.hd3.api.base.ops.MessageFetchSMIMEOperation;
import com.brivirix.hd3.api.gsuite.job.GmailJobFetchSMIMEItemOperation;
import com.brivirix.hd3.api.gsuite.ops.GmailOperation;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.exception.JobCommonException;
import com.brivirix.hd3.domain.http.CommandAlarm;

import java.io.IOException;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

public class GmailSMIMEFetchHandler extends GmailOperation implements
        BaseSyncHandler.Callback<SMIMEFetchHandler.Param>, MessageFetchSMIMEOperation {

    private final SMIMEFetchHandler mHandler;

    public GmailSMIMEFetchHandler(Context ctx, AccountEntity account, MailboxEntity mailbox,
                                  CommandAlarm alarm, DomainFactory factory) {
        super(ctx, account, mailbox, alarm, factory);
        // The argument order differs from MessageFetchHandler: here the alarm comes before the
        // account.
        mHandler = new SMIMEFetchHandler(ctx, alarm, account, mailbox, factory, this);
    }

    @Override
    public int performSync(@NotNull MessageEntity message) {
        return mHandler.performSync(message);
    }

    @Override
    public JobExecutor createExecutor(CommandAlarm alarm, AccountEntity account,
                                      MailboxEntity mailbox,
                                      MessageEntity message, SMIMEFetchHandler.Param callback) throws IOException {
        // This is the same job class the plain message fetch uses. Only the Param type differs,
        // and its getFile() result is the job's output target.
        return new GmailJobFetchSMIMEItemOperation(mContext, this, mailbox, message, callback.getFile(), mDomainFactory);
    }

    @Override
    public Properties getAuthInfo(boolean usedPolicyKey) throws JobCommonException {
        // null is returned regardless of usedPolicyKey, so the handler gets no extra
        // authentication properties.
        return null;
    }

}
