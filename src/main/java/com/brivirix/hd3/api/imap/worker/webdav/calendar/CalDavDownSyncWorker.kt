/*
 * Supplies the CalDAV-specific parts of a calendar down-sync. The base WebDavDownSyncWorker drives
 * the flow and calls back here for three things: a syncer bound to a server folder, a converter
 * that turns fetched DAV items into EAS elements, and the locally stored events to compare
 * against. The DAV resource manager and the calendar repository are resolved once, at
 * construction. A worker therefore cannot be built for an account that has no DAV credential.
 */
package com.brivirix.hd3.api.imap.worker.webdav.calendar

import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.imap.extension.toDavCredential
import com.brivirix.hd3.api.imap.worker.converter.AbstractEasConverter
import com.brivirix.hd3.api.imap.worker.converter.EventToEasConverter
import com.brivirix.hd3.api.imap.worker.webdav.WebDavDownSyncWorker
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.LocalItem
import com.brivirix.hd3.domain.repository.CalendarRepository
import com.rework.foundation.model.calcarddav.DavFetchItem
import com.rework.foundation.model.calcarddav.DavFolder
import com.rework.foundation.service.calcarddav.manager.BaseDavSyncer
import com.rework.foundation.service.calcarddav.manager.DavResourceManager

class CalDavDownSyncWorker(account: AccountEntity, mailbox: MailboxEntity,
                              adapter: BaseJobSyncAdapter,
                              factory: DomainFactory)
    : WebDavDownSyncWorker(account, mailbox, adapter, factory, LogTimberTree("CalDavDownSync", account.id)) {

    private val davResourceManager: DavResourceManager
    private val calendarRepo: CalendarRepository

    init {
        // A missing DAV credential is treated as an impossible state and thrown, so construction
        // fails outright instead of producing a worker with no manager.
        val davCredential = account.toDavCredential(factory) ?: throw NPDebug.shouldNotBeHere()
        davResourceManager = factory.createDavResourceManager(davCredential)
        calendarRepo = factory.calendarRepository
    }

    override fun createDavSyncer(account: AccountEntity, davFolder: DavFolder): BaseDavSyncer {
        // The account's sync range in days is handed to the syncer together with the folder, so
        // each call builds a fresh syncer from the shared manager.
        return davResourceManager.createCalDavSyncer(davFolder, account.getSyncRangeDays())
    }

    override fun createItemToEasConverter(account: AccountEntity, mailbox: MailboxEntity, factory: DomainFactory): AbstractEasConverter<DavFetchItem> {
        // The converter needs the mailbox's server id, so a mailbox without one throws here rather
        // than building a converter with no target.
        val mailboxServerId = mailbox.serverId
            ?: throw NPDebug.shouldNotBeHere()
        return EventToEasConverter(mailboxServerId, account, factory)
    }

    override fun findLocalItems(mailbox: MailboxEntity): List<LocalItem> {
        // Local events are looked up by the mailbox's local id, not its server id.
        return calendarRepo.findLocalEvents(mailbox.id)
    }
}
