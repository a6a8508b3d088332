/*
 * Collects every message id in the account's mailbox, excluding spam and trash, into results, then
 * stores the profile's current historyId as the Gmail sync key. One list request is reused, asking
 * only for ids and paging fields, 500 per page, with its pageToken advanced each pass. The sync
 * key is written only after all pages are read.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity

class GmailJobServerIdCollector(
    context: Context,
    notifier: CommandNotifier,
    factory: DomainFactory
) : AbstractJob(context, notifier, factory) {
    private val mailboxRepo = factory.mailboxRepository
    val results = mutableListOf<String>()

    override suspend fun runInternal(account: AccountEntity): Int {
        val gmail = createGmail(account)
        val messageList = gmail.users().messages().list("me")
        messageList.includeSpamTrash = false
        // Limiting fields keeps each page response to ids and paging data.
        messageList.fields = "messages/id,nextPageToken,resultSizeEstimate"
        messageList.maxResults = 500L
        var nextPageToken: String? = null
        LogTimber.v("GmailJobServerIdCollector - start")
        do {
            // The first pass sends a null token to get the first page. The loop ends once the
            // returned token is null or blank.
            messageList.pageToken = nextPageToken

            val rawItems = messageList.execute()
            // A page with no messages adds nothing but still advances the token.
            val items = rawItems?.messages?.map { it.id } ?: emptyList()

            results.addAll(items)
            nextPageToken = rawItems?.nextPageToken
            LogTimber.v("GmailJobServerIdCollector - progress, count = ${results.size}")
        } while (nextPageToken.isNullOrBlank().not())
        LogTimber.v("GmailJobServerIdCollector - end, count = ${results.size}")

        val currentProfile = gmail.users().getProfile("me").execute()
        // -1 marks a missing profile or historyId, and in that case the sync key is left
        // unchanged.
        val latestId = currentProfile?.historyId ?: -1L
        if (latestId != -1L) {
            mailboxRepo.updateSyncKeyGmail(account,  latestId.toString(), true)
        }

        return 0
    }
}
