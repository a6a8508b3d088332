/*
 * Empties a Trash or Junk mailbox on the Gmail server and then locally. It first collects the id
 * of every message that carries the mailbox's label by paging the message list, then deletes them
 * with batchDelete in chunks of 20. Only after that does it remove the mailbox's local messages,
 * fix parent keys and reset the sync status. Asking to delete subfolders fails at construction,
 * and isRetry is overridden to false.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context
import android.text.TextUtils

import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.util.Lists
import com.google.api.services.gmail.model.BatchDeleteMessagesRequest
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException

import java.io.IOException

class GmailJobEmptyFolder(
    context: Context,
    notifier: CommandNotifier,
    private val mailbox: MailboxEntity,
    deleteSubfolders: Boolean,
    domainFactory: DomainFactory
) : AbstractJob(context, notifier, domainFactory) {

    init {
        // Passing true throws immediately, so such a job never reaches runInternal.
        if (deleteSubfolders) {
            throw NPDebug.notImplmented()
        }
    }

    override fun isRetry(): Boolean {
        return false
    }

    @Throws(GoogleResponseException::class, AuthenticationFailedException::class, GoogleJsonResponseException::class)
    override suspend fun runInternal(account: AccountEntity): Int {
        try {
            // only Trash / Junk folders can be emptied
            if (mailbox.type != 6 && mailbox.type != 7) {
                throw GoogleResponseException(null, "Folder should be Trash/Junk type")
            }

            val service = createGmail(account)
            var pageToken: String? = null
            // Ids from all pages are gathered before any delete is sent, so the listing is never
            // paged while messages are being removed.
            val deleteList = Lists.newArrayList<String>()

            do {
                val filter = service.users().messages().list("me")
                filter.labelIds = listOf(mailbox.serverId)
                filter.maxResults = 25L
                if (!TextUtils.isEmpty(pageToken)) {
                    filter.pageToken = pageToken
                }

                // A null response or an empty page stops the collection, even if a page token was
                // still pending.
                val messages = filter.execute() ?: break
                val items = messages.messages
                if (items == null || items.isEmpty()) {
                    break
                }

                items.forEach {
                    val id = it.id
                    deleteList.add(id)
                }

                pageToken = messages.nextPageToken
            } while (!TextUtils.isEmpty(pageToken))

            // Splits the ids into sublists of at most 20; for example, 45 ids give batches of 20,
            // 20 and 5. An empty list sends no request.
            val deleteRequests = com.google.common.collect.Lists.partition(deleteList, 20)
            deleteRequests.forEach { deleteItems ->
                val body = BatchDeleteMessagesRequest()
                body.ids = deleteItems

                // Batches run one after another; a failing batch skips the rest and the local
                // cleanup.
                service.users().messages().batchDelete("me", body).execute()
            }

            // Clean message.
            mMailboxRepository.deleteAllMessageByMailboxKey(account, mailbox.id)
            // Local state changes only after every server delete has succeeded.
            mMailboxRepository.fixUpParentKeyWithAccount(account)
            mMailboxRepository.updateSyncStatus(mailbox, 0)
        } catch (e: GoogleJsonResponseException) {
            throw e
        } catch (e: IOException) {
            throw GoogleResponseException(e)
        }

        // Returns 1 on success.
        return 1
    }
}
