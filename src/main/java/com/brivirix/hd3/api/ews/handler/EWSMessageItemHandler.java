/*
 * Empties one mailbox folder for an EWS account. It checks the mailbox id, the local mailbox
 * record, the mailbox type and network connectivity, then runs an EWSJobEmptyFolder job with this
 * handler and the account's properties. The job's result is turned into a status code for the
 * caller.
 */
package com.brivirix.hd3.api.ews.handler;

import android.content.Context;

import com.brivirix.hd3.api.base.ops.MessageItemOperation;
import com.brivirix.hd3.api.ews.job.EWSJobEmptyFolder;
import com.brivirix.hd3.api.ews.ops.EWSOperations;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.exception.JobCommonException;
import com.brivirix.hd3.domain.http.CommandAlarm;
import com.brivirix.hd3.domain.manager.NetworkManager;
import com.brivirix.hd3.domain.repository.MailboxRepository;
import com.brivirix.hd3.domain.status.EmailServiceStatus;

import org.jetbrains.annotations.NotNull;

import so.rework.app.desktop.BuildConfig;

public class EWSMessageItemHandler extends EWSOperations implements MessageItemOperation {
    private final MailboxRepository mMailboxRepository;
    private final NetworkManager mNetworkManager;

    public EWSMessageItemHandler(Context context, AccountEntity account, CommandAlarm commandAlarm, DomainFactory domainFactory) {
        super(context, account, commandAlarm, domainFactory);
        mMailboxRepository = domainFactory.getMailboxRepository();
        mNetworkManager = domainFactory.getNetworkManager();
    }

    /**
     * Returns 1 on success. A nonzero job status is passed back unchanged, and the checks and
     * caught exceptions return EmailServiceStatus codes.
     */
    @Override
    public int emptyFolderContents(long mailboxId, boolean deleteSubFolders) {
        // -1 is rejected before the repository lookup, so no query is made for it.
        if (mailboxId == -1) {
            return EmailServiceStatus.GeneralErrors.INVALID_ARGUMENT;
        }

        MailboxEntity mailbox = mMailboxRepository.getMailbox(mailboxId);
        if (mailbox == null) {
            return EmailServiceStatus.GeneralErrors.INVALID_ARGUMENT;
        }

        // Outside debug builds only mailbox types 6 and 7 may be emptied
        if (!BuildConfig.DEBUG && (mailbox.getType() != 6
                && mailbox.getType()  != 7)) {
            return EmailServiceStatus.GeneralErrors.MAILBOX_IS_NOT_READY;
        }

        // Connectivity is checked only after the argument and type checks, so those errors are
        // still reported when the device is offline.
        if (!mNetworkManager.getNetworkConnected()) {
            return EmailServiceStatus.GeneralErrors.NETWORK_UNREACHABLE;
        }

        try {
            EWSJobEmptyFolder job = new EWSJobEmptyFolder(mContext, this, mAccount, mailbox, deleteSubFolders, mDomainFactory);
            int result = job.run(mAccount, getProperties());
            // The job signals success with 0, but this method reports success as 1, so 0 is
            // remapped below.
            if (result != 0) {
                return result;
            }
            return 1;
        } catch (JobCommonException e) {
            e.printStackTrace();
            return EmailServiceStatus.GeneralErrors.GENERAL_IO_FAILURE;
        } catch (Exception e) {
            e.printStackTrace();
            return EmailServiceStatus.EAS_CLIENT_ERROR;
        }
    }

    @Override
    public int moveAlways(long dstMailboxId, long messageId) {
        return 0;
    }

    @Override
    public boolean addMessageIfFindMessage(long accountId, @NotNull String messageServerId) {
        return false;
    }

}
