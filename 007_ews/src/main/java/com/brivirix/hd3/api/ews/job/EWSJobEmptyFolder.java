package com.brivirix.hd3.api.ews.job;

import android.content.Context;

import com.brivirix.hd3.api.base.protocol.command.CommandNotifier;
import com.brivirix.hd3.api.ews.command.EWSCommandBase;
import com.brivirix.hd3.api.ews.command.EWSCommandGeneral;
import com.brivirix.hd3.api.ews.request.EWSRequest;
import com.brivirix.hd3.api.ews.response.EWSResponse;
import com.brivirix.hd3.api.ews.task.EWSTask;
import com.brivirix.hd3.api.ews.task.EWSTaskResult;
import com.brivirix.hd3.api.ews.task.EWSTaskResultBase;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;

import java.util.Properties;

import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceResponseException;
import microsoft.exchange.webservices.data.property.complex.FolderId;

import org.jetbrains.annotations.NotNull;

/**
 * Empties a folder on the server (EmptyFolder, its subfolders too when asked) and then its local
 * copy.
 */
public class EWSJobEmptyFolder extends EWSJob {
    private final AccountEntity mAccount;
    private final MailboxEntity mMailbox;
    private final boolean mDeleteSubFolders;
    private String mErrorDetails;

    public EWSJobEmptyFolder(Context context, CommandNotifier notifier, AccountEntity account, MailboxEntity mailbox,
                             boolean deleteSubFolders, DomainFactory factory) {
        super(context, notifier, factory);
        mAccount = account;
        mMailbox = mailbox;
        mDeleteSubFolders = deleteSubFolders;
    }

    @Override
    public String getErrorDetails() {
        return mErrorDetails;
    }

    @Override
    int parseElement(EWSTaskResult result) {
        mErrorDetails = result.getException() == null ? null : result.getException().getMessage();
        if (result.getErrorCode() == 0) {
            mDomainFactory.getMessageRepository().deleteAllMessageByMailboxId(mAccount.getId(), mMailbox.getId());
        }
        return result.getErrorCode();
    }

    @Override
    protected EWSCommandBase makeupEWSCommand(Properties prop) {
        EWSTask task = new EWSTask(mContext, mDomainFactory) {
            private final EWSTaskResultBase result = new EWSTaskResultBase();

            @NotNull
            @Override
            public EWSTaskResult getResult() {
                return result;
            }

            @Override
            public void run() {
                try {
                    getService().emptyFolder(FolderId.getFolderIdFromString(mMailbox.getServerId()), DeleteMode.HardDelete, mDeleteSubFolders);
                } catch (ServiceResponseException e) {
                    fail(e);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        return new EWSCommandGeneral(mDomainFactory, prop, task, EWSCommandBase.EWSCommand.EMPTY_FOLDER);
    }

    @Override
    protected int handleResponse(EWSRequest request, EWSResponse response) {
        return parseElement(response.getResult());
    }
}
