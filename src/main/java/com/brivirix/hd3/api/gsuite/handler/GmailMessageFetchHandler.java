/*
 * Fetches a message for the Gmail account by delegating to the shared MessageFetchHandler and
 * supplying it with a Gmail job. The constructor passes this object to that handler as its
 * callback. performSync, getEncryptFile and getFile are all forwarded to the handler. When the
 * handler needs a job to run, it calls back into createExecutor. The file carried in the handler's
 * Param becomes the target handed to GmailJobFetchSMIMEItemOperation.
 */
package com.brivirix.hd3.api.gsuite.handler;

import android.content.Context;

import com.brivirix.hd3.api.base.JobExecutor;
import com.brivirix.hd3.api.base.handler.BaseSyncHandler;
import com.brivirix.hd3.api.base.handler.MessageFetchHandler;
import com.brivirix.hd3.api.base.ops.MessageFetchOperation;
import com.brivirix.hd3.api.gsuite.job.GmailJobFetchSMIMEItemOperation;
import com.brivirix.hd3.api.gsuite.ops.GmailOperation;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.exception.JobCommonException;
import com.brivirix.hd3.domain.http.CommandAlarm;
import com.brivirix.hd3.domain.platform.cypher.file.IFile;

import java.io.IOException;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

public class GmailMessageFetchHandler extends GmailOperation implements
        BaseSyncHandler.Callback<MessageFetchHandler.Param>, MessageFetchOperation {

    private final MessageFetchHandler mHandler;

    public GmailMessageFetchHandler(Context ctx, AccountEntity account, MailboxEntity mailbox,
                                    CommandAlarm alarm, DomainFactory factory) {
        super(ctx, account, mailbox, alarm, factory);
        // Passing this registers the callback, so the handler's sync comes back here for its
        // executor and its auth properties. mHandler is final and set only here.
        mHandler = new MessageFetchHandler(ctx, account, mailbox, alarm, factory, this);
    }

    @Override
    public int performSync(@NotNull MessageEntity message) {
        return mHandler.performSync(message);
    }

    @NotNull
    @Override
    public IFile getEncryptFile() {
        return mHandler.getEncryptFile();
    }

    @NotNull
    @Override
    public IFile getFile() {
        return mHandler.getFile();
    }

    @Override
    public JobExecutor createExecutor(CommandAlarm alarm, AccountEntity account,
                                      MailboxEntity mailbox,
                                      MessageEntity message, MessageFetchHandler.Param file) throws IOException {
        // The job is built from the inherited context and factory, together with the mailbox,
        // message and Param file that the handler supplies.
        return new GmailJobFetchSMIMEItemOperation(mContext, this, mailbox, message, file.getFile(), mDomainFactory);
    }

    @Override
    public Properties getAuthInfo(boolean usedPolicyKey) throws JobCommonException {
        // Returns null for either policy-key flag, so the handler receives no authentication
        // properties from this class.
        return null;
    }
}
