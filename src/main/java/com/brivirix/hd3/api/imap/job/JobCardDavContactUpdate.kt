/*
 * Uploads an edited contact from an AirSync change element to a CardDAV server as a replacement
 * for the contact already stored there. The contact data and the change's body are converted into
 * vCard text. The local copy is found by server id to supply the etag, and the syncer sends the
 * result as a vCard 3.0 update. A successful upload records the server's new id, etag and schedule
 * tag as the result item and returns 0. Missing data or a refused upload returns 2.
 */
package com.brivirix.hd3.api.imap.job

import android.content.Context
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement
import com.brivirix.hd3.api.imap.worker.converter.ContactToCardDavConverter
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.model.ServerId
import com.brivirix.hd3.domain.repository.ContactsRepository
import com.rework.foundation.model.calcarddav.DavLocalItem
import com.rework.foundation.model.calcarddav.DavResourceBody
import com.rework.foundation.model.calcarddav.DavResourceMimeType
import com.rework.foundation.service.calcarddav.manager.CardDavSyncer

class JobCardDavContactUpdate(context: Context,
                              notifier: CommandNotifier,
                              factory: DomainFactory,
                              private val update: ChangeElement,
                              private val mailbox: MailboxEntity,
                              private val cardDavSyncer: CardDavSyncer) : AbstractJobWithResult(context, notifier, factory) {
    /**
     * Stays null until an upload succeeds, so callers reading it after a failed run get null.
     */
    override val resultItem: ResponseResultItem? get() = resultItem_
    private var resultItem_: ResponseResultItem? = null
    private val contactsRepository: ContactsRepository = factory.contactsRepository
    private val converter = ContactToCardDavConverter(factory.contactsRepository, factory.vCardParserManager)

    override suspend fun runInternal(account: AccountEntity): Int {
        // Missing application data, contacts or a failed vCard conversion return 2 before any
        // server call is made.
        val update = this.update.mApplicationData ?: return 2
        val contact = update.mContacts ?: return 2
        val vcard = converter.toLocalItem(contact, this.update.mApplicationData?.mBody) ?: return 2
        // Unlike the missing-data cases above, a missing server id or local contact throws instead
        // of returning 2.
        val id = this.update.mServerId?.value() ?: throw NPDebug.shouldNotBeHere()
        val localContact = contactsRepository.findContact(mailbox, id) ?: throw NPDebug.shouldNotBeHere()
        // The stored contact's etag goes with the update, and the schedule-tag slot is left null
        // for contacts.
        val item = DavLocalItem.createUpdate(id, localContact.etag, null, DavResourceBody(vcard, DavResourceMimeType.VCard30))
        val response = cardDavSyncer.upsyncItem(item)
        // A refused upload returns 2 and keeps no result item, so the contact is not taken as sent.
        if (!response.result) return 2

        // The client id is null here, unlike the calendar jobs, because this change already
        // carries a server id.
        this.resultItem_ = ResponseResultItem(null,
                ServerId(response.serverId), etag = response.eTag, scheduleTag = response.scheduleTag)

        return 0
    }
}
