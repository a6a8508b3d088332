/*
 * Fetches one Gmail message in full format and converts it, through GmailToEasConverter, into the
 * same sync element structure used for EAS data. From that result it takes the single Add command
 * and copies its email properties, body, attachments and server id into a FetchResult. runInternal
 * returns 0 and sets fetchResult on success. It returns 2, leaving fetchResult null, when the
 * converted output has no collection, no Add commands, more than one Add, or no application data.
 * isRetry() is false, so the job is never retried.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.google.api.client.util.Lists
import com.google.api.services.gmail.Gmail
import com.google.api.services.gmail.model.Message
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
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.manager.noSupportInboxManager
import com.brivirix.hd3.domain.model.Format
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException

import java.io.IOException

class GmailJobFetchItem(context: Context,
                        notifier: CommandNotifier,
                        factory: DomainFactory,
                        private val message: MessageEntity)
    : AbstractJob(context, notifier, factory) {

    /**
     * Null until runInternal returns 0; callers read it only after the job has run.
     */
    var fetchResult: FetchResult? = null
        private set
    override fun isRetry(): Boolean {
        return false
    }

    /**
     * Holds the parts of the converted Add command; collectionId is never assigned by this job and
     * stays null.
     */
    class FetchResult {
        var email: ApplicationDataElement.EmailProperties? = null
        var collectionId: String? = null
        var serverId: String? = null
        var body: BodyElement? = null
        /**
         * Always null, because the converter output's rights-management data is not copied here.
         */
        val rmLicense: RightsManagementLicenseElement?
            get() = null
        var attachments: AttachmentsElement? = null
    }

    @Throws(GoogleResponseException::class, AuthenticationFailedException::class, IOException::class)
    override suspend fun runInternal(account: AccountEntity): Int {
        val gmail: Gmail = createGmail(account)
        // The account's mailboxes feed the label helper, and NoRefresher means labels come only
        // from this stored list.
        val mailboxes = mMailboxRepository.getMailboxReference(account.id, true)
        val labelHelper = GmailLabelHelper(mailboxes, GmailLabelRefresher.NoRefresher)
        val converter = GmailToEasConverter(
                gmail, mDomainFactory, noSupportInboxManager,
                account.id, "", labelHelper, null)
        // The converter takes a list, so the single fetched message is wrapped in a one-element
        // list.
        val remoteMessages = Lists.newArrayList<Message>()
        val remoteFullMessage = fetchMessage(gmail)
        remoteMessages.add(remoteFullMessage)

        val syncElement = converter.execute(remoteMessages, null, null, false)

        val collections = SyncElement.getCollections(syncElement)
        // Each of these checks returns 2 instead of throwing. For example, a sync element with
        // zero collections gives 2, and so does one whose first collection has no Add entries.
        if (collections?.mCollection == null || collections.mCollection.size == 0) {
            return 2
        }

        val collection = collections.mCollection[0]
        if (collection.mCommands == null || collection.mCommands.mAdd == null || collection.mCommands.mAdd.size == 0) {
            return 2
        }

        val msgAdds = collection.mCommands.mAdd
        // Exactly one Add is expected because exactly one message was converted; any other count
        // is treated as a mismatch and returns 2.
        if (msgAdds.size != 1) {
            return 2
        }

        val msgAdd = msgAdds[0]
        val fetchResult = FetchResult()
        val applicationData = msgAdd.mApplicationData
                ?: return 2
        fetchResult.email = applicationData.mEmail
        fetchResult.body = applicationData.mBody
        fetchResult.attachments = applicationData.mAttachments
        // The server id comes from the converted Add, not from the message passed to the
        // constructor.
        fetchResult.serverId = msgAdd.mServerId.value()

        // Assigned only on success, so a return of 2 leaves the property at its earlier value.
        this.fetchResult = fetchResult

        return 0
    }

    @Throws(IOException::class, GoogleResponseException::class)
    private fun fetchMessage(gmail: Gmail): Message {
        // "me" stands for the authenticated user, and the Full format asks for the complete
        // payload that the converter needs for the body and attachments.
        return gmail.users().messages().get("me", message.serverId).setFormat(Format.Full.value).execute()
    }
}
