/*
 * Resolves the account by id and runs a fresh ImapSearch for it into the destination mailbox.
 */
package com.brivirix.hd3.data.service.imap;

import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.model.SearchParams;

/**
 * Runs a server search for ImapService through ImapSearch.
 */
public class ImapSearchHandler {
    private final DomainFactory mDomainFactory;

    public ImapSearchHandler(DomainFactory factory) {
        mDomainFactory = factory;
    }

    /**
     * Returns how many matching messages were not stored yet; 0 when the account is gone.
     */
    public int searchMessage(long accountId, SearchParams searchParams, long destMailboxId) throws MessagingException {
        AccountEntity account = mDomainFactory.getAccountRepository().getAccount(accountId);
        if (account == null) {
            return 0;
        }
        // A MessagingException from the search reaches the caller, unlike the search operation of
        // ImapCommandHandler, which returns the exception type instead.
        return new ImapSearch(mDomainFactory, account).searchMailbox(searchParams, destMailboxId);
    }
}
