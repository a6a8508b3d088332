/*
 * Inserts each AirSync add as a new task in the task list named by the mailbox server id, sending
 * one request per add. For each one it records the client id, the new server id and the etag in
 * resultItems.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.model.ServerId

class GmailJobTaskAdd(
    context: Context,
    notifier: CommandNotifier,
    private val mailbox: MailboxEntity,
    private val adds: List<AddElement>,
    factory: DomainFactory
) : AbstractJob(context, notifier, factory) {
    val resultItems = mutableListOf<ResponseResultItem>()

    override suspend fun runInternal(account: AccountEntity): Int {
        val task = createTask(account)
        val taskListId = mailbox.serverId

        for (add in adds) {
            // Adds without task data are skipped and get no result item.
            val task0 = add.mApplicationData?.mTasks?.toGoogleTask(add.mApplicationData?.mBody) ?: continue
            val request = task.tasks().insert(taskListId, task0)
            // Only id and etag are requested back, which is all the result item uses.
            request.fields = "id,etag"
            // If this call fails, the loop stops, and adds inserted earlier stay recorded in
            // resultItems.
            val result = request.execute()
            resultItems += ResponseResultItem(
                add.mClientId?.value(),
                ServerId(result.id),
                etag = result.etag
            )
        }

        return 0
    }
}
