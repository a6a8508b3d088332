/*
 * Deletes contacts on the server with a single People API batch call, built from the server ids of
 * the given delete elements. Elements without a server id are skipped. If none has one, the batch
 * is still sent with an empty list of names. The call's response is not read, so a failure shows
 * up only as an exception from execute.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context
import com.google.api.services.people.v1.model.BatchDeleteContactsRequest
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException
import java.io.IOException

class GmailJobContactDelete(
        context: Context,
        notifier: CommandNotifier,
        mailbox: MailboxEntity?,
        private val deletes: List<DeleteElement>,
        factory: DomainFactory
) : AbstractJob(context, notifier, factory) {

    private val resultItems = mutableListOf<ResponseResultItem>()

    fun getResultItems(): List<ResponseResultItem> {
        return resultItems
    }

    @Throws(GoogleResponseException::class, AuthenticationFailedException::class, IOException::class)
    override suspend fun runInternal(account: AccountEntity): Int {
        val service = createPeople(account)
        val requestBody = BatchDeleteContactsRequest()
        val value = mutableListOf<String>()
        for (delete in deletes) {
            // Each server id value is used directly as a contact resource name, so ids must
            // already be in the People API form.
            val contact = delete.mServerId ?: continue
            value.add(contact.value())
        }
        requestBody.resourceNames = value

        val deleteRequest = service.people().batchDeleteContacts(requestBody)
        deleteRequest.execute()

        return 0
    }
}
