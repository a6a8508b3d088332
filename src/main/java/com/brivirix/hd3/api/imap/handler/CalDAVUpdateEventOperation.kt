/*
 * Sends an edited event's raw iCalendar text to a CalDAV server. updateCalendar resolves the
 * account's DAV credential, builds a resource manager and a syncer limited to the account's sync
 * range, then runs an update job that sends no notifications. The caller gets the job's result
 * item on success, or null otherwise.
 */
package com.brivirix.hd3.api.imap.handler

import android.content.Context

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.imap.extension.toDavCredential
import com.brivirix.hd3.api.imap.job.JobCalDavUpdateRawData
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.rework.foundation.model.calcarddav.DavFolder

class CalDAVUpdateEventOperation(
    private val context: Context,
    private val account: AccountEntity,
    private val domainFactory: DomainFactory
) {

    suspend fun updateCalendar(
        clientId: String,
        serverId: String,
        etag: String?,
        scheduleTag: String?,
        davFolder: DavFolder,
        iCalRawData: String,
    ): ResponseResultItem? {
        // A missing credential is treated as an impossible state and throws instead of returning
        // null.
        val credential = account.toDavCredential(
            domainFactory
        ) ?: throw NPDebug.shouldNotBeHere()

        val davResourceManager =
            domainFactory.createDavResourceManager(credential)
        val calDavSyncer =
            davResourceManager.createCalDavSyncer(davFolder, syncRangeDays = account.getSyncRangeDays())

        val cmd = JobCalDavUpdateRawData(
            context,
            CommandNotifier.NoNotifier,
            domainFactory,
            clientId,
            serverId,
            etag,
            scheduleTag,
            iCalRawData,
            calDavSyncer
        )

        try {
            // A non-Int result makes the cast throw, which the catch below logs and turns into a
            // null return.
            val status = cmd.run(account) as Int

            // 0 means the job completed successfully
            if (status == 0) {
                return cmd.resultItem
            }
        } catch (e: Exception) {
            LogTimber.wtf(e)
        }

        // Reached for both a nonzero status and any exception, so callers cannot tell the two
        // apart.
        return null
    }
}
