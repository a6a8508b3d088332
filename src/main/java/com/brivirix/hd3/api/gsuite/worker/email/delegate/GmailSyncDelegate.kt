/*
 * Builds Gmail Message objects for sync and downloads them through batched messages.get requests,
 * splitting the outcome into fetched messages and ids that answered 404. All three download
 * methods end in downloadBatchMessageListInternal; downloadMessageList maps the 404 ids back to
 * the caller's own Message objects. rebuildTrashItems and findDeleteItems then judge fetched or
 * history-built messages by their label ids against the mailbox being synced.
 */
package com.brivirix.hd3.api.gsuite.worker.email.delegate

import com.google.api.client.googleapis.batch.json.JsonBatchCallback
import com.google.api.client.googleapis.json.GoogleJsonError
import com.google.api.client.http.HttpHeaders
import com.google.api.services.gmail.Gmail
import com.google.api.services.gmail.model.Message
import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.model.GmailMessageChange
import com.brivirix.hd3.api.gsuite.model.GmailMessageId
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.Format
import com.brivirix.hd3.domain.model.GmailAllMailId
import com.brivirix.hd3.domain.model.NoteFolderId

/**
 * Fetching shared by the full and partial Gmail syncs: batched messages.get calls, and the ids
 * that left the synced label (deleted, trashed or relabelled) on the server.
 */
abstract class GmailSyncDelegate(
    val logtree: LogTimberTree,
    protected val gmail: Gmail,
    private val account: AccountEntity,
    private val mailbox: MailboxEntity,
    notifier: CommandNotifier?,
    factory: DomainFactory
) {
    /** Messages fetched, and those the server no longer has (404). */
    class DownloadResult(val successMessageList: List<Message>, val failedMessageList: List<Message>)

    /** Messages fetched, and the ids the server no longer has (404). */
    class BatchResult(val messages: List<Message>, val notFoundIds: List<String>)

    /** A sync key from which no history can be listed: the sync starts over. */
    fun isInitializeKey(syncKey: String?): Boolean = syncKey.isNullOrEmpty() || syncKey == "0"

    /**
     * Shells with only message and thread id, which serve as download requests.
     */
    fun createMessages(ids: List<GmailMessageId>): List<Message> =
        ids.map { Message().setId(it.messageId).setThreadId(it.threadId) }

    /**
     * Unlike createMessages, these carry the change's label ids and history id, so their labels
     * can be checked without a download.
     */
    fun createEntireChangeMessages(changes: Set<GmailMessageChange>): List<Message> =
        changes.map {
            Message().setId(it.id.messageId).setThreadId(it.id.threadId).setLabelIds(it.labelIds)
                .setHistoryId(it.historyId.toBigInteger())
        }

    fun downloadBatchItems(messages: List<Message>): DownloadResult = downloadMessageList(messages, Format.Full)

    fun downloadMessageList(messages: List<Message>, format: Format): DownloadResult {
        val result = downloadBatchMessageListInternal(messages.map { it.id }, format)
        // Example: asking for a, b and c where b answers 404 gives the fetched a and c as
        // successes, and b's original Message as failed.
        val failed = messages.filter { result.notFoundIds.contains(it.id) }
        return DownloadResult(result.messages, failed)
    }

    fun downloadBatchMessageList(messages: List<Message>, format: Format): BatchResult =
        downloadBatchMessageListInternal(messages.map { it.id }, format)

    /**
     * Gets the messages in batches of [BATCH_SIZE]. A message the server answers 404 for is
     * reported in notFoundIds; any other error fails the whole download.
     */
    fun downloadBatchMessageListInternal(ids: List<String>, format: Format): BatchResult {
        val messages = ArrayList<Message>()
        val notFoundIds = ArrayList<String>()
        // An empty id list sends no request at all.
        for (chunk in ids.chunked(BATCH_SIZE)) {
            // Holds the last non-404 error of the chunk. The callbacks run inside batch.execute on
            // this thread, so plain lists and a local var are enough.
            var error: GoogleJsonError? = null
            val batch = gmail.batch()
            for (id in chunk) {
                // "me" names the authorized user in the Gmail API.
                gmail.users().messages().get("me", id).setFormat(format.value).queue(batch, object : JsonBatchCallback<Message>() {
                    override fun onSuccess(message: Message, responseHeaders: HttpHeaders) {
                        messages.add(message)
                    }

                    override fun onFailure(e: GoogleJsonError, responseHeaders: HttpHeaders) {
                        if (e.code == 404) notFoundIds.add(id) else error = e
                    }
                })
            }
            batch.execute()
            // The error is thrown only after the whole chunk ran, and the messages already
            // collected are lost with the exception.
            error?.let { throw GoogleResponseException(null, it.message, it.code) }
        }
        return BatchResult(messages, notFoundIds)
    }

    fun getRemoteMessageDeletes(messages: List<Message>?): MutableList<String> =
        messages.orEmpty().mapTo(ArrayList()) { it.id }

    /** Ids of the messages that were moved to the trash, unless the trash itself is synced. */
    fun rebuildTrashItems(messages: List<Message>): List<String> {
        if (mailbox.serverId == TRASH) return emptyList()
        // Messages with no label ids are never counted.
        return messages.filter { it.labelIds?.contains(TRASH) == true }.map { it.id }
    }

    /** Ids of the messages that no longer carry the synced label (All Mail keeps every message). */
    fun findDeleteItems(messages: List<Message>): MutableList<String> {
        if (GmailAllMailId.isAllMail(mailbox)) return ArrayList()
        // Mailbox type 21 is matched against the INBOX label; other mailboxes are matched by the
        // id NoteFolderId derives from the server id, else by the server id itself.
        val label = if (mailbox.type == 21) "INBOX" else NoteFolderId.create(mailbox.serverId)?.id ?: mailbox.serverId
        // Example: while syncing label L, a message labelled only INBOX is reported, while one
        // with null labels is not.
        return messages.filter { it.labelIds != null && !it.labelIds.contains(label) }.mapTo(ArrayList()) { it.id }
    }

    companion object {
        private const val BATCH_SIZE = 50
        private const val TRASH = "TRASH"
    }
}
