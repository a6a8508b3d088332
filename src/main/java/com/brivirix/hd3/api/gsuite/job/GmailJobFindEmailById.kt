/*
 * Looks a message up on Gmail by its Message-ID and stops if a local copy already exists;
 * otherwise it fetches the message through FindMessageDelegate.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.brivirix.hd3.api.base.protocol.command.CommandInterruptStatus
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.job.delegate.FindMessageDelegate
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException

import java.io.IOException

/**
 * Finds a message on Gmail by its Internet Message-ID and stores it locally (in the search
 * folder) when no local copy exists yet. Returns 0 when found, [NOT_FOUND] when Gmail has no such
 * message, 2 when it could not be fetched.
 */
class GmailJobFindEmailById(
    context: Context,
    notifier: CommandNotifier,
    account: AccountEntity,
    private val internetMessageId: String,
    factory: DomainFactory
) : AbstractJob(context, notifier, factory) {

    override fun isRetry(): Boolean = false

    @Throws(GoogleResponseException::class, AuthenticationFailedException::class, IOException::class)
    override suspend fun runInternal(account: AccountEntity): Int {
        // The angle brackets are trimmed off for the rfc822msgid query; spam and trash are
        // searched too, and only message ids are requested.
        val found = createGmail(account).users().messages().list("me")
            .setQ("rfc822msgid:${internetMessageId.trim().removePrefix("<").removeSuffix(">")}")
            .setIncludeSpamTrash(true)
            .setFields("messages/id")
            .execute()?.messages
        // Only the first match is used.
        val serverId = found?.firstOrNull()?.id ?: return NOT_FOUND

        // The local check comes after the server search, so a message that Gmail lacks returns
        // NOT_FOUND even when a local copy exists.
        val local = mDomainFactory.messageRepository.findMessagesByInternetMessageId(mContext, account.id, internetMessageId)
        if (local.isNotEmpty()) {
            return 0
        }
        // A notifier that is not an interrupt status is replaced by one that never interrupts.
        val interruptStatus = mNotifier as? CommandInterruptStatus ?: CommandInterruptStatus { false }
        return if (FindMessageDelegate(mContext, mDomainFactory, mNotifier, interruptStatus, account).findItem(serverId)) 0 else 2
    }

    companion object {
        /**
         * Distinct from the 0 and 2 that this job also returns.
         */
        const val NOT_FOUND = 65552
    }
}
