/*
 * Queues one delete request per delete element into a single Google API batch and sends the batch
 * once. The return code is 2 if any queued delete reported a failure, and 0 otherwise.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.google.api.client.googleapis.batch.json.JsonBatchCallback
import com.google.api.client.googleapis.json.GoogleJsonError
import com.google.api.client.http.HttpHeaders
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.ResponseResultItem

/**
 * Deletes tasks in one batch request. mailbox may be null, in which case the user's default task
 * list ("@default") is used.
 */
class GmailJobTaskDelete(
    context: Context,
    notifier: CommandNotifier,
    private val mailbox: MailboxEntity?,
    private val deletes: List<DeleteElement>,
    factory: DomainFactory
) : AbstractJob(context, notifier, factory) {

    val resultItems = mutableListOf<ResponseResultItem>()

    override suspend fun runInternal(account: AccountEntity): Int {
        val task = createTask(account)
        // Only the failure callback sets this, so both null and false mean no failure was seen.
        var hasFailed: Boolean? = null

        val callback = object : JsonBatchCallback<Void>() {
            // Runs once per failed delete while batch.execute() is working; the other deletes in
            // the batch still run.
            override fun onFailure(e: GoogleJsonError?, responseHeaders: HttpHeaders?) {
                LogTimber.tag("Gmail").w("Sync error : " + e?.code + "," + e?.message)
                hasFailed = true
            }

            // A successful delete needs no action.
            override fun onSuccess(t: Void?, responseHeaders: HttpHeaders?) {
            }
        }

        val taskListId = mailbox?.serverId ?: "@default"
        val batch = task.batch()
        val pendingIds = ArrayList<String>()
        for (delete in deletes) {
            // Elements without a server id are skipped and never sent.
            val taskId = delete.mServerId?.value() ?: continue
            task.tasks().delete(taskListId, taskId)
                .queue(batch, callback)
            pendingIds.add(taskId)
        }
        // If nothing was queued, the job returns 0 without sending any request.
        if (pendingIds.isEmpty()) {
            return 0
        }
        batch.execute()

        // A failure of a single delete is enough to return 2 for the whole batch.
        if (hasFailed == true) {
            return 2
        }

        return 0
    }
}
