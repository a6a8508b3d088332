/*
 * Runs the protocol job as MessageFetchHandler does, but the target is an SMIMEFile built from the
 * file manager and the message id, not a temp file. Nothing is kept or deleted here, so the file
 * stays in place whatever status the job returns.
 */
package com.brivirix.hd3.api.base.handler;

import android.content.Context;

import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.http.CommandAlarm;
import com.brivirix.hd3.domain.platform.cypher.file.IFile;
import com.brivirix.hd3.domain.platform.cypher.file.SMIMEFile;

/**
 * Downloads the MIME source of a signed or encrypted message into the message's S/MIME original
 * (its SMIMEFile), where the S/MIME code reads it.
 */
public class SMIMEFetchHandler extends BaseSyncHandler<SMIMEFetchHandler.Param> {
    /**
     * Where the job writes the message.
     */
    public static class Param extends MessageFetchHandler.Param {
        public Param(IFile file) {
            super(file);
        }
    }

    /**
     * Takes the alarm before the account, unlike the superclass constructor's order.
     */
    public SMIMEFetchHandler(Context context, CommandAlarm alarm, AccountEntity account, MailboxEntity mailbox,
            DomainFactory factory, Callback<Param> callback) {
        super(context, account, mailbox, alarm, factory, callback);
    }

    public int performSync(MessageEntity message) {
        // The S/MIME code reads the message back from its S/MIME original.
        return execute(message, new Param(new SMIMEFile(mDomainFactory.getFileManager(), message.getId())));
    }
}
