package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.TaskEntity
import com.brivirix.hd3.domain.model.LocalTask

/**
 * Through SyncRelatedRepository, this also carries all the sync and wipe members.
 */
interface TasksRepository : SyncRelatedRepository {
    fun getOccurrenceDeleteItems(mailboxKey: Long): List<String>

    fun createEmptyTask(): TaskEntity

    fun findLocalTasks(mailboxKey: Long): List<LocalTask>

    fun deleteTodoListByAccountId(accountKey: Long)
}
