/*
 * One call returns the mailboxes that need a sync, as a List of MailboxEntity.
 */
package com.brivirix.hd3.api.base.ops;

import com.brivirix.hd3.domain.entity.MailboxEntity;

import java.util.List;

/**
 * Asks the server which folders changed since their last sync.
 */
public interface FetchStatusOperation {
    List<MailboxEntity> checkNeedToSynchronize();
}
