/*
 * Pushes locally queued calendar adds, changes and deletes to Google Calendar and reports the
 * outcomes back through the sync adapter. sync() runs one Gmail job per element, adds first, then
 * deletes, then changes, gathers each job's result item, converts them with
 * EventToResponseConverter and passes the resulting element to adapter.parse() before cleanup. A
 * failing job is logged and skipped, so the rest of the batch still runs and is reported.
 */
package com.brivirix.hd3.api.gsuite.worker.calendar

import android.content.Context

import com.google.api.client.util.Lists
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.LogTimberTree
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.job.GmailJobEventAdd
import com.brivirix.hd3.api.gsuite.job.GmailJobEventDelete
import com.brivirix.hd3.api.gsuite.job.GmailJobEventUpdate
import com.brivirix.hd3.api.gsuite.model.CalendarId
import com.brivirix.hd3.api.gsuite.worker.UpSyncWorker
import com.brivirix.hd3.api.gsuite.worker.conveter.EventToResponseConverter
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.ResponseResultItem

import java.io.IOException

import so.rework.app.desktop.BuildConfig

class GoogleCalendarUpSyncWorker(
    private val context: Context,
    private val notifier: CommandNotifier,
    private val account: AccountEntity,
    private val mailbox: MailboxEntity,
    private val adapter: BaseJobSyncAdapter,
    private val factory: DomainFactory
) : UpSyncWorker(
    LogTimberTree("GoogleCalendarUpSync", account.id), adapter, mailbox
) {
    /**
     * Parsed once from the mailbox's server id; every job asserts it non-null, so a null only
     * throws when there is an element to send.
     */
    private val calendarId = CalendarId.create(mailbox.serverId)

    /**
     * Occurrence changes and deletes are handled together with the plain ones; a category with
     * nothing to send reaches the converter as null.
     */
    override suspend fun sync(
        adds: List<AddElement>?,
        changes: List<ChangeElement>?,
        deletes: List<DeleteElement>?,
        occurrenceChanges: List<ChangeElement>?,
        occurrenceDeletes: List<DeleteElement>?
    ): Int? {
        val converter = EventToResponseConverter(context, mailbox, factory)
        val addItems = executeAddItems(adds)
        val deleteItems = executeDeleteItems(deletes, occurrenceDeletes)
        val updates = executeChangeItems(changes, occurrenceChanges)
        val syncElement = converter.execute(addItems, updates, deleteItems)

        if (BuildConfig.DEBUG) {
            LogTimber.protocolLog(3, syncElement)
        }

        try {
            // An IOException from parsing is rethrown as GoogleResponseException carrying the
            // original message.
            adapter.parse(mailbox.serverId, syncElement!!)
        } catch (e: IOException) {
            e.printStackTrace()
            throw GoogleResponseException(e, "IOException : " + e.message)
        }

        adapter.cleanup(
            false,
            false,
            true
        )

        return 0
    }

    /**
     * Changes come before occurrence changes in one list. Returns null only when both inputs are
     * null or empty, otherwise a list that may be empty. Example: two changes and one occurrence
     * change, one lacking calendar data, run two jobs.
     */
    private fun executeChangeItems(
        changes: List<ChangeElement>?,
        occurrenceChanges: List<ChangeElement>?
    ): List<ResponseResultItem>? {
        val combines = Lists.newArrayList<ChangeElement>()
        changes?.let { combines.addAll(it) }
        occurrenceChanges?.let { combines.addAll(it) }

        if (combines.isEmpty()) return null

        val resultItems = mutableListOf<ResponseResultItem>()

        for (element in combines) {
            if (element.mApplicationData?.mCalendar == null) {
                continue
            }

            val job = GmailJobEventUpdate(
                context,
                notifier,
                mailbox.id,
                calendarId!!,
                element,
                factory)

            try {
                // A job that finishes without a resultItem adds nothing, so the list can be
                // shorter than the number of jobs run.
                job.run(account, null)
                job.resultItem?.let { resultItems.add(it) }
            } catch (e: Exception) {
                logTree.logger.wtf(e)
                e.printStackTrace()
            }
        }

        return resultItems
    }

    /**
     * Same merge and null rule as executeChangeItems; deletes only need a server id, and unlike
     * updates the job isn't given the mailbox id.
     */
    private fun executeDeleteItems(
        deletes: List<DeleteElement>?,
        occurrenceDeletes: List<DeleteElement>?
    ): List<ResponseResultItem>? {
        val combines = Lists.newArrayList<DeleteElement>()
        deletes?.let { combines.addAll(it) }
        occurrenceDeletes?.let { combines.addAll(it) }

        if (combines.isEmpty()) return null

        val resultItems = mutableListOf<ResponseResultItem>()

        for (element in combines) {
            if (element.mServerId == null) {
                continue
            }

            val job = GmailJobEventDelete(
                context,
                notifier,
                calendarId!!,
                element,
                factory)

            try {
                job.run(account, null)
                job.resultItem?.let { resultItems.add(it) }
            } catch (e: Exception) {
                logTree.logger.wtf(e)
                e.printStackTrace()
            }
        }

        return resultItems
    }

    /**
     * Returns null for a null or empty list; an add is sent only when it has calendar data and a
     * client id.
     */
    private fun executeAddItems(adds: List<AddElement>?): MutableList<ResponseResultItem>? {
        if (adds.isNullOrEmpty()) return null

        val resultItems = mutableListOf<ResponseResultItem>()

        for (element in adds) {
            if (element.mApplicationData?.mCalendar == null) {
                continue
            }

            if (element.mClientId == null) {
                continue
            }

            val job = GmailJobEventAdd(
                context,
                notifier,
                calendarId!!,
                element,
                factory)

            try {
                job.run(account, null)
                job.resultItem?.let { resultItems.add(it) }
            } catch (e: Exception) {
                logTree.logger.wtf(e)
                e.printStackTrace()
            }
        }

        return resultItems
    }

}
