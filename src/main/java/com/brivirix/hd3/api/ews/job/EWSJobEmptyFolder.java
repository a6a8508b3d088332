/*
 * Runs EmptyFolder through EWSJobOperation's work hook on the mailbox's server folder, deleting
 * permanently. A server refusal is passed to task.fail instead of being thrown out of the work.
 * parseElement then deletes the mailbox's local messages only when the status is 0, so an empty
 * that fails leaves the local messages in place.
 */
package com.brivirix.hd3.api.ews.job;

import android.content.Context;

import com.brivirix.hd3.api.base.protocol.command.CommandNotifier;
import com.brivirix.hd3.api.ews.command.EWSCommandBase;
import com.brivirix.hd3.api.ews.exception.EWSResponseException;
import com.brivirix.hd3.api.ews.task.EWSTask;
import com.brivirix.hd3.api.ews.task.EWSTaskResult;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;

import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceResponseException;
import microsoft.exchange.webservices.data.property.complex.FolderId;

/**
 * Empties a folder on the server (EmptyFolder, its subfolders too when asked) and then its local
 * copy.
 */
public class EWSJobEmptyFolder extends EWSJobOperation {
    private final AccountEntity mAccount;
    private final MailboxEntity mMailbox;
    /**
     * When true, the server also removes the folder's subfolders. The local clean-up below covers
     * only this mailbox's own messages.
     */
    private final boolean mDeleteSubFolders;

    public EWSJobEmptyFolder(Context context, CommandNotifier notifier, AccountEntity account, MailboxEntity mailbox,
                             boolean deleteSubFolders, DomainFactory factory) {
        super(context, notifier, factory, EWSCommandBase.EWSCommand.EMPTY_FOLDER);
        mAccount = account;
        mMailbox = mailbox;
        mDeleteSubFolders = deleteSubFolders;
    }

    @Override
    int parseElement(EWSTaskResult result) throws EWSResponseException {
        // super records the error details and returns the result's error code.
        int status = super.parseElement(result);
        if (status == 0) {
            mDomainFactory.getMessageRepository().deleteAllMessageByMailboxId(mAccount.getId(), mMailbox.getId());
        }
        return status;
    }

    @Override
    protected void work(EWSTask task, EWSTaskResult result) throws Exception {
        try {
            // The server id is parsed directly as an EWS folder id; "0" is not mapped to the root
            // here.
            task.getService().emptyFolder(FolderId.getFolderIdFromString(mMailbox.getServerId()), DeleteMode.HardDelete, mDeleteSubFolders);
        } catch (ServiceResponseException e) {
            task.fail(e);
        }
    }
}
