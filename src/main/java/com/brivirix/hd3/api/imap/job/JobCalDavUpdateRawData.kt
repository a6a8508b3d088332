/*
 * Pushes an already serialized iCalendar body to the CalDAV server as an update of an existing
 * resource named by serverId. runInternal wraps the text in a DavLocalItem with the known etag and
 * schedule tag, hands it to the CalDavSyncer, and on success fills resultItem from the syncer's
 * response.
 */
package com.brivirix.hd3.api.imap.job

import android.content.Context

import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.model.ServerId
import com.rework.foundation.model.calcarddav.DavLocalItem
import com.rework.foundation.model.calcarddav.DavResourceBody
import com.rework.foundation.model.calcarddav.DavResourceMimeType
import com.rework.foundation.service.calcarddav.manager.CalDavSyncer

class JobCalDavUpdateRawData(
    context: Context,
    notifier: CommandNotifier,
    factory: DomainFactory,
    val clientId: String,
    val serverId: String,
    val etag: String?,
    val scheduleTag: String?,
    val icalData: String,
    val calDavSyncer: CalDavSyncer,
) : AbstractJobWithResult(context, notifier, factory) {

    /**
     * Stays null until an upsync succeeds, so a failed run leaves it unset.
     */
    override var resultItem: ResponseResultItem? = null
        private set


    // Returns 0 on success, 2 on failure
    override suspend fun runInternal(account: AccountEntity): Int {
        // The etag and scheduleTag are passed through exactly as given and may both be null.
        val item = DavLocalItem.createUpdate(serverId, etag, scheduleTag,
            DavResourceBody(
                icalData,
                DavResourceMimeType.ICalendar
            )
        )
        val response = calDavSyncer.upsyncItem(item)
        if (response.result) {
            // The server id and etag come from the response, not from the constructor arguments.
            resultItem = ResponseResultItem(
                clientId, ServerId(response.serverId),
                etag = response.eTag
            )
            return 0
        }

        return 2
    }
}
