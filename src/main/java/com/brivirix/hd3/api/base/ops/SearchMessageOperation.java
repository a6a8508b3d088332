/*
 * The results are stored in the mailbox given by destMailboxId rather than returned; only the
 * status comes back.
 */
package com.brivirix.hd3.api.base.ops;

import com.brivirix.hd3.domain.model.ISearchParams;

/**
 * Searches messages on the server and stores the results in the destination folder; returns a
 * status (0 for success).
 */
public interface SearchMessageOperation {
    int searchMailbox(ISearchParams searchParams, long destMailboxId);
}
