/*
 * Replaces the content of an existing Gmail draft with a new RFC 822 file. If the message has no
 * stored draft id, the id is looked up through the Gmail API and saved to the message repository.
 * The lookup first searches by the message's RFC 822 Message-ID and then scans every draft. If no
 * id is found, the job returns ITEM_NOT_FOUND instead of throwing. The update request itself is
 * built and checked the same way as in the draft add job.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context
import android.text.TextUtils

import com.google.android.mail.common.base.Strings
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.services.gmail.Gmail
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.job.delegate.RequestDraftBodyDelegate
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.model.response.GmailDraftResponse
import com.brivirix.hd3.domain.platform.cypher.file.IFile
import com.brivirix.hd3.domain.repository.MessageRepository
import com.brivirix.hd3.domain.status.EmailServiceStatus
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException

import java.io.IOException

import kotlin.text.Charsets

class GmailJobDraftUpdate(
    context: Context,
    notifier: CommandNotifier,
    factory: DomainFactory,
    private val message: MessageEntity,
    private val rfc822out: IFile
) : AbstractJob(context, notifier, factory) {

    /**
     * Used only to store a draft id that was found by lookup, so later updates can skip the
     * search.
     */
    private val messageRepo: MessageRepository = factory.messageRepository

    var result: GmailDraftResponse? = null
        private set

    @Throws(GoogleResponseException::class, AuthenticationFailedException::class, IOException::class)
    override suspend fun runInternal(account: AccountEntity): Int {

        // A null or empty id triggers the lookup below.
        var draftId: String? = message.draftId
        val gmail = createGmail(account)
        if (TextUtils.isEmpty(draftId)) {
            try {
                draftId = findDraftId(gmail)
            } catch (e: ItemNotFoundException) {
                // A draft that cannot be found is reported as a status code, not as an exception.
                e.printStackTrace()
                return EmailServiceStatus.ITEM_NOT_FOUND
            }

            // findDraftId can still return a null id, for example when the first matching draft
            // has no id.
            if (TextUtils.isEmpty(draftId)) {
                return EmailServiceStatus.ITEM_NOT_FOUND
            }

            // update message table
            messageRepo.updateDraftId(message, draftId)
        }

        // Both paths above leave a non-empty id here, so this check only narrows the nullable type
        // for updateMail.
        if (draftId == null) {
            throw NPDebug.shouldNotBeHere()
        }

        // No thread id is passed, unlike the add job; only the draft's content is replaced.
        val delegate = RequestDraftBodyDelegate(mFileManager, rfc822out, null, null)
        try {
            val service = createSendMail(account)

            val requestBody = delegate.write()

            val call = service.updateMail("me", draftId, requestBody!!)
            if (call != null) {
                val response = call.execute()
                if (!response.isSuccessful) {
                    // The error body is read as UTF-8 text into the message, or left empty when
                    // there is none.
                    throw GoogleResponseException(null, "Failed Draft(Upload) ${response.errorBody()?.bytes()?.toString(charset = Charsets.UTF_8) ?: ""}")
                }

                result = response.body()
            } else {
                throw GoogleResponseException(null, "Null")
            }
        } catch (e: GoogleJsonResponseException) {
            // Caught before IOException, which it extends, so it passes through unwrapped.
            throw e
        } catch (e: IOException) {
            throw GoogleResponseException(e)
        } finally {
            delegate.close()
        }

        return 0
    }

    /**
     * Searches drafts for a Message-ID header equal to serverMessageId and requests only draft
     * ids. When the search returns nothing, it falls back to scanning all drafts by serverId.
     * Otherwise the first listed draft wins. A missing list, an empty list or a null first entry
     * throws ItemNotFoundException.
     */
    @Throws(ItemNotFoundException::class, IOException::class)
    private fun findDraftId(gmail: Gmail): String? {
        val filter = gmail.users().drafts().list("me")
        filter.q = "label:draft rfc822msgid:" + message.serverMessageId
        filter.fields = "drafts/id"

        val response = filter.execute()
        if (response == null || response.size == 0) {
            // retry get all item
            val serverId = findAllItems(gmail, message)
            if (!TextUtils.isEmpty(serverId)) {
                return serverId
            }

            // item not found.
            throw ItemNotFoundException()
        }

        val drafts = response.drafts
        if (drafts == null || drafts.isEmpty()) {
            // item not found.
            throw ItemNotFoundException()
        }

        // Only the first match is used when several drafts share the Message-ID.
        val draft = drafts[0] ?: throw ItemNotFoundException()
        return draft.id
    }

    /**
     * Pages through all drafts 50 at a time, reusing one request object. It returns the id of the
     * first draft whose message id equals message.serverId. It returns null once a page arrives
     * without a nextPageToken and no draft matched.
     */
    @Throws(IOException::class)
    private fun findAllItems(gmail: Gmail, message: MessageEntity): String? {
        var pageToken: String? = null

        val filter = gmail.users().drafts().list("me")
        filter.q = "label:draft"
        filter.maxResults = 50L

        do {
            // The first request carries no page token; each later one uses the token from the
            // previous page.
            if (!TextUtils.isEmpty(pageToken)) {
                filter.pageToken = pageToken
            }

            val response = filter.execute()

            val draftItems = response.drafts
            if (draftItems != null && draftItems.isNotEmpty()) {
                // Drafts without a message never match. A match returns straight from
                // findAllItems, because the let lambda is inline.
                draftItems.firstOrNull {
                    val innerMessage = it.message
                    if (innerMessage != null) {
                        return@firstOrNull Strings.equalString(it.message.id, message.serverId)
                    }
                    false
                }?.let { item ->
                    return item.id
                }
            }

            // A null or empty token ends the loop after the last page.
            pageToken = response.nextPageToken
        } while (!TextUtils.isEmpty(pageToken))

        return null
    }

    /**
     * Raised by the lookup when no draft can be found; runInternal turns it into ITEM_NOT_FOUND.
     */
    class ItemNotFoundException : Exception()
}
