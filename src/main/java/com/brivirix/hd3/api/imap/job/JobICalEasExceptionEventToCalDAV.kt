/*
 * Uploads one changed occurrence of a recurring event, given as an ICalEasEvent, to a CalDAV
 * server. When a search result for the existing event is supplied, its stored iCalendar data is
 * parsed. Any exception with the same recurrence id is swapped for the new one, and the whole
 * event is re-serialized as an update that carries the stored server id, etag and schedule tag.
 * When there is no search result, or parsing or serializing gives nothing, the occurrence alone is
 * serialized and sent as a new item. On success the result records the client id with the server's
 * id, etag and schedule tag.
 */
package com.brivirix.hd3.api.imap.job

import android.content.Context
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.imap.handler.CalDavSearchResult
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.model.ServerId
import com.brivirix.hd3.domain.model.dav.ICalEasEvent
import com.rework.foundation.model.calcarddav.DavLocalItem
import com.rework.foundation.model.calcarddav.DavResourceBody
import com.rework.foundation.model.calcarddav.DavResourceMimeType
import com.rework.foundation.service.calcarddav.manager.CalDavSyncer

class JobICalEasExceptionEventToCalDAV(
    context: Context,
    notifier: CommandNotifier,
    val factory: DomainFactory,
    val clientId: String,
    val searchResult: CalDavSearchResult?,
    val iCalEasEvent: ICalEasEvent,
    val calDavSyncer: CalDavSyncer
) : AbstractJobWithResult(context, notifier, factory) {
    override val resultItem: ResponseResultItem? get() = resultItem_
    private var resultItem_: ResponseResultItem? = null
    override suspend fun runInternal(account: AccountEntity): Int {
        val davLocalItem = with(factory.iCalendarManager) {
            var value: DavLocalItem? = null
            if (searchResult != null) {
                // Only the first parsed event is used, and an account without an email address
                // passes an empty string.
                parseICalendar(searchResult.data, account.emailAddress ?: "", false).firstOrNull()?.let { it ->
                    // replace any existing exception for the same occurrence with the new one
                    it.exceptions = (it.exceptions ?: mutableListOf()).filter {
                        it.recurrenceId != iCalEasEvent.recurrenceId
                    }.toMutableList().also { exceptions ->
                        exceptions.add(iCalEasEvent)
                    }
                    // If serialization returns null, value stays null and the code below falls
                    // back to adding the occurrence on its own.
                    value = easToICalendar(it, account.emailAddress ?: "")?.let { iCalData ->
                        DavLocalItem.createUpdate(searchResult.serverId, searchResult.eTag,
                            searchResult.scheduleTag, DavResourceBody(iCalData, DavResourceMimeType.ICalendar))
                    }
                }
            }
            // A null value covers three cases: no search result, no parsed event, or failed
            // re-serialization.
            if (value != null) {
                value
            } else {
                easToICalendar(iCalEasEvent, account.emailAddress ?: "")?.let { icalRawData ->
                    DavLocalItem.createAdd(DavResourceBody(icalRawData, DavResourceMimeType.ICalendar))
                }
            }
        } ?: return 2
        val response = calDavSyncer.upsyncItem(davLocalItem)
        if (response.result) {
            // The result is keyed by the client id so the caller can match the server's id and
            // tags to the item it sent.
            this.resultItem_ = ResponseResultItem(clientId,
                ServerId(response.serverId), etag = response.eTag, scheduleTag = response.scheduleTag)
            return 0
        } else {
            return 2
        }
    }
}
