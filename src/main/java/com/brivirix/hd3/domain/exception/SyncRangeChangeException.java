/*
 * Checked exception with no message that carries the account and mailbox passed to it, so handlers
 * can read both back through its getters.
 */
package com.brivirix.hd3.domain.exception;

import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;

public class SyncRangeChangeException extends Exception {

    private final MailboxEntity mailbox;
    private final AccountEntity account;

    public SyncRangeChangeException(final AccountEntity account, final MailboxEntity mailbox) {
        this.mailbox = mailbox;
        this.account = account;
    }

    public MailboxEntity getMailbox() {
        return mailbox;
    }

    public AccountEntity getAccount() {
        return account;
    }
}
