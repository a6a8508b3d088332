/*
 * Deletes a contact on the CardDAV server for an AirSync delete request. runInternal reads the
 * server id from the delete element and looks up the local contact in the mailbox to get its etag.
 * It then upsyncs a delete item that carries that etag and no schedule tag. resultItem is never
 * assigned in this class, so it stays null.
 */
package com.brivirix.hd3.api.imap.job

import android.content.Context

import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.repository.ContactsRepository
import com.rework.foundation.model.calcarddav.DavLocalItem
import com.rework.foundation.service.calcarddav.manager.CardDavSyncer

class JobCardDavContactDelete(
    context: Context,
    notifier: CommandNotifier,
    factory: DomainFactory,
    private val deleteItem: DeleteElement,
    private val mailbox: MailboxEntity,
	private val cardDavSyncer: CardDavSyncer
) : AbstractJobWithResult(context, notifier, factory) {

    private val contactsRepository: ContactsRepository = factory.contactsRepository
    
    override var resultItem: ResponseResultItem? = null
        private set

    // Returns 0 on success, 2 on failure
    override suspend fun runInternal(account: AccountEntity): Int {
        val serverId = deleteItem.mServerId ?: throw NPDebug.shouldNotBeHere()
        val serverIdString = serverId.value() ?: throw NPDebug.shouldNotBeHere()
        // A missing server id, or a contact not found in this mailbox, throws rather than
        // returning 2.
        val contact = contactsRepository.findContact(mailbox, serverIdString) ?: throw NPDebug.shouldNotBeHere()
        if (serverIdString.isNullOrBlank()) {
            return 2
        }

        // The stored etag of the local contact is sent with the delete request.
        val item = DavLocalItem.createDelete(serverIdString, contact.etag, null)
        // Only the syncer's boolean result is used; any server id or etag in the response is
        // ignored.
        return if (cardDavSyncer.upsyncItem(item).result) 0 else 2
    }
}
