/*
 * Fetches full Gmail messages for a given list of search hits and turns them into sync-protocol
 * add items held for the caller. runInternal downloads all the messages in a single batch request
 * and passes them to GmailToEasConverter. It then copies the email properties, body, attachments
 * and server id of each add in the first collection into FetchResult objects. Callers read these
 * through getFetchResult after the job finishes. The list is cleared and refilled only when the
 * converter produces adds.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.google.api.client.googleapis.batch.json.JsonBatchCallback
import com.google.api.client.googleapis.json.GoogleJsonError
import com.google.api.client.http.HttpHeaders
import com.google.api.client.util.Lists
import com.google.api.services.gmail.Gmail
import com.google.api.services.gmail.model.Message
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.protocol.command.CommandInterruptStatus
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.SyncElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.AttachmentsElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.BodyElement
import com.brivirix.hd3.api.base.protocol.namespace.RightsManagement.RightsManagementLicenseElement
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.helper.GmailLabelHelper
import com.brivirix.hd3.api.gsuite.helper.GmailLabelRefresher
import com.brivirix.hd3.api.gsuite.worker.conveter.GmailToEasConverter
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.manager.noSupportInboxManager
import com.brivirix.hd3.domain.model.Format
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException

import java.io.IOException

class GmailJobFetchSearchItem(
    context: Context,
    notifier: CommandNotifier,
    private val interruptStatus: CommandInterruptStatus,
    factory: DomainFactory,
    private val messages: List<Message>
) : AbstractJob(context, notifier, factory) {

    private val results = Lists.newArrayList<FetchResult>()

    override fun isRetry(): Boolean = false

    @Throws(IOException::class, AuthenticationFailedException::class, GoogleResponseException::class)
    override suspend fun runInternal(account: AccountEntity): Int {
        // An empty input list returns 2 without creating a Gmail client. The same code is returned
        // below when the converter yields no collection or no adds.
        if (messages.isEmpty()) {
            return 2
        }

        val service = createGmail(account)
        val result = this.mMailboxRepository.getMailboxReference(account.id, true)
        val labelHelper = GmailLabelHelper(result, GmailLabelRefresher.NoRefresher)
        val syncKey = ""
        val converter =
            GmailToEasConverter(service, mDomainFactory, noSupportInboxManager, account.id, syncKey, labelHelper, null)
        val metaMessageList = fetchMessages(service)
        val syncElement = converter.execute(metaMessageList, null, null, false)
        val collections = SyncElement.getCollections(syncElement)
        return if (collections != null && collections.mCollection != null && collections.mCollection.size != 0) {
            // Only the first collection is read; any further collections in the sync element are
            // ignored.
            val collection = collections.mCollection[0]
            if (collection.mCommands == null || collection.mCommands.mAdd == null || collection.mCommands.mAdd.size == 0) {
                2
            } else {
                val adds = collection.mCommands.mAdd
                results.clear()
                for (add in adds) {

                    val fr = FetchResult()

                    // Adds without application data are skipped, so results can hold fewer entries
                    // than the adds list.
                    val mApplicationData = add.mApplicationData ?: continue

                    val applicationData = mApplicationData

                    fr.email = applicationData.mEmail
                    fr.body = applicationData.mBody
                    fr.attachments = applicationData.mAttachments
                    fr.serverId = add.mServerId.value()
                    this.results.add(fr)
                }
                // Returns 0 even if every add was skipped and results ended up empty.
                return 0
            }
        } else {
            2
        }
    }

    /**
     * Queues one full-format get per message id in a single Gmail batch and collects the
     * successes. Failed items are only logged, so the returned list may be shorter than the input
     * and is filled in the order the success callbacks run. The interrupt and stop flags are
     * checked only after the whole batch has executed. If either is set, everything fetched is
     * discarded by throwing GoogleResponseException.
     */
    @Throws(IOException::class, GoogleResponseException::class)
    fun downloadBatchItems(gmail: Gmail, messages: List<Message>): List<Message> {
        val items = Lists.newArrayList<String>()

        for (m in messages) {
            items.add(m.id)
        }

        // This local list shadows the results field; it holds Gmail messages, not FetchResult
        // entries.
        val results = Lists.newArrayList<Message>()

        val callback1 = object : JsonBatchCallback<Message>() {
            override fun onFailure(e: GoogleJsonError, responseHeaders: HttpHeaders) {

                LogTimber.tag("Gmail").w("Fetch error : ${e.code},${e.message}")
            }

            override fun onSuccess(message: Message, responseHeaders: HttpHeaders) {
                results.add(message)
            }
        }

        val batch = gmail.batch()

        for (id in items) {
            gmail.users().messages()["me", id].setFormat(Format.Full.value).queue(
                batch,
                callback1
            )
        }
        batch.execute()

        if (interruptStatus.isInterrupted || interruptStatus.isStopped()) {
            throw GoogleResponseException()
        }

        return results
    }

    @Throws(
        IOException::class,
        GoogleResponseException::class
    )
    private fun fetchMessages(service: Gmail): List<Message> {
        // Use the batch API.
        return downloadBatchItems(service, messages)
    }

    /**
     * Returns the job's own list, not a copy, so a later run that clears and refills it changes
     * what an earlier caller holds.
     */
    fun getFetchResult(): List<FetchResult> = results

    class FetchResult {
        val rmLicense: RightsManagementLicenseElement?
            get() = null

        var email: ApplicationDataElement.EmailProperties? = null
        var collectionId: String? = null
        var serverId: String? = null
        var body: BodyElement? = null
        var attachments: AttachmentsElement? = null
    }
}
