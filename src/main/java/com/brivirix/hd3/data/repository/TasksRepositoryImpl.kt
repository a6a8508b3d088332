package com.brivirix.hd3.data.repository

import app.rendavan.desktop.schema.SyncItem
import com.brivirix.hd3.data.database.RendaVanDatabase
import com.brivirix.hd3.data.model.SyncItemProxy
import com.brivirix.hd3.data.model.TaskProxy
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.TaskEntity
import com.brivirix.hd3.domain.model.LocalTask
import com.brivirix.hd3.domain.repository.TasksRepository

/** The tasks of the task folders (mailbox kind 4), in table TodoList. */
class TasksRepositoryImpl(private val database: RendaVanDatabase, factory: DomainFactory) : SyncItemsRepository(factory, 4), TasksRepository {
    override val queries get() = database.todoListQueries

    override fun proxy(row: SyncItem?): SyncItemProxy = TaskProxy(row)

    /** The server ids of the deleted occurrences of recurring tasks (those with an original task). */
    override fun getOccurrenceDeleteItems(mailboxKey: Long): List<String> =
        items(mailboxKey).filter { it.isDeleted && it.originalServerId != null }.mapNotNull { it.serverId }

    override fun createEmptyTask(): TaskEntity = TaskProxy()

    /**
     * Deleted rows are left out, and each remaining task is reduced to its id, server id and etag.
     */
    override fun findLocalTasks(mailboxKey: Long): List<LocalTask> =
        items(mailboxKey).filter { !it.isDeleted }.map { LocalTask(it.id, it.serverId, it.etag) }

    override fun deleteTodoListByAccountId(accountKey: Long) = queries.deleteByAccount(accountKey)
}
