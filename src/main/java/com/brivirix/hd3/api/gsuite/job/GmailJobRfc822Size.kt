/*
 * Fetches Gmail's size estimate for each given EmailItem and records (local id, size) pairs in
 * results. The messages are split into chunks of 50. For each chunk, a minimal-format get is
 * queued in one batch for every item with a non-empty syncServerId, and the batch is executed.
 * Successful responses are then matched back to items by server id. Failed responses are silently
 * dropped, so results can hold fewer pairs than there are messages.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.google.api.client.googleapis.batch.json.JsonBatchCallback
import com.google.api.client.googleapis.json.GoogleJsonError
import com.google.api.client.http.HttpHeaders
import com.google.api.services.gmail.model.Message
import com.google.common.collect.Lists
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.EmailItem
import com.brivirix.hd3.domain.model.Format

class GmailJobRfc822Size(
    context: Context,
    notifier: CommandNotifier,
    private val messages: List<EmailItem>,
    factory: DomainFactory
) : AbstractJob(context, notifier, factory) {
    /**
     * Each pair is an EmailItem id and its sizeEstimate as a Long, with a missing estimate counted
     * as 0. Pairs are appended chunk by chunk.
     */
    val results = mutableListOf<Pair<Long, Long>>()

    override suspend fun runInternal(account: AccountEntity): Int {
        val gmail = createGmail(account)
        // partition yields consecutive chunks of at most 50, so 120 messages become chunks of 50,
        // 50 and 20.
        val batches = Lists.partition(messages, 50)
        batches.forEach { messages ->

            val remoteItems = mutableListOf<Message>()

            // The callback only collects successful responses; onFailure ignores the error.
            val callback1 = object : JsonBatchCallback<Message>() {
                override fun onFailure(
                    e: GoogleJsonError?,
                    responseHeaders: HttpHeaders?
                ) {
                    // Skip
                }

                override fun onSuccess(
                    t: Message?,
                    responseHeaders: HttpHeaders?
                ) {
                    if (t != null) {
                        remoteItems.add(t)
                    }
                }

            }

            val batch = gmail.batch()

            messages.forEach {
                val serverId = it.syncServerId
                if (serverId != null && serverId.isNotEmpty()) {
                    gmail
                        .users()
                        .messages()
                        .get("me", it.syncServerId)
                        .setFormat(Format.Minimal.value)
                        .queue(batch, callback1)
                }
            }

            // Execution is skipped when no item in the chunk had a server id.
            if (batch.size() > 0) {
                batch.execute()
            }

            val result = remoteItems
                .mapNotNull { remote ->
                    val find = messages.find { it.syncServerId == remote.id }
                    if (find != null) {
                        find.id to (remote.sizeEstimate ?: 0).toLong()
                    } else {
                        null
                    }
                }

            results.addAll(result)
        }



        // Returns 0 whether or not any sizes were found.
        return 0
    }

}
