/*
 * Connects CalDAV accounts to the generic PIM move flow. upsync is forwarded to a MovePIMDelegate
 * that holds this object as its job handler, so the delegate calls back into createJobMoveSync
 * whenever it needs a job to carry out a move. That job is a CalDAV event move, and no auth
 * properties are supplied.
 */
package com.brivirix.hd3.api.imap.handler

import android.content.Context

import com.brivirix.hd3.api.base.JobExecutor
import com.brivirix.hd3.api.base.ops.PIMMoveOperation
import com.brivirix.hd3.api.base.ops.delegate.MovePIMDelegate
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.imap.job.JobCalDavEventMove
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.exception.JobCommonException
import com.brivirix.hd3.domain.http.CommandAlarm
import com.brivirix.hd3.domain.model.PIMInfo

import java.util.Properties

class CalDavPimOperation constructor(
    private val context: Context,
    private val account: AccountEntity,
    private val commandAlarm: CommandAlarm,
    private val domainFactory: DomainFactory
) : PIMMoveOperation, MovePIMDelegate.JobHandler {

    /**
     * Built during construction with this instance as the handler, so it must not call back into
     * the handler while it is being created.
     */
    private val delegate = MovePIMDelegate(domainFactory, account, this)

    override fun upsync(mailboxKind: Int): Set<Long> {
        return delegate.upsync(mailboxKind)
    }

    override fun createJobMoveSync(
        items: MutableList<PIMInfo>,
        dstMailBox: MailboxEntity,
        canRetry: Boolean,
        mailboxKind: Int
    ): JobExecutor {
        // only calendar items (kind 2) can be moved here
        if (mailboxKind != 2 && items.isNotEmpty()) {
            // The check only fires when items exist: mailboxKind 1 with an empty list still
            // returns a move job.
            throw NPDebug.shouldNotBeHere()
        }

        // The move job receives the items and destination mailbox directly and runs without
        // notifications.
        return JobCalDavEventMove(
            context,
            CommandNotifier.NoNotifier,
            account,
            items,
            dstMailBox,
            domainFactory
        )
    }

    @Throws(JobCommonException::class)
    override fun getAuth(usePolicyKey: Boolean): Properties? {
        // CalDAV jobs here take no auth properties, so null is returned whatever usePolicyKey is.
        return null
    }
}
