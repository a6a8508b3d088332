/*
 * MovePIMDelegate's upsync has this signature and returns folder keys only for moves that
 * succeeded.
 */
package com.brivirix.hd3.api.base.ops;

import java.util.Set;

/**
 * Sends the pending moves of calendar, contacts, tasks or notes items (by mailbox kind) and
 * returns the ids of the folders they touched.
 */
public interface PIMMoveOperation {
    Set<Long> upsync(int mailboxKind);
}
