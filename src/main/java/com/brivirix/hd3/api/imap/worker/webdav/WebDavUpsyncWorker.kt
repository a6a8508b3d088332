/*
 * Pushes locally queued adds, changes and deletes to a WebDAV server by running one job per
 * element, and feeds the combined per-item results back to the sync adapter as a parsed server
 * response. Subclasses supply the jobs, the data check and the remote restore; this class fixes
 * the order (adds, then deletes, then changes), the error handling and the reporting. Forbidden
 * errors from failed adds and changes collect in syncErrors and go to the app change notifier only
 * after the adapter has parsed the response. The return value is 0 when every phase succeeded and
 * 2 otherwise.
 */
package com.brivirix.hd3.api.imap.worker.webdav

import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement
import com.brivirix.hd3.api.imap.exception.DavResponseException
import com.brivirix.hd3.api.imap.exception.ImapCommonException
import com.brivirix.hd3.api.imap.job.AbstractJobWithResult
import com.brivirix.hd3.api.imap.worker.UpSyncWorker
import com.brivirix.hd3.api.imap.worker.converter.ItemToResponseConverter
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.MeetingResponseId
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.model.ResponseResultStatus
import com.brivirix.hd3.domain.model.ServerId
import com.brivirix.hd3.domain.model.eventbus.SyncError
import com.brivirix.hd3.domain.model.eventbus.SyncErrorType
import com.rework.foundation.exception.DavError
import com.rework.foundation.exception.DavErrorException
import java.io.IOException

abstract class WebDavUpsyncWorker(private val account: AccountEntity,
                                  private val mailbox: MailboxEntity,
                                  private val adapter: BaseJobSyncAdapter,
                                  private val classType: ClassElement,
                                  private val domainFactory: DomainFactory,
                                  logTree: LogTimberTree): UpSyncWorker(logTree, adapter, mailbox) {

    /**
     * Written only by collectDavError during the add and change phases, and read once per sync
     * when passed to notifySyncErrors.
     */
    private var syncErrors = mutableListOf<SyncError>()

    private val appChangeNotifier = domainFactory.appChangeNotifier

    /**
     * A phase that throws does not stop the others, while an IOException from adapter.parse ends
     * the call before notification and cleanup.
     */
    override suspend fun sync(adds: List<AddElement>?,
                      changes: List<ChangeElement>?,
                      deletes: List<DeleteElement>?,
                      occurrenceChanges: List<ChangeElement>?,
                      occurrenceDeletes: List<DeleteElement>?,
                      meetingResponseIds: List<MeetingResponseId>): Int {

        // An exception escaping a phase becomes (false, null), so that phase counts as failed and
        // contributes no items to the converter.
        val addResults = try {
            executeAddItems(adds)
        } catch (e: Exception) {
            logTree.logger.wtf("Error during add items execution", e)
            Pair(false, null)
        }

        val deleteResults = try {
            executeDeleteItems(deletes, occurrenceDeletes)
        } catch (e: Exception) {
            logTree.logger.wtf("Error during delete items execution", e)
            Pair(false, null)
        }

        val changeResults = try {
            executeChangeItems(changes, occurrenceChanges)
        } catch (e: Exception) {
            logTree.logger.wtf("Error during change items execution", e)
            Pair(false, null)
        }

        val converter = ItemToResponseConverter(mailbox, classType)

        // The converter receives one list or null per phase; a phase with no input or an escaped
        // exception passes null.
        val sync = converter.execute(addResults.second, changeResults.second, deleteResults.second)

        try {
            // Rethrown as DavResponseException, so sync errors are not notified and cleanup is not
            // called when parsing fails.
            adapter.parse(mailbox.serverId, sync)
        } catch (e: IOException) {
            e.printStackTrace()
            throw DavResponseException(e, "IOException : ${e.message}")
        }

        appChangeNotifier.notifySyncErrors(account, syncErrors)

        // Example: adds and deletes succeed but one change fails, so success is false, cleanup
        // receives false and sync returns 2.
        val success = addResults.first && changeResults.first && deleteResults.first
        adapter.cleanup(false, false, success)

        return when {
            success -> 0
            else -> 2
        }
    }

    /**
     * Called by the change phase with a non-empty server id after a change fails with a
     * DavErrorException cause; its Boolean? result is ignored.
     */
    abstract suspend fun restoreRemoteItem(serverId: String): Boolean?

    abstract fun createUpdateJob(item: ChangeElement): AbstractJobWithResult

    abstract fun createDeleteJob(item: DeleteElement): AbstractJobWithResult

    abstract fun createAddJob(item: AddElement): AbstractJobWithResult

    /**
     * Gates the add and change phases only; delete elements are never checked with it.
     */
    abstract fun isValidElement(element: ApplicationDataElement?): Boolean

    /**
     * Returns (true, null) for null or empty input, otherwise (success, results); results can be
     * empty when every element was skipped.
     */
    private suspend fun executeAddItems(addElements: List<AddElement>?): Pair<Boolean, MutableList<ResponseResultItem>?> {

        if (addElements == null || addElements.isEmpty()) {
            return Pair(true, null)
        }

        val results = mutableListOf<ResponseResultItem>()
        var success = true

        for (addElement in addElements) {

            // Skip elements without valid application data
            if (!isValidElement(addElement.mApplicationData)) {
                // Skipped elements get no result item and leave success unchanged.
                continue
            }

            // Skip elements without a client id
            if (addElement.mClientId == null) {
                continue
            }

            val job = createAddJob(addElement)

            try {
                job.run(account)

                // A job that finishes without a result item adds nothing to the list.
                val resultItem = job.resultItem

                if (resultItem != null) {
                    results.add(resultItem)
                }
            } catch (e: ImapCommonException) {
                // When the cause is not a DavErrorException, the add is marked failed but gets no
                // log entry and no result item.
                success = false
                val davErrorException = e.cause

                if (davErrorException is DavErrorException) {
                    collectDavError(davErrorException)

                    logTree.logger.wtf(e)

                    // The failure is reported under the element's client id with an empty server
                    // id, so the converter can match it to the client's add.
                    results.add(ResponseResultItem(addElement.mClientId?.value(),
                        ServerId(null)).apply {
                        status = ResponseResultStatus.UnknownError
                    })
                }
            } catch (e: Exception) {
                // Any other exception is logged and reported under the client id with UnknownError
                // as well.
                success = false
                logTree.logger.wtf(e)
                results.add(ResponseResultItem(addElement.mClientId?.value(),
                    ServerId(null)).apply {
                    status = ResponseResultStatus.UnknownError
                })
            }
        }

        return Pair(success, results)
    }

    /**
     * Only DavError.Forbidden produces a SyncError, tagged with this mailbox's id and kind; other
     * DavError values are dropped.
     */
    private fun collectDavError(exception: DavErrorException) {
        if (exception.error == DavError.Forbidden) {
            val syncError = SyncError(mailbox.id,
                    MailboxEntity.getKindMailbox(mailbox.type),
                    SyncErrorType.Forbidden)

            syncErrors.add(syncError)
        }
    }

    /**
     * Execute change job. If have a error, mark the item as failed.
     *
     * @param changeElements    This elements are top-level elements
     * @param occurrenceChanges This elements are occurrence elements
     * @return Pair of overall success and the result items.
     */
    private suspend fun executeChangeItems(changeElements: List<ChangeElement>?,
                                   occurrenceChanges: List<ChangeElement>?):
            Pair<Boolean, MutableList<ResponseResultItem>?> {
        // Top-level changes are processed first, then occurrence changes, and results follow that
        // order.
        val totalElements = mutableListOf<ChangeElement>()

        if (changeElements != null) {
            totalElements.addAll(changeElements)
        }

        if (occurrenceChanges != null) {
            totalElements.addAll(occurrenceChanges)
        }

        // Both lists null or empty means nothing to send, which counts as success.
        if (totalElements.isEmpty()) {
            return Pair(true, null)
        }


        val results = mutableListOf<ResponseResultItem>()
        var success = true

        for (element in totalElements) {
            // Skip elements without valid application data
            if (!isValidElement(element.mApplicationData)) {
                // Elements failing the subclass check are skipped with no result item.
                continue
            }

            val job = createUpdateJob(element)

            try {
                job.run(account)

                val resultItem = job.resultItem

                if (resultItem != null) {
                    results.add(resultItem)
                }
            } catch (e: ImapCommonException) {
                // As with adds, a cause other than DavErrorException marks failure without adding
                // a result item.
                success = false
                logTree.logger.wtf(e)
                val exception = e.cause
                if (exception is DavErrorException) {
                    val serverId = element.mServerId?.value()
                    if (!serverId.isNullOrEmpty()) {
                        // The remote restore runs before the error is recorded; a missing or empty
                        // server id skips it.
                        restoreRemoteItem(serverId)
                    }

                    collectDavError(exception)

                    // Change failures are keyed by server id with no client id, because the item
                    // already exists on the server.
                    results.add(ResponseResultItem(null, ServerId(serverId)).apply {
                        status = ResponseResultStatus.UnknownError
                    })
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                success = false
                logTree.logger.wtf(e)
                // Unlike the DavErrorException path, no restore is attempted here.
                val serverId = element.mServerId?.value()
                results.add(ResponseResultItem(null, ServerId(serverId)).apply {
                    status = ResponseResultStatus.UnknownError
                })
                e.printStackTrace()
            }

        }

        return Pair(success, results)
    }

    /**
     * Execute delete job. If have a error, mark the item as failed.
     *
     * @param deleteElements    This elements are top-level elements
     * @param occurrenceDeletes This elements are occurrence elements
     * @return Pair of overall success and the result items.
     */
    private suspend fun executeDeleteItems(deleteElements: List<DeleteElement>?,
                                   occurrenceDeletes: List<DeleteElement>?):
            Pair<Boolean, MutableList<ResponseResultItem>?> {
        // Top-level deletes come before occurrence deletes.
        val totalElements = mutableListOf<DeleteElement>()

        if (deleteElements != null) {
            totalElements.addAll(deleteElements)
        }

        if (occurrenceDeletes != null) {
            totalElements.addAll(occurrenceDeletes)
        }

        if (totalElements.isEmpty()) {
            return Pair(true, null)
        }

        val results = mutableListOf<ResponseResultItem>()
        var success = true

        for (element in totalElements) {
            // Skip elements without a server id
            if (element.mServerId == null) {
                continue
            }

            val job = createDeleteJob(element)

            try {
                job.run(account)

                val resultItem = job.resultItem

                if (resultItem != null) {
                    results.add(resultItem)
                }
            } catch (e: Exception) {
                success = false
                e.printStackTrace()
                logTree.logger.wtf(e)
            }
        }

        return Pair(success, results)
    }

}
