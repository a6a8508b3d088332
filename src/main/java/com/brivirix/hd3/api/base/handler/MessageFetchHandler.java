/*
 * Adds a file to BaseSyncHandler's job run. performSync creates a fresh cache temp file, passes it
 * to the job inside a Param, and keeps it in mFile, which getFile and getEncryptFile read
 * afterwards. The calls must come in that order, because mFile is null until performSync has run.
 */
package com.brivirix.hd3.api.base.handler;

import android.content.Context;

import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.securepreferences.NxCryptoException;
import com.brivirix.hd3.domain.http.CommandAlarm;
import com.brivirix.hd3.domain.manager.FileManager;
import com.brivirix.hd3.domain.platform.cypher.file.IFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads a whole message (its MIME source) into a cache file; getEncryptFile gives the same
 * content encrypted for storage.
 */
public class MessageFetchHandler extends BaseSyncHandler<MessageFetchHandler.Param> {
    /**
     * Where the job writes the message.
     */
    public static class Param {
        private final IFile mFile;

        public Param(IFile file) {
            mFile = file;
        }

        public IFile getFile() {
            return mFile;
        }
    }

    /**
     * Replaced by every performSync. It is deleted here only when the job fails, so after a
     * success the caller owns the file.
     */
    private IFile mFile;

    public MessageFetchHandler(Context context, AccountEntity account, MailboxEntity mailbox, CommandAlarm alarm,
            DomainFactory factory, Callback<Param> callback) {
        super(context, account, mailbox, alarm, factory, callback);
    }

    public int performSync(MessageEntity message) {
        mFile = mDomainFactory.getFileManager().createCacheTempFile("fetch");
        int status = execute(message, new Param(mFile));
        // On failure the partly written file is deleted, but mFile still refers to it.
        if (status != 0) {
            mFile.delete();
        }
        return status;
    }

    /**
     * The downloaded message.
     */
    public IFile getFile() {
        return mFile;
    }

    /**
     * The downloaded message, encrypted into a new cache file.
     */
    public IFile getEncryptFile() {
        FileManager fileManager = mDomainFactory.getFileManager();
        IFile encrypted = fileManager.createCacheTempFile("fetch-enc");
        // Both streams close before the method returns or throws. On failure the half-written
        // encrypted file is deleted and an IllegalStateException wraps the cause; mFile itself is
        // kept either way.
        try (InputStream in = mFile.newBufferedInputStream(); OutputStream out = encrypted.newBufferedOutputStream()) {
            fileManager.encrypted(in, out);
        } catch (IOException | NxCryptoException e) {
            encrypted.delete();
            throw new IllegalStateException("cannot encrypt " + mFile.getName(), e);
        }
        return encrypted;
    }
}
