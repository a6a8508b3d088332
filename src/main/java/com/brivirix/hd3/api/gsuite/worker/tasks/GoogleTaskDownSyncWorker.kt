/*
 * Downloads the tasks of one Google Tasks list into the local store through the sync adapter.
 * performLoop pages through the list ten entries at a time, fetching only ids, etags and deleted
 * flags. Each page is compared with the local tasks, and full bodies for new and changed entries
 * are fetched in one batch. The results are converted to a SyncElement and passed to
 * adapter.parse. The page token is saved on the mailbox after every page and cleared once the list
 * is exhausted, so an interrupted run resumes at the page after the last one processed.
 */
package com.brivirix.hd3.api.gsuite.worker.tasks

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.google.api.client.googleapis.batch.BatchRequest
import com.google.api.client.googleapis.batch.json.JsonBatchCallback
import com.google.api.client.googleapis.json.GoogleJsonError
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.http.HttpHeaders
import com.google.api.client.util.Lists
import com.google.api.services.tasks.Tasks
import com.google.api.services.tasks.model.Task
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.SyncElement
import com.brivirix.hd3.api.gsuite.exception.GmailFolderReloadException
import com.brivirix.hd3.api.gsuite.exception.GoogleInvalidSyncKey
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.model.TaskListResult
import com.brivirix.hd3.api.gsuite.worker.DownSyncWorker
import com.brivirix.hd3.api.gsuite.worker.conveter.TodoToEasConverter
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.LocalTask
import com.brivirix.hd3.domain.model.MoreAvailable
import com.brivirix.hd3.domain.repository.MailboxRepository
import com.brivirix.hd3.domain.repository.TasksRepository
import com.brivirix.hd3.domain.utils.DateTimeUtils

import java.util.Locale

import kotlin.math.max

import so.rework.app.desktop.BuildConfig

/**
 * Each instance serves a single mailbox and account; the log tree is keyed by the account id.
 */
class GoogleTaskDownSyncWorker(
    val context: Context,
    val service: Tasks,
    val adapter: BaseJobSyncAdapter,
    val mailbox: MailboxEntity,
    val account: AccountEntity,
    val factory: DomainFactory
) : DownSyncWorker(LogTimberTree("GoogleSync", account.id)) {
    private val tasksRepository: TasksRepository
    private val mailboxRepository: MailboxRepository

    init {
        tasksRepository = factory.tasksRepository
        mailboxRepository = factory.mailboxRepository
    }

    /**
     * Returns 0 on success. Two kinds of GoogleJsonResponseException are translated: a 400 whose
     * details mention both a failed precondition and an expired sync token, and a 404 whose
     * details mention notfound and global. All other cases are rethrown unchanged and skip the
     * moreAvailable reset below.
     */
    override suspend fun sync(): Int {
        try {
            performLoop()
        } catch (e: GoogleJsonResponseException) {
            e.printStackTrace()
            if (e.statusCode == 400) {
                // The details are lowercased before matching, so the check does not depend on
                // letter case in the error body.
                val details = e.details.toString().lowercase(Locale.getDefault())
                val failed_precondition = "failed_precondition"
                val invalidSync = "sync token is expired"
                if (details.contains(failed_precondition) && details.contains(invalidSync)) {
                    throw GoogleInvalidSyncKey(e)
                }
            } else if (e.statusCode == 404) {
                val details = e.details.toString().lowercase(Locale.getDefault())
                val notFound = "notfound"
                val global = "global"
                if (details.contains(notFound) && details.contains(global)) {
                    throw GmailFolderReloadException()
                }
            }

            throw e
        }

        // Also cleared after a full successful loop; taskSync uses the stored page token once,
        // in preference to the mailbox's own token.
        adapter.moreAvailable = null
        return 0
    }

    /**
     * Local tasks are loaded once, so every page is compared against the same snapshot. If the
     * mailbox has no serverId, the method returns after logging without touching any tokens.
     */
    private fun performLoop() {
        var more = false
        var nextPageToken = mailbox.nextPageToken
        val localTasks = tasksRepository.findLocalTasks(mailbox.id)

        var latestUpdateTime = 0L
        logTree.logger.i("Sync start. [%s, Id[%s], ServerId[%s], SyncKey[%s], Type[%d]", adapter.collectionName, mailbox.id, mailbox.serverId, mailbox.syncKey, mailbox.type)
        val serverId = mailbox.serverId ?: return

        do {
            var loopUpdateTime: Long
            // The mailbox's earliestDate is sent as updatedMin, but only when it is greater than
            // zero.
            val results = taskSync(serverId, nextPageToken, mailbox.earliestDate)
            val results_item = results.items
            nextPageToken = results.pageToken

            loopUpdateTime = performLoopInternal(localTasks, results_item)

            // The token is persisted only after the page has been parsed, so a failure mid-page
            // re-fetches that same page on the next run.
            mailboxRepository.updateNextPageToken(account, mailbox, -1, nextPageToken)
            // Paging stops as soon as the list response carries no token or an empty one.
            more = !TextUtils.isEmpty(nextPageToken)

            // Keeps the newest updated time seen across pages; for example, pages yielding 0, 5000
            // and 3000 leave 5000.
            latestUpdateTime = max(latestUpdateTime, loopUpdateTime)

        } while (more)

        // Reset mailbox nextPageToken
        mailboxRepository.updateNextPageToken(account, mailbox, -1, null)

        // The stamp uses the current clock, not latestUpdateTime, and is written only if some
        // downloaded task had an updated value that parsed above zero.
        if (latestUpdateTime > 0) {
            mailboxRepository.updateLastFullSync(account, mailbox, -1, System.currentTimeMillis())
        }
    }

    /**
     * Returns the newest updated time among the tasks fetched on this page, or 0 when nothing was
     * fetched.
     */
    private fun performLoopInternal(localTasks: List<LocalTask>, items: List<Task>): Long {
        val latestUpdateTimeLoop: Long
        // Work on a copy; unchanged, updated and deleted items are removed from it
        val serverItems = items.toMutableList()
        // After this call serverItems holds only new entries, meaning those with no local match
        // that are not marked deleted.
        val pair = collectUpdateAndDeleteItems(localTasks, serverItems)
        val deleteItems = pair.first
        val updateItem = pair.second

        // Tasks whose fetch failed are left out of the conversion; an empty input yields null,
        // which is mapped to an empty list.
        val updateItemResult = downloadBatchItems(updateItem)
        val addItemResult = downloadBatchItems(serverItems)
        val updateItems = updateItemResult?.getSuccessItems() ?: listOf()
        val addItems = addItemResult?.getSuccessItems() ?: listOf()

        val todoToEasConverter = TodoToEasConverter(factory, mailbox.serverId)
        // Deletions are passed as ids only, since the list response already carries everything
        // they need.
        val syncElement: SyncElement = todoToEasConverter.execute(addItems, updateItems, deleteItems.map { it.id }, false)

        if (BuildConfig.DEBUG) {
            LogTimber.protocolLog(Log.DEBUG, syncElement)
        }

        // Every exception from parse, whatever its type, is wrapped with the same message prefix.
        try {
            adapter.parse(mailbox.serverId, syncElement)
        } catch (e: Exception) {
            e.printStackTrace()
            throw GoogleResponseException(e, "IOException : " + e.message)
        }

        // Find latest update time of the downloaded tasks
        var latestUpdateTime = 0L
        for (item in updateItems) {
            if (item.updated != null) {
                latestUpdateTime = max(latestUpdateTime, DateTimeUtils.parseEmailDateTimeToMillis(item.updated))
            }
        }
        for (item in addItems) {
            if (item.updated != null) {
                latestUpdateTime = max(latestUpdateTime, DateTimeUtils.parseEmailDateTimeToMillis(item.updated))
            }
        }
        latestUpdateTimeLoop = latestUpdateTime

        // Loop cleanup memory
        adapter.cleanup(false, false, true)

        // Update sync status of the mailbox
        mailboxRepository.updateSyncStatus(mailbox, 64)
        return latestUpdateTimeLoop
    }

    /**
     * Queues one get per task in a single batch request, limited to the fields the converter
     * reads. After execution, any input task whose id is missing from the successes is recorded as
     * failed. This covers both onFailure calls and successes that delivered a null body.
     */
    private fun downloadBatchItems(taskItems: List<Task>): Result? {
        val serverId: String = mailbox.serverId ?: return null
        if (taskItems.isEmpty()) return null
        val taskIds: MutableList<String> = ArrayList()
        for (m in taskItems) {
            taskIds.add(m.id)
        }
        val result = Result()

        val callback: JsonBatchCallback<Task> = object : JsonBatchCallback<Task>() {
            // Failures are only logged; they surface afterwards through the id comparison.
            override fun onFailure(e: GoogleJsonError?, responseHeaders: HttpHeaders?) {
                logTree.logger.w("Sync error : " + e?.code + "," + e?.message)
            }

            override fun onSuccess(message: Task?, responseHeaders: HttpHeaders?) {
                if (message == null) return
                result.addSuccess(message)
            }
        }

        val batch: BatchRequest = service.batch()
        for (id in taskIds) {
            service.tasks().get(serverId, id).setFields("id,etag,title,parent,status,due,links,updated,notes").queue(batch, callback)
        }
        batch.execute()
        val successList = result.getSuccessItems()
        for (m in taskItems) {
            var found = false
            for (successItem in successList) {
                if (TextUtils.equals(m.id, successItem.id)) {
                    found = true
                    break
                }
            }
            if (!found) {
                result.addFail(m)
            }
        }
        return result
    }

    /**
     * Sorts each server entry into one of four cases. A local match marked deleted goes to the
     * delete list. A local match with a different etag goes to the update list, and one with an
     * equal etag is unchanged. An entry with no local match that is marked deleted is also treated
     * as unchanged. All of these are then removed from serverItems in place. For example, [A same
     * etag, B local deleted, C new, D unknown deleted] gives deletes [B], updates [] and leaves
     * [C].
     */
    private fun collectUpdateAndDeleteItems(localTasks: List<LocalTask>, serverItems: MutableList<Task>): Pair<List<Task>, List<Task>> {
        val deleteItems = ArrayList<Task>()
        val updateItems = ArrayList<Task>()
        val noChangeItems = ArrayList<Task>()

        for (item in serverItems) {
            // This is a linear search per server entry; the page size of ten keeps it small.
            val localTask = localTasks.firstOrNull { it.syncId == item.id }

            if (localTask != null) {
                if (item.deleted == true) {
                    deleteItems.add(item)
                    continue
                }

                if (item.etag != localTask.etag) {
                    updateItems.add(item)
                } else {
                    // Not change
                    noChangeItems.add(item)
                }
            } else {
                if (item.deleted == true) {
                    noChangeItems.add(item)
                }
            }
        }

        if (noChangeItems.isNotEmpty()) {
            serverItems.removeAll(noChangeItems)
        }

        if (updateItems.isNotEmpty()) {
            serverItems.removeAll(updateItems)
        }

        if (deleteItems.isNotEmpty()) {
            serverItems.removeAll(deleteItems)
        }

        return Pair(deleteItems, updateItems)
    }

    /**
     * Lists a single page. Deleted, completed and hidden tasks are included so that deletions and
     * completions are reported. Only ids, etags and the deleted flag are requested, and full
     * bodies are fetched later in a batch.
     */
    private fun taskSync(serverId: String, pageToken: String?, latestUpdateTime: Long): TaskListResult {
        val list = service.tasks().list(serverId)

        val moreAvailable: MoreAvailable? = adapter.moreAvailable
        // A page token held by the adapter takes precedence over the one passed in, for one request.
        if (moreAvailable?.pageToken != null) {
            // The adapter's token is cleared as soon as it is used, so it applies to exactly one
            // request.
            list.pageToken = moreAvailable.pageToken
            adapter.moreAvailable = null
        } else if (!TextUtils.isEmpty(pageToken)) {
            list.pageToken = pageToken
        }

        list.showDeleted = true
        list.showCompleted = true
        list.showHidden = true
        if (latestUpdateTime > 0) {
            list.updatedMin = DateTimeUtils.millisToDateTime3339(latestUpdateTime)
        }
        list.fields = "etag,items(id,etag,deleted),nextPageToken"

        list.maxResults = 10

        var items: List<Task> = Lists.newArrayList()
        var nextPageToken: String? = pageToken
        var etag: String? = null

        // A response without items yields an empty list. A response without nextPageToken yields
        // null, which ends paging in performLoop.
        list.execute()?.let { it ->
            items = it.items ?: Lists.newArrayList()
            nextPageToken = it.nextPageToken
            etag = it.etag
        }

        return TaskListResult(items, etag, nextPageToken)
    }

    /**
     * Gathers the outcomes of one batch; only the success list is read by this worker.
     */
    class Result {
        private val successItems = mutableListOf<Task>()
        val failedItems = mutableListOf<Task>()

        fun addSuccess(message: Task) {
            successItems.add(message)
        }

        fun addFail(message: Task) {
            failedItems.add(message)
        }

        fun getSuccessItems(): List<Task> {
            return successItems
        }
    }
}
