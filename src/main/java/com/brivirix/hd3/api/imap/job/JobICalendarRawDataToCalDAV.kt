/*
 * Sends caller-supplied iCalendar text to a CalDAV server unchanged. If a search result is
 * present, the text replaces that resource using its server id, etag and schedule tag. Otherwise
 * it is added as a new resource. Returns 0 with a result item on success, and 2 on refusal.
 */
package com.brivirix.hd3.api.imap.job

import android.content.Context
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.imap.handler.CalDavSearchResult
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.model.ServerId
import com.rework.foundation.model.calcarddav.DavLocalItem
import com.rework.foundation.model.calcarddav.DavResourceBody
import com.rework.foundation.model.calcarddav.DavResourceMimeType
import com.rework.foundation.service.calcarddav.manager.CalDavSyncer

class JobICalendarRawDataToCalDAV(
    context: Context,
    notifier: CommandNotifier,
    factory: DomainFactory,
    val clientId: String,
    val searchResult: CalDavSearchResult?,
    val icalRawData: String,
    val calDavSyncer: CalDavSyncer
) : AbstractJobWithResult(context, notifier, factory) {
    override val resultItem: ResponseResultItem? get() = resultItem_
    private var resultItem_: ResponseResultItem? = null
    override suspend fun runInternal(account: AccountEntity): Int {
        // The search result decides between update and add: null means the event is not on the
        // server yet.
        val davLocalItem = searchResult?.let {
            DavLocalItem.createUpdate(searchResult.serverId, searchResult.eTag, searchResult.scheduleTag,
                DavResourceBody(icalRawData, DavResourceMimeType.ICalendar))
        } ?: DavLocalItem.createAdd(DavResourceBody(icalRawData, DavResourceMimeType.ICalendar))
        val response = calDavSyncer.upsyncItem(davLocalItem)
        if (response.result) {
            // Only the etag is kept from the response, and the schedule tag is not recorded here.
            this.resultItem_ = ResponseResultItem(clientId,
                ServerId(response.serverId), etag = response.eTag)
            return 0
        } else {
            // A refused upload leaves resultItem null.
            return 2
        }
    }
}
