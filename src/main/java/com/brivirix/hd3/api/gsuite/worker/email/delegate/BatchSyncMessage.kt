/*
 * Fetches Gmail threads in batched requests and flattens them into a list of their messages. Each
 * thread comes back in minimal format, with only ids and internal dates, and its messages are
 * sorted oldest first. A shared callback gathers the results across all batches. Failed threads
 * are only logged, and in appendable mode any requested id with no returned message is added back
 * as a placeholder.
 */
package com.brivirix.hd3.api.gsuite.worker.email.delegate

import com.google.api.client.googleapis.batch.json.JsonBatchCallback
import com.google.api.client.googleapis.json.GoogleJsonError
import com.google.api.client.http.HttpHeaders
import com.google.api.services.gmail.Gmail
import com.google.api.services.gmail.model.Message
import com.google.api.services.gmail.model.Thread
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.gsuite.model.GmailMessageId
import com.brivirix.hd3.domain.model.Format

class BatchSyncMessage(private val gmail: Gmail) {

    /**
     * Get the list of [Message]s of the given threads.
     */
    fun syncByThreads(threads: List<Thread>) : List<Message> {
        val threadIds = threads.map { GmailMessageId("", it.id) }
        return syncById(threadIds, false)
    }

    fun syncById(threadIds: List<GmailMessageId>, appendable: Boolean = false) : List<Message> {
        val results = ArrayList<Message>()

        // One callback instance is queued for every request in every batch, so results keeps
        // growing across chunks. A thread's messages are added in internalDate order, but threads
        // are appended in whatever order responses arrive.
        val callback = object : JsonBatchCallback<Thread>() {
            override fun onSuccess(msg: Thread?, responseHeaders: HttpHeaders) {
                msg ?: return
                val messages = msg.messages.sortedBy {
                    it.internalDate
                }
                results += messages
            }

            override fun onFailure(e: GoogleJsonError, responseHeaders: HttpHeaders) {
                // Ignore
                LogTimber.w(e.toPrettyString())
            }
        }

        // Each batch holds at most 10 thread requests. For example, 25 ids become batches of 10,
        // 10 and 5, run one after another.
        val partitionMessages = threadIds.chunked(10)
        for (partialList in partitionMessages) {
            val batch = gmail.batch()
            for (message in partialList) {
                val messageRequest = gmail.users().threads().get("me", message.threadId)
                messageRequest.format = Format.Minimal.value
                messageRequest.fields = "id,messages/id,messages/threadId,messages/internalDate"
                messageRequest.queue(batch, callback)
            }

            batch.execute()
        }

        // Any id with no message of the same id in the results, for instance a thread whose get
        // failed, is added as a Message with internalDate 0. Callers can then tell these apart
        // from real ones.
        if (appendable) {
            // remote removed.
            val remainItems = threadIds.filter { t ->
                results.find {
                    it.id == t.messageId
                } == null
            }

            for (item in remainItems) {
                val message = Message().apply {
                    id = item.messageId
                    threadId = item.threadId
                    internalDate = 0
                }
                results += message
            }
        }

        return results
    }
}
