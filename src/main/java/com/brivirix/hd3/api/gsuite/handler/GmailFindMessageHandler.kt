/*
 * Resolves an Internet Message ID to a local message id by first running a Gmail lookup job and
 * then querying the local repository. The job's integer status decides the path. On 0 the local
 * store is searched. On MESSAGE_NOT_FOUND the result is NotFound. Any other status becomes a
 * generic Failed. Success is returned only when the job returns 0 and a local row matches.
 */
package com.brivirix.hd3.api.gsuite.handler

import android.content.Context
import com.brivirix.hd3.api.gsuite.job.GmailJobFindEmailById
import com.brivirix.hd3.api.gsuite.ops.GmailOperation
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.http.CommandAlarm
import com.brivirix.hd3.domain.model.message.FindMessageResult
import com.brivirix.hd3.domain.model.message.FindMessageStatus
import com.brivirix.hd3.domain.repository.MessageRepository
import com.brivirix.hd3.domain.status.EmailServiceStatus
import kotlinx.coroutines.runBlocking

/**
 * Finds an email by Internet Message ID.
 */
class GmailFindMessageHandler(
    context: Context?, account: AccountEntity?,
    commandAlarm: CommandAlarm?, domainFactory: DomainFactory
) : GmailOperation(context, account, commandAlarm, domainFactory) {

    /**
     * Taken from the factory once at construction and reused for every lookup.
     */
    private val messageRepository = domainFactory.messageRepository

    fun findEmail(messageId: String): FindMessageResult {
        val context = mDomainFactory.context
        val job = GmailJobFindEmailById(
            context, this,
            mAccount, messageId, mDomainFactory
        )
        // runBlocking blocks the calling thread until the suspend job returns its status.
        val result = runBlocking {
            job.run(mAccount)
        }
        return when (result) {
            0 -> {
                // Search for the message in the local database using the Internet Message ID
                val localMessages =
                    messageRepository.findMessagesByInternetMessageId(
                        mDomainFactory.context,
                        mAccount.id,
                        messageId
                    )
                // A zero job status does not guarantee a local row, so an empty query result is
                // reported as NotFound rather than Success.
                if (localMessages.isEmpty()) {
                    return FindMessageResult.Failed(FindMessageStatus.NotFound)
                }
                // Message found locally
                val localMessage = localMessages.first()
                FindMessageResult.Success(
                    internetMessageId = messageId,
                    messageId = localMessage.id
                )
            }

            EmailServiceStatus.MESSAGE_NOT_FOUND -> {
                // Not found on server
                FindMessageResult.Failed(FindMessageStatus.NotFound)
            }

            else -> FindMessageResult.Failed(FindMessageStatus.Failed)
        }

    }
}
