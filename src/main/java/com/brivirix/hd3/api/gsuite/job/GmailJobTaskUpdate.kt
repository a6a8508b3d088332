/*
 * Patches each changed task in the mailbox task list with the fields built by toGoogleTask,
 * sending one request per change. It records the task's server id and its new etag in resultItems.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.model.ServerId

class GmailJobTaskUpdate(
    context: Context,
    notifier: CommandNotifier,
    private val mailbox: MailboxEntity,
    private val changes: List<ChangeElement>,
    factory: DomainFactory
) : AbstractJob(context, notifier, factory) {
    val resultItems = mutableListOf<ResponseResultItem>()

    override suspend fun runInternal(account: AccountEntity): Int {
        val task = createTask(account)
        val taskListId = mailbox.serverId

        for (change in changes) {
            // Changes that lack a server id or task data are skipped and get no result item.
            val taskId = change.mServerId?.value() ?: continue
            val task0 = change.mApplicationData?.mTasks?.toGoogleTask(change.mApplicationData?.mBody) ?: continue
            // Patch only changes the fields present in task0; null model fields are not sent, so a
            // missing due date leaves the server's value as it is.
            val request = task.tasks().patch(taskListId, taskId, task0)
            request.fields = "id,etag"

            val result = request.execute()
            // Changes carry no client id, and the server id is the one sent in the request; only
            // the etag comes from the response.
            resultItems += ResponseResultItem(
                null,
                ServerId(taskId),
                etag = result.etag
            )
        }

        return 0
    }
}
