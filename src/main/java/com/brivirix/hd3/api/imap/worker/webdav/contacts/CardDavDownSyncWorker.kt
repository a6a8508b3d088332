/*
 * Supplies the contact-specific parts of a WebDAV down-sync for one account and mailbox: a CardDAV
 * syncer for each folder, a converter that turns fetched DAV items into EAS contact data, and the
 * contacts already stored locally for comparison. The WebDavDownSyncWorker base class receives
 * this worker's overrides. The constructor builds the resource manager and repository that those
 * overrides share, so they must exist before any sync step runs.
 */
package com.brivirix.hd3.api.imap.worker.webdav.contacts

import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.imap.extension.toDavCredential
import com.brivirix.hd3.api.imap.worker.converter.AbstractEasConverter
import com.brivirix.hd3.api.imap.worker.converter.ContactToEasConverter
import com.brivirix.hd3.api.imap.worker.webdav.WebDavDownSyncWorker
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.LocalItem
import com.brivirix.hd3.domain.repository.ContactsRepository
import com.rework.foundation.model.calcarddav.DavFetchItem
import com.rework.foundation.model.calcarddav.DavFolder
import com.rework.foundation.service.calcarddav.manager.BaseDavSyncer
import com.rework.foundation.service.calcarddav.manager.DavResourceManager

class CardDavDownSyncWorker(
    account: AccountEntity,
    mailbox: MailboxEntity,
    adapter: BaseJobSyncAdapter,
    factory: DomainFactory,
) : WebDavDownSyncWorker(
    account,
    mailbox,
    adapter,
    factory,
    LogTimberTree("CardDavDownSync", account.id)
) {

    private val davResourceManager: DavResourceManager
    private val contactsRepo: ContactsRepository

    init {
        // Construction fails when the account yields no DAV credential, so a worker never exists
        // without a resource manager. Every syncer created later comes from this same manager.
        val credential = account.toDavCredential(factory) ?: throw NPDebug.shouldNotBeHere()
        davResourceManager = factory.createDavResourceManager(credential)
        contactsRepo = factory.contactsRepository
    }

    /**
     * A new CardDAV syncer is made on each call for the given folder; the account argument is not
     * used because the credential was already bound to the manager.
     */
    override fun createDavSyncer(account: AccountEntity, davFolder: DavFolder): BaseDavSyncer {
        return davResourceManager.createCardDavSyncer(davFolder)
    }

    override fun createItemToEasConverter(
        account: AccountEntity,
        mailbox: MailboxEntity,
        factory: DomainFactory,
    ): AbstractEasConverter<DavFetchItem> {
        // The converter needs the mailbox's server id, and a mailbox without one makes this call
        // throw instead of returning a converter.
        val serverId = mailbox.serverId ?: throw NPDebug.shouldNotBeHere()
        return ContactToEasConverter(serverId, factory.vCardParserManager)
    }

    /**
     * Local contacts are looked up by the mailbox's local id, not by its server id.
     */
    override fun findLocalItems(mailbox: MailboxEntity): List<LocalItem> {
        return contactsRepo.findLocalContacts(mailbox.id)
    }
}
