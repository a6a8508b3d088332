/*
 * Pushes locally changed contacts to the People API, one ChangeElement at a time. runInternal
 * reads the stored JSON pair for each change's server id and converts the local contact into a
 * Person. When stored person JSON exists, it merges the new Person with it, then sends the result
 * through createSyncContact and doSync. A 400 error whose details mention FAILED_PRECONDITION
 * triggers one retry: the server's current person is fetched, three-way merged and sent again.
 * doSync sets or deletes the photo and appends a result item with the new etag to resultItems,
 * which fills up across the loop.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.people.v1.PeopleService
import com.google.api.services.people.v1.model.Person
import com.google.api.services.people.v1.model.UpdateContactPhotoRequest
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.job.delegate.ContactToPersonConverter
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.model.ServerId
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException

import java.io.IOException

class GmailJobContactUpdate(
    context: Context,
    notifier: CommandNotifier,
    private val mailbox: MailboxEntity,
    private val changes: List<ChangeElement>,
    factory: DomainFactory
) : AbstractJob(context, notifier, factory) {
    /**
     * Gets one entry from doSync for each contact whose updateContact call succeeded; skipped or
     * failed changes add nothing.
     */
    val resultItems = mutableListOf<ResponseResultItem>()
    val contactsRepo = factory.contactsRepository
    /**
     * Mask for the get in serverPerson; it lists the same fields as updatePersonFields, so the
     * fetched server copy covers every field the update overwrites.
     */
    val personFields = "addresses,biographies,birthdays,emailAddresses,events,externalIds,imClients,memberships,names,nicknames,organizations,phoneNumbers,relations,urls,userDefined"
    val updatePersonFields = "addresses,biographies,birthdays,emailAddresses,events,externalIds,imClients,memberships,names,nicknames,organizations,phoneNumbers,relations,urls,userDefined"

    @Throws(GoogleResponseException::class, AuthenticationFailedException::class, IOException::class)
    override suspend fun runInternal(account: AccountEntity): Int {
        val service = createPeople(account)
        val serverIds = changes.map { it.mServerId.value() }.toList()
        val jsonItems = contactsRepo.findContactJsonData(mailbox, serverIds)
        val jsonFactory = GsonFactory()
        val jParser = jsonFactory.createJsonObjectParser()
        val converter = ContactToPersonConverter(mDomainFactory.categoryRepository, account)

        for (change in changes) {
            // A missing contact, entity, server id or stored JSON entry skips the change silently,
            // with no result item.
            val contact = change.mApplicationData?.mContacts ?: continue
            val contactEntity = change.mApplicationData?.mContacts?.mEntity ?: continue
            val serverId = change.mServerId?.value() ?: continue
            val oldPersonData = jsonItems[serverId] ?: continue
            val newPerson = converter.toPerson(contactEntity, contact.mContactGroups, change.mApplicationData?.mBody)
            // Merge with the previously stored person data when there is any
            val mergedPerson = if (!oldPersonData.second.isNullOrBlank()) {
                val oldPerson = jParser.parseAndClose(oldPersonData.second.reader(), Person::class.java)
                converter.diffMerge(oldPerson, newPerson)
            } else {
                newPerson
            }
            try {
                val syncPerson = createSyncContact(service, serverId, mergedPerson)
                doSync(service, syncPerson, serverId, createSyncPhotoUrl(contact.mPhotoUrl, contact.mPicture?.bytes()))
            } catch (e: GoogleJsonResponseException) {
                // Every other GoogleJsonResponseException, including a 400 without
                // FAILED_PRECONDITION, is swallowed, and the loop moves on with no result item for
                // this contact.
                if (e.statusCode == 400) {
                    val reason = e.details.toString()
                    if (reason.contains("FAILED_PRECONDITION", true)) {
                        // The first element of the pair serves as the common base for the
                        // three-way merge of local, base and server data; errors during this retry
                        // are not caught and leave runInternal.
                        val old = jParser.parseAndClose(oldPersonData.first.reader(), Person::class.java)
                        val server = serverPerson(service, serverId)
                        val latestMergePerson = converter.merge(mergedPerson, old, server)
                        val syncPerson2 = createSyncContact(service, serverId, latestMergePerson)
                        doSync(service, syncPerson2, serverId, createSyncPhotoUrl(contact.mPhotoUrl, contact.mPicture?.bytes()))
                    }
                }
            }
        }
        // Returns 0 whatever happened per contact; callers learn the outcomes only from
        // resultItems.
        return 0
    }

    /**
     * Picks the photo action for doSync: null leaves the photo alone whenever a URL is set, an
     * empty array requests deletion, and non-empty bytes are uploaded. Example: a null URL with
     * zero-length or null picture bytes gives ByteArray(0), so the photo is deleted.
     */
    private fun createSyncPhotoUrl(currentUrl: String?, currentBytes: ByteArray?): ByteArray? {
        return if (currentUrl.isNullOrEmpty()) {
            if (currentBytes == null || currentBytes.isEmpty()) {
                return ByteArray(0)
            } else {
                return currentBytes
            }
        } else {
            null
        }
    }

    private fun serverPerson(service: PeopleService, serverId: String): Person {
        val command = service.people().get(serverId)
        command.personFields = personFields
        return command.execute()
    }

    /**
     * The contact update runs first, and only its etag is recorded; photo errors are logged and do
     * not block the result item, while an update failure throws before anything is added.
     */
    private fun doSync(service: PeopleService, command: PeopleService.People.UpdateContact, serverId: String, photoBytes: ByteArray?) {
        val response = command.execute()

        // Process the photo.
        if (photoBytes != null) {
            try {
                if (photoBytes.isEmpty()) {
                    service.people().deleteContactPhoto(serverId).execute()
                } else {
                    val updateContactPhotoRequest = UpdateContactPhotoRequest()
                    updateContactPhotoRequest.encodePhotoBytes(photoBytes)
                    service.people().updateContactPhoto(serverId, updateContactPhotoRequest).execute()
                }
            } catch (e: Exception) {
                LogTimber.e(e, "failed to upload photo to server")
            }
        }

        resultItems += ResponseResultItem(null, ServerId(serverId), etag = response.etag)
    }

    /**
     * setFields("etag") trims the response to the etag, the only value doSync reads from it.
     */
    private fun createSyncContact(service: PeopleService, serverId: String, mergedPerson: Person): PeopleService.People.UpdateContact {
        return service.people().updateContact(serverId, mergedPerson)
            .setUpdatePersonFields(updatePersonFields)
            .setFields("etag")
    }
}
