/*
 * Adds a second step to the message download. After MessageFetchHandler.performSync fills the
 * cache file, the file's contents go to the domain's full message updater for that message. The
 * file is then deleted whatever the outcome.
 */
package com.brivirix.hd3.api.base.handler;

import android.content.Context;

import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.http.CommandAlarm;
import com.brivirix.hd3.domain.model.fulllupdater.UpdaterConfigure;
import com.brivirix.hd3.domain.platform.cypher.file.IFile;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a message's body: the whole message is downloaded and the domain's full message updater
 * stores its body, parts and headers on the local message.
 */
public class MessageBodyFetchHandler extends MessageFetchHandler {

    public MessageBodyFetchHandler(Context context, AccountEntity account, MailboxEntity mailbox, CommandAlarm alarm,
            DomainFactory factory, Callback<Param> callback) {
        super(context, account, mailbox, alarm, factory, callback);
    }

    /**
     * The whole message is always fetched, so fullFetch asks for nothing more.
     */
    public int performSync(MessageEntity message, boolean fullFetch) {
        int status = performSync(message);
        // A failed download returns its status unchanged, and the parent has already deleted the
        // file.
        if (status != 0) {
            return status;
        }
        IFile file = getFile();
        // Try-with-resources closes the stream before finally deletes the file. An IOException
        // from opening or updating returns STATUS_IO_ERROR, and getFile afterwards names a deleted
        // file.
        try (InputStream in = file.newBufferedInputStream()) {
            mDomainFactory.createFullMessageUpdater(mAccount.getId(), new UpdaterConfigure())
                    .update(message.getId(), in, false);
            return 0;
        } catch (IOException e) {
            return STATUS_IO_ERROR;
        } finally {
            file.delete();
        }
    }
}
