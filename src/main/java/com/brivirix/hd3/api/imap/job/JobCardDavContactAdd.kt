/*
 * Creates a new contact on the CardDAV server from an AirSync add request. runInternal takes the
 * contact out of the add element's application data and gives it extra data with a random UUID if
 * it has none, saving that by client id. It then converts the contact to a vCard 3.0 string and
 * upsyncs it as an add item. On success resultItem pairs the client id with the server id and etag
 * returned by the syncer.
 */
package com.brivirix.hd3.api.imap.job

import android.content.Context

import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.api.imap.worker.converter.ContactToCardDavConverter
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.model.ServerId
import com.brivirix.hd3.domain.model.contact.ContactExtraData
import com.brivirix.hd3.domain.repository.ContactsRepository
import com.rework.foundation.model.calcarddav.DavLocalItem
import com.rework.foundation.model.calcarddav.DavResourceBody
import com.rework.foundation.model.calcarddav.DavResourceMimeType
import com.rework.foundation.service.calcarddav.manager.CardDavSyncer

import java.util.UUID

class JobCardDavContactAdd(
    context: Context,
    notifier: CommandNotifier,
    factory: DomainFactory,
    private val add: AddElement,
    private val mailbox: MailboxEntity,
    private val cardDavSyncer: CardDavSyncer,
) : AbstractJobWithResult(context, notifier, factory) {

    private val converter = ContactToCardDavConverter(factory.contactsRepository, factory.vCardParserManager)
    private val contactsRepository: ContactsRepository = domainFactory.contactsRepository
    override var resultItem: ResponseResultItem? = null
        private set

    // Returns 0 on success, 2 on failure
    override suspend fun runInternal(account: AccountEntity): Int {
        // Missing application data or a missing contact ends the job as an ordinary failure, while
        // a missing client id below throws instead.
        val data = add.mApplicationData ?: return 2
        val contact = data.mContacts ?: return 2
        val clientId = add.mClientId ?: throw NPDebug.shouldNotBeHere()
        val clientIdString = clientId.value() ?: throw NPDebug.shouldNotBeHere()
        // The new extra data is stored before conversion, so the UUID is saved with the local
        // contact even if the later steps fail.
        if (contact.mExtraData == null) {
            contact.mExtraData = ContactExtraData(UUID.randomUUID().toString(), null)
            // clientIdString must parse as a Long here, otherwise toLong throws a
            // NumberFormatException.
            contactsRepository.updateExtraDataByClientId(mailbox, clientIdString.toLong(), contact.mExtraData)
        }
        // The message body is passed to the converter along with the contact; a null result fails
        // the job without contacting the server.
        val vcardString = converter.toLocalItem(contact, add.mApplicationData?.mBody) ?: return 2

        // An add item takes only the body, with no server id or etag, since the resource does not
        // exist on the server yet.
        val item = DavLocalItem.createAdd(DavResourceBody(
            vcardString,
            DavResourceMimeType.VCard30
        ))

        val response = cardDavSyncer.upsyncItem(item)
        if (response.result) {
            resultItem = ResponseResultItem(clientIdString, ServerId(response.serverId),
                etag = response.eTag)
            return 0
        }

        return 2
    }
}
