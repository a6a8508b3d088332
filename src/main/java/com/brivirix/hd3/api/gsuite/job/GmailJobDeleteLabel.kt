/*
 * Permanently deletes the messages named in the given batch-delete request from the signed-in
 * user's mailbox in a single Gmail API call. It returns 0, and any failure propagates to the
 * caller as an exception.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.google.api.services.gmail.model.BatchDeleteMessagesRequest
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException

import java.io.IOException

class GmailJobDeleteLabel(
    context: Context,
    notifier: CommandNotifier,
    factory: DomainFactory,
    private val messageRequest: BatchDeleteMessagesRequest
) : AbstractJob(context, notifier, factory) {

    @Throws(GoogleResponseException::class, AuthenticationFailedException::class, IOException::class)
    override suspend fun runInternal(account: AccountEntity): Int {
        val gmail = createGmail(account)
        // "me" addresses the account the Gmail client was created for.
        gmail.users().messages().batchDelete("me", messageRequest).execute()
        return 0
    }
}
