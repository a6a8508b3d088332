/*
 * Deletes one calendar event, or one occurrence of a recurring event, on the Google Calendar
 * server. runInternal builds the target id from the delete element and sends the delete with guest
 * notifications. It then exposes a ResponseResultItem for the caller to read.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement
import com.brivirix.hd3.api.gsuite.model.CalendarId
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.model.ServerId

class GmailJobEventDelete(
    context: Context,
    notifier: CommandNotifier,
    private val calendarId: CalendarId,
    private val delete: DeleteElement,
    factory: DomainFactory
) : GmailJobEventBase(context, notifier, factory) {

    /**
     * Stays null until execute() returns, so a failed request leaves it null.
     */
    var resultItem: ResponseResultItem? = null
        private set

    override suspend fun runInternal(account: AccountEntity): Int {
        val service = createCalendar(account)
        val masterUid = delete.mServerId.value()
        val originalId = delete.mInstanceId?.value()
        // With no instance id the master id itself is deleted; otherwise the two are joined, e.g.
        // "abc" and "X" give "abc_X".
        val occurrenceUid: String = if (originalId.isNullOrEmpty()) {
            masterUid
        } else {
            "${masterUid}_$originalId"
        }

        val event = service.events().delete(calendarId.id, occurrenceUid)
        event.sendUpdates = "all"
        event.execute()

        // Carries the master server id even when only one occurrence was deleted.
        resultItem = ResponseResultItem(null, ServerId(delete.mServerId.value()))

        return 0
    }
}
