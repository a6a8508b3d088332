/*
 * Applies one prebuilt batch label change to Gmail messages for an account, as a job run through
 * the shared base class. The request is fixed when the job is built and is sent once per run.
 * Errors from the call are not caught here and reach the caller.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context
import com.google.api.services.gmail.model.BatchModifyMessagesRequest
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException
import java.io.IOException

class GmailJobChangeLabel(
        context: Context,
        notifier: CommandNotifier,
        factory: DomainFactory,
        private val messageRequest: BatchModifyMessagesRequest
) : AbstractJob(context, notifier, factory) {

    @Throws(GoogleResponseException::class, AuthenticationFailedException::class, IOException::class)
    override suspend fun runInternal(account: AccountEntity): Int {
        val gmail = createGmail(account)
        // "me" names the user whose credentials built the client, as the Gmail API expects. The
        // response body is thrown away.
        gmail.users().messages()
                .batchModify("me", messageRequest)
                .execute()
        return 0
    }
}
