/*
 * Loads the Exchange global address list into local shared contact mailboxes.
 * GetContactDirectoryTask.run makes one findPeople call on the Directory folder, then gets four
 * shared contact mailboxes for the account and empties them before rebuilding. Each returned
 * persona is turned into a ContactEntity, sorted into a mailbox by its persona type, and handed to
 * one item-operations object that is executed once after the loop. Reading each persona property
 * is guarded on its own, so a property that fails to load only leaves that field empty.
 */
package com.brivirix.hd3.api.ews.ops

import android.content.Context
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.ews.extension.firstString
import com.brivirix.hd3.api.ews.extension.toAddressString
import com.brivirix.hd3.api.ews.task.EWSTask
import com.brivirix.hd3.api.ews.task.EWSTaskResult
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.ContactEntity
import com.brivirix.hd3.domain.http.CommandAlarm
import com.brivirix.hd3.domain.model.contact.ContactField
import com.brivirix.hd3.domain.model.contact.DataContactField
import com.brivirix.hd3.domain.repository.ContactsRepository
import com.brivirix.hd3.domain.repository.MailboxRepository
import microsoft.exchange.webservices.data.property.complex.ItemId

class EWSContactDirectory(context: Context, account: AccountEntity, commandAlarm: CommandAlarm?,
        factory: DomainFactory) : EWSOperations(context, account, commandAlarm, factory) {
    /**
     * Returns false without doing any work; the directory load happens in GetContactDirectoryTask
     * instead.
     */
    fun execute(): Boolean {
        return false
    }


    /**
     * Acts as its own EWSTaskResult: result returns this task, and run leaves errorCode at 0 and
     * exception at null.
     */
    class GetContactDirectoryTask(context: Context,
                                  factory: DomainFactory,
                                  val param: Param) : EWSTask(context, factory), EWSTaskResult {

        private val mailboxRepo: MailboxRepository  = factory.getMailboxRepository()
        private val contactRepo: ContactsRepository = factory.getContactsRepository()

        override val result: EWSTaskResult
            get() = this

        override var errorCode = 0
        override var exception: Exception? = null

        override fun run() {
            val folderId = microsoft.exchange.webservices.data.property.complex.FolderId(microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName.Directory)
            // A single request capped at 100000 results; no further pages are fetched.
            val view = microsoft.exchange.webservices.data.search.ItemView(100000)
            // The query string passed is "SMTP:", and the third argument is null.
            val items = service.findPeople(
                    view,
                    folderId as microsoft.exchange.webservices.data.property.complex.ServiceId?,
                    null,
                    "SMTP:")

            // one shared contact mailbox per persona type
            val roomMailbox = mailboxRepo.getOrCreateSharedContactMailbox(param.account.id,
                80,
                32)

            // The four calls differ only in the third argument, which selects one mailbox each for
            // room, user, distribution-list and other personas.
            val userMailbox = mailboxRepo.getOrCreateSharedContactMailbox(param.account.id,
                80,
                128)

            val distributionMailbox = mailboxRepo.getOrCreateSharedContactMailbox(param.account.id,
                80,
                64)

            val publicMailbox = mailboxRepo.getOrCreateSharedContactMailbox(param.account.id,
                80,
                256)

            val roomMailboxId = roomMailbox.id.toString()
            val userMailboxId = userMailbox.id.toString()
            val distributionMailboxId = distributionMailbox.id.toString()
            val publicMailboxId = publicMailbox.id.toString()

            // clear previously loaded directory contacts before reloading them
            contactRepo.wipeData(roomMailbox)
            // Wiping happens before the null check below, so if findPeople returns null all four
            // mailboxes are left empty.
            contactRepo.wipeData(userMailbox)
            contactRepo.wipeData(distributionMailbox)
            contactRepo.wipeData(publicMailbox)

            if (items != null) {
                // Every persona kept in the loop is passed to newItem on this one object, and
                // safeExecute runs once after the loop.
                val operations = contactRepo.createItemOperations(param.account)

                for (persona in items) {
                    val contact = contactRepo.createEmptyContact()
                    var personaType : String?

                    try {
                        personaType = persona.personaType
                    } catch (e: Throwable) {
                        LogTimber.v(e.message)
                        personaType = null
                    }

                    var mailboxId: String? = null

                    // A missing or empty persona type is the only read failure that skips the
                    // persona entirely.
                    if (personaType.isNullOrEmpty()) {
                        continue
                    }

                    // Matching is case-insensitive, so "Room" and "ROOM" both go to the room
                    // mailbox; any other non-empty type goes to the public mailbox.
                    when (personaType.toLowerCase()) {
                        "room" -> mailboxId = roomMailboxId
                        "person" -> mailboxId = userMailboxId
                        "distributionlist" -> mailboxId = distributionMailboxId
                        else -> mailboxId = publicMailboxId
                    }

                    val organization = contact.organization

                    // Reused for several properties; every catch branch resets it to null, so a
                    // failed read never carries over the previous field's value.
                    var value: String?

                    try {
                        value = persona.title
                    } catch (e: Throwable) {
                        LogTimber.v(e.message)
                        value = null
                    }

                    organization.jobTitle = value

                    try {
                        value = persona.displayName
                    } catch (e: Throwable) {
                        LogTimber.v(e.message)
                        value = null
                    }

                    contact.displayName = value

                    try {
                        value = persona.displayNameLastFirst
                    } catch (e: Throwable) {
                        LogTimber.v(e.message)
                        value = null
                    }

                    contact.displayNameAlt = value
                    // The sort keys copy the display names, so a null display name also leaves a
                    // null sort key.
                    contact.sortKey = contact.displayName
                    contact.sortAltKey = contact.displayNameAlt

                    val name = contact.name

                    try {
                        value = persona.givenName
                    } catch (e: Throwable) {
                        LogTimber.v(e.message)
                        value = null
                    }

                    name.firstName = value

                    try {
                        value = persona.surname
                    } catch (e: Throwable) {
                        LogTimber.v(e.message)
                        value = null
                    }

                    name.lastName = value

                    try {
                        value = persona.companyName
                    } catch (e: Throwable) {
                        LogTimber.v(e.message)
                        value = null
                    }

                    organization.company = value

                    try {
                        value = firstString(persona.departments)
                    } catch (e: Throwable) {
                        LogTimber.v(e.message)
                        value = null
                    }

                    organization.department = value

                    var primaryEmail: String?
                    try {
                        primaryEmail = toAddressString(persona.emailAddress)
                    } catch (e: Throwable) {
                        LogTimber.v(e.message)
                        primaryEmail = null
                    }

                    val emails = mutableListOf<ContactField.EmailAddress>()
                    // One Email1 entry with id -1 is always added, even when primaryEmail is null;
                    // the third argument is derived from that same string by
                    // ContactEntity.getEmailAddress.
                    emails.add(ContactField.EmailAddress(
                        -1,
                        DataContactField.EmailType.Email1,
                        ContactEntity.getEmailAddress(primaryEmail),
                        primaryEmail
                    ))
                    contact.emails = emails

                    try {
                        value = firstString(persona.officeLocations)
                    } catch (e: Throwable) {
                        LogTimber.v(e.message)
                        value = null
                    }

                    organization.officeLocation = value

                    // Only a public-mailbox persona whose display name is exactly "Common"
                    // (case-sensitive) is skipped; room, user and distribution personas with that
                    // name are kept. The check runs after the contact is built, so that work is
                    // discarded.
                    if (publicMailboxId == mailboxId) {
                        if ("Common" == contact.displayName) {
                            continue
                        }
                    }

                    var itemId : ItemId?

                    try {
                        itemId = persona.personaId
                    } catch (e: Throwable) {
                        LogTimber.v(e.message)
                        itemId = null
                    }

                    // Personas without a personaId are not saved.
                    if (itemId != null) {
                        // Reads personaId again outside the try block, and uses an empty string
                        // when it has no uniqueId.
                        val name = persona.personaId?.uniqueId ?: ""
                        val remoteId = name
                        // A null localId is passed to newItem, along with the remote id and the
                        // mailbox chosen above.
                        val localId: String? = null
                        operations.newItem(remoteId, localId, mailboxId, contact)
                    }
                }

                operations.safeExecute()
            }
        }

        /**
         * Holds the account whose id selects the shared mailboxes and which is passed to
         * createItemOperations.
         */
        data class Param(val account: AccountEntity)
    }
}
