/*
 * Creates contacts through the People API from sync add elements, one create request per element,
 * and records which server resource each client id became. Each element's contact data is
 * converted to a Person and created. When the element also carries non-empty picture bytes, a
 * second call sets the photo. Results build up in a list that callers read after the run. Nothing
 * here clears that list, so running the same job again appends to the earlier results.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context
import com.google.api.services.people.v1.PeopleService
import com.google.api.services.people.v1.model.UpdateContactPhotoRequest
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.job.delegate.ContactToPersonConverter
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.model.ServerId
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException
import java.io.IOException

class GmailJobContactAdd(
        context: Context,
        notifier: CommandNotifier,
        private val mailbox: MailboxEntity,
        private val adds: List<AddElement>,
        factory: DomainFactory
) : AbstractJob(context, notifier, factory) {

    private val resultItems = mutableListOf<ResponseResultItem>()

    fun getResultItems(): List<ResponseResultItem> = resultItems

    @Throws(GoogleResponseException::class, AuthenticationFailedException::class, IOException::class)
    override suspend fun runInternal(account: AccountEntity): Int {
        val service = createPeople(account)
        val converter = ContactToPersonConverter(mDomainFactory.categoryRepository, account)

        for (add in adds) {
            // Elements without application data or contacts are skipped with no result item, so
            // the result list can be shorter than adds.
            val contact = add.mApplicationData?.mContacts ?: continue
            val contactEntity = add.mApplicationData?.mContacts?.mEntity ?: continue
            val person = converter.toPerson(contactEntity, contact.mContactGroups, add.mApplicationData?.mBody)

            val request = service.people().createContact(person)
            // Asks for only the memberships field in the returned Person.
            request.personFields = "memberships"

            val serverPerson = request.execute()
            val clientId = add.mClientId?.value()
            // If the server returns no person, serverId is null. The photo step is then skipped,
            // and a result is still recorded with a null passed to ServerId.
            val serverId = serverPerson?.resourceName
            val photo = contact.mPicture?.bytes()

            // A zero-length picture is treated as no photo, so it never triggers the extra update
            // call.
            if (serverId != null && photo != null && photo.isNotEmpty()) {
                uploadPhoto(service, serverId, photo)
            }

            resultItems.add(ResponseResultItem(clientId, ServerId(serverId)))
        }

        return 0
    }

    /**
     * Any failure while uploading is caught and only printed. The contact still counts as created,
     * and the loop goes on to the next element.
     */
    private fun uploadPhoto(service: PeopleService, serverId: String, photo: ByteArray) {
        try {
            val requestBody = UpdateContactPhotoRequest()
            requestBody.encodePhotoBytes(photo)

            service
                    .people()
                    .updateContactPhoto(serverId, requestBody)
                    .execute()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
