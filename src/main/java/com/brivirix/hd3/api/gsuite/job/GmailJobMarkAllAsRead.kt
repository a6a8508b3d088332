/*
 * Marks every unread message under one mailbox label as read, both on Gmail and in local storage.
 * It first pages through the label's unread message ids, collecting them all. It then removes the
 * UNREAD label from them in batched modify calls. Only after every remote call has succeeded are
 * local messages, the unread count and pending unread state changes cleared, so a failure partway
 * leaves the local state untouched.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context
import android.text.TextUtils

import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.util.Lists
import com.google.api.services.gmail.model.BatchModifyMessagesRequest
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity

import java.io.IOException

class GmailJobMarkAllAsRead(
    context: Context,
    notifier: CommandNotifier,
    private val mailbox: MailboxEntity,
    domainFactory: DomainFactory
) : AbstractJob(context, notifier, domainFactory) {

    /**
     * Tells the base job not to retry this job.
     */
    override fun isRetry(): Boolean {
        return false
    }

    override suspend fun runInternal(account: AccountEntity): Int {
        try {
            val gmail = createGmail(account)
            var nextPageToken: String? = null

            val messageIds = Lists.newArrayList<String>()
            do {
                val listRequest = gmail.users().messages().list("me")
                listRequest.labelIds = listOf(mailbox.serverId)
                listRequest.q = "is:unread"
                // Listing stops when a page comes back empty or has no next page token. With 60
                // unread messages at 25 per page, that takes three list calls.
                listRequest.maxResults = 25L
                if (!TextUtils.isEmpty(nextPageToken)) {
                    listRequest.pageToken = nextPageToken
                }

                // A null result ends paging. The ids gathered so far are still modified below.
                val result = listRequest.execute() ?: break

                val remoteMessages = result.messages
                if (remoteMessages.isNullOrEmpty()) {
                    break
                }

                for (message in remoteMessages) {
                    messageIds.add(message.id)
                }
                nextPageToken = result.nextPageToken

            } while (!TextUtils.isEmpty(nextPageToken))

            if (messageIds.isNotEmpty()) {
                // Guava's partition splits the id list into consecutive chunks of 30, so 65 ids
                // give three batch calls of 30, 30 and 5.
                val partitionItems = com.google.common.collect.Lists.partition(messageIds, 30)
                for (messageIdPartition in partitionItems) {
                    val batchRequest = BatchModifyMessagesRequest()
                    batchRequest.ids = messageIdPartition
                    batchRequest.addLabelIds = emptyList()
                    // Removing the UNREAD system label is how Gmail marks a message read, and no
                    // labels are added.
                    batchRequest.removeLabelIds = listOf("UNREAD")

                    gmail.users().messages().batchModify("me", batchRequest).execute()
                }
            }

            val messageRepository = mDomainFactory.messageRepository
            val messageStateChangeRepository = mDomainFactory.messageStateChangeRepository

            // The unread count is set straight to 0, which matches the remote step having cleared
            // every unread message in this label.
            messageRepository.updateAllMessagesAsRead(mailbox.id)
            mMailboxRepository.updateUnreadCount(0, mailbox.id)
            messageStateChangeRepository.deleteUnreadState(mailbox.accountKey, mailbox.id)

        } catch (e: GoogleJsonResponseException) {
            throw e
        } catch (e: IOException) {
            throw GoogleResponseException(e)
        }
        return -1
    }

}
