/*
 * Asks the Gmail history API for the mailbox's current history id, starting from a known id, and
 * exposes the answer through resultHistoryId. The response is restricted to the historyId field,
 * so no change records are transferred.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException

import java.io.IOException
import java.math.BigInteger

class GmailJobGetHistoryId(
    context: Context,
    notifier: CommandNotifier,
    factory: DomainFactory,
    val historyId: Long
) : AbstractJob(context, notifier, factory) {

    /**
     * Stays -1 until a run succeeds, which lets callers tell "not fetched" apart from any real id.
     */
    var resultHistoryId = -1L
        private set

    @Throws(GoogleResponseException::class, AuthenticationFailedException::class, IOException::class)
    override suspend fun runInternal(account: AccountEntity): Int {
        val service = createGmail(account)
        val updateHistory = service.users().history().list("me")
        // The server needs a start id for the list call; the id passed in is the caller's stored
        // baseline.
        updateHistory.startHistoryId = BigInteger.valueOf(historyId)
        updateHistory.fields = "historyId"
        val h = updateHistory.execute()

        // This overwrites the field only after execute returns; if the call throws, the value
        // stays -1.
        resultHistoryId = h.historyId.toLong()
        return 0
    }
}
