/*
 * Converts an add request's calendar data into an iCalendar body and uploads it as a new item
 * through a CalDavSyncer. runInternal returns 2 when the calendar data is absent, the conversion
 * yields null or the syncer reports failure, and 0 when the upload succeeds. On success it stores
 * in resultItem the request's client id paired with the server's id, etag and schedule tag; until
 * then resultItem stays null.
 */
package com.brivirix.hd3.api.imap.job

import android.content.Context

import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.api.imap.worker.converter.EventToICalendarConverter
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.MeetingResponseInfo
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.model.ServerId
import com.rework.foundation.model.calcarddav.DavLocalItem
import com.rework.foundation.model.calcarddav.DavResourceBody
import com.rework.foundation.model.calcarddav.DavResourceMimeType
import com.rework.foundation.service.calcarddav.manager.CalDavSyncer

class JobCalDavEventAdd(
    context: Context,
    notifier: CommandNotifier,
    factory: DomainFactory,
    account: AccountEntity,
    val add: AddElement,
    val meetingResponseInfo: MeetingResponseInfo?,
    val mailbox: MailboxEntity,
    val calDavSyncer: CalDavSyncer
) : AbstractJobWithResult(context, notifier, factory) {
    private val calDavCreator = EventToICalendarConverter(factory.iCalendarManager)
    override var resultItem: ResponseResultItem? = null
        private set

    override suspend fun runInternal(account: AccountEntity): Int {
        val eventData = this.add.mApplicationData?.mCalendar ?: return 2
        // The identity given to the converter falls back from the email address to the display
        // name to an empty string, and a null result counts as failure.
        val icalData = calDavCreator.createICalendarFromEasData(eventData, mailbox, account.emailAddress ?: account.displayName ?: "", meetingResponseInfo) ?: return 2
        // This is read after conversion, so absent calendar data or a failed conversion returns 2
        // before a missing client id can throw.
        val clientId = this.add.mClientId?.value() ?: throw NPDebug.shouldNotBeHere()
        val item = DavLocalItem.createAdd(DavResourceBody(icalData, DavResourceMimeType.ICalendar))

        val result = calDavSyncer.upsyncItem(item)
        if (result.result) {
            resultItem = ResponseResultItem(clientId, ServerId(result.serverId), etag = result.eTag, scheduleTag = result.scheduleTag)
            return 0
        } else {
            return 2
        }
    }

}
