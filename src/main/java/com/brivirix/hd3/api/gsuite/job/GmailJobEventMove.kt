/*
 * Moves calendar items from their source Google calendars to the calendar behind a destination
 * mailbox. runInternal first needs the destination server id to parse as a CalendarId and the
 * account to have an email address; otherwise it returns ACCOUNT_NOT_READY without touching any
 * item. For each PIMInfo it resolves the source calendar, calls events().move, reports the outcome
 * to the PIM manager and marks the item as succeeded or failed.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.model.CalendarId
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.PIMInfo
import com.brivirix.hd3.domain.status.EmailServiceStatus

class GmailJobEventMove(
    context: Context,
    notifier: CommandNotifier,
    private val items: List<PIMInfo>,
    private val dstMailbox: MailboxEntity,
    private val canRetry: Boolean,
    factory: DomainFactory
) : AbstractJob(context, notifier, factory) {

    private val pimManager = factory.pIMManager

    override suspend fun runInternal(account: AccountEntity): Int {
        val service = createCalendar(account)

        val dstCalendarId = CalendarId.create(dstMailbox.serverId)
        val userAddress = account.emailAddress
        val accountType = account.getAccountManagerType()

        if (dstCalendarId != null && userAddress != null) {
            items.forEach { pimInfo ->
                val serverId = pimInfo.serverId
                // Items whose source mailbox is missing or whose server id does not parse are
                // skipped and left marked neither way.
                val srcMailbox = mMailboxRepository.getMailbox(pimInfo.srcMailboxKey) ?: return@forEach
                val srcCalendarId = CalendarId.create(srcMailbox.serverId) ?: return@forEach

                val req = service.events().move(
                    srcCalendarId.id,
                    serverId,
                    dstCalendarId.id
                )

                // Only id and updated are requested, and updated alone decides the outcome below.
                req.fields = "id,updated"
                val event = req.execute()

                // A null updated value triggers remediation against the source mailbox. An
                // exception from execute() leaves the loop, so later items are not processed.
                if (event.updated != null) {
                    pimManager.successMoveItem(userAddress, accountType, pimInfo.pimMove, serverId)
                    pimInfo.setSuccess()
                } else {
                    pimManager.remediationMoveItem(userAddress, accountType, pimInfo.pimMove, srcMailbox)
                    pimInfo.setFailed()
                }
            }
            // Returns 0 even when some items failed; each item's own outcome is recorded on its
            // PIMInfo.
            return 0
        } else {
            return EmailServiceStatus.ACCOUNT_NOT_READY
        }
    }
}
