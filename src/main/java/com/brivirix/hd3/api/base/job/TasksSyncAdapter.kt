/*
 * Converts between Sync application data and task entities for the SyncRelatedAdapter flow, which
 * stores them and handles the server's answers.
 */
package com.brivirix.hd3.api.base.job

import android.content.Context
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.CommonSyncEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.TaskEntity
import com.brivirix.hd3.domain.model.NxExtraTask
import com.brivirix.hd3.domain.repository.TasksRepository

/**
 * Stores a task list's items as the Sync elements describe them: the server's tasks (title, notes,
 * ETag) through the tasks repository's item operations, the server ids and ETags the tasks sent
 * up were given, and the local adds, changes and deletions to send.
 */
class TasksSyncAdapter(context: Context, factory: DomainFactory, account: AccountEntity, mailbox: MailboxEntity) :
    SyncRelatedAdapter(context, factory, account, mailbox, factory.tasksRepository) {
    private val tasks: TasksRepository = factory.tasksRepository

    override fun getCollectionName(): String = "Tasks"

    override fun itemOf(data: ApplicationDataElement?): CommonSyncEntity? {
        val properties = data?.mTasks ?: return null
        // A fresh task is built on each call; a missing or non-numeric body type becomes 1, and
        // the ETag comes from the extra part, null when it is missing.
        return tasks.createEmptyTask().apply {
            subject = properties.mSubject?.value()
            body = data.mBody?.mData?.value()
            bodyType = data.mBody?.mType?.value()?.toIntOrNull() ?: 1
            etag = properties.mExtra?.etag
        }
    }

    override fun dataOf(item: CommonSyncEntity): ApplicationDataElement = (item as TaskEntity).let { task ->
        ApplicationDataElement.createInstance(
            ApplicationDataElement.TasksProperties.createInstance(null, null, null, null, null, null, null, null, null, null,
                null, null, null, task.subject, null, null, NxExtraTask(etag = task.etag)), task.body, task.bodyType.toString())
    }
}
