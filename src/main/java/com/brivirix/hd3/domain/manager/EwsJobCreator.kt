/*
 * Declares scheduling of EWS work per account and mailbox: starting push or polling, scheduling a
 * start after a delay in seconds, waking up from a Bundle, and stopping one mailbox, one account
 * or everything.
 */
package com.brivirix.hd3.domain.manager

import android.os.Bundle
import com.brivirix.hd3.domain.entity.AccountEntity

interface EwsJobCreator {
    fun hasEwsSchedule(): Boolean;

    fun requestEwsShutDown();

    fun requestEwsStopAccount(accountId: Long);

    fun requestEwsStartPush(accountId: Long, mailboxId: Long, isSendRequestSync: Boolean, from: Int);

    fun requestEwsStopMailbox(accountId: Long, mailboxId: Long);

    fun requestEwsSchedule(accountId: Long, mailboxId: Long, startInSec: Long, isGeniusPush: Boolean);

    fun requestEwsStartPolling(accountId: Long, mailboxId: Long, intervalInSec: Long, isSendRequestSync: Boolean, from: Int);

    fun stopEwsAll();

    fun stopEwsByAccountId(accountId: Long);

    fun stopEwsByMailboxId(accountId: Long, mailboxId: Long);

    /**
     * Takes the same arguments as requestEwsSchedule.
     */
    fun stopIfNeed(accountId: Long, mailboxId: Long, startInSec: Long, isGeniusPush: Boolean);

    fun requestEwsWakeUp(extra: Bundle);

    fun requestStartEwsPush(account: AccountEntity, mailboxId: Long, isSendRequestSync: Boolean, from: Int);
}
