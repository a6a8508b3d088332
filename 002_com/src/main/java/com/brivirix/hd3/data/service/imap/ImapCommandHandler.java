package com.brivirix.hd3.data.service.imap;

import android.content.Context;

import com.brivirix.hd3.api.base.protocol.command.CommandNotifier;
import com.brivirix.hd3.api.imap.job.JobImapFolderHierarchy;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.HostAuthEntity;
import com.brivirix.hd3.domain.exception.JobCommonException;

/**
 * The account-level IMAP commands of ImapService.
 */
public class ImapCommandHandler {
    private final Context mContext;
    private final AccountEntity mAccount;
    private final DomainFactory mDomainFactory;

    public ImapCommandHandler(Context context, AccountEntity account, DomainFactory factory) {
        mContext = context;
        mAccount = account;
        mDomainFactory = factory;
    }

    /**
     * Syncs the folder list (mail folders from the server, calendars and contacts from its DAV
     * services) into the account's mailboxes; 0 when that worked, 2 when it did not.
     */
    public int folderSync() throws JobCommonException {
        HostAuthEntity hostAuth = mDomainFactory.getAccountRepository().getOrCreateHostAuthRecv(mAccount);
        // ImapService requests the first sync of the new folders itself once this returns.
        JobImapFolderHierarchy job = new JobImapFolderHierarchy(mContext, CommandNotifier.NoNotifier, mAccount,
                hostAuth, (account, createdMailboxes) -> { }, mDomainFactory);
        return job.call(mAccount);
    }
}
