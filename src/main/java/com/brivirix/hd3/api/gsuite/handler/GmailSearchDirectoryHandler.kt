/*
 * Runs a directory search for the account by building a GmailJobSearchDirectory job and running it
 * synchronously on the calling thread. The account's canSearchDirectory flag gates the whole
 * search. The job's galResult is read only after run reports status 1.
 */
package com.brivirix.hd3.api.gsuite.handler

import android.content.Context

import com.brivirix.hd3.api.base.ops.SearchDirectoryOperation
import com.brivirix.hd3.api.gsuite.job.GmailJobSearchDirectory
import com.brivirix.hd3.api.gsuite.ops.GmailOperation
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.exception.JobCommonException
import com.brivirix.hd3.domain.http.CommandAlarm
import com.brivirix.hd3.domain.model.GalResult

import kotlinx.coroutines.runBlocking

class GmailSearchDirectoryHandler(context: Context?, account: AccountEntity?,
                                  commandAlarm: CommandAlarm?,
                                  domainFactory: DomainFactory?)
    : GmailOperation(context, account, commandAlarm, domainFactory), SearchDirectoryOperation {

    /**
     * Returns null when directory search is disabled, the job status is not 1, or the job throws
     * JobCommonException.
     */
    override fun search(filter: String, offset: Int, limit: Int, photo: Boolean): GalResult? {
        // Checked before any job is built, so a disabled account never starts a job.
        if (!mAccount.canSearchDirectory()) {
            return null
        }
        // A new job is built for each call from the filter, offset, limit and photo arguments.
        val job = GmailJobSearchDirectory(mContext, this,
                mDomainFactory, filter, offset, limit, photo)

        return try {
            // Blocks the calling thread; exceptions other than JobCommonException reach the
            // caller.
            val status = runBlocking { job.run(mAccount) }
            if (status == 1) {
                job.galResult
            } else null
        } catch (e: JobCommonException) {
            // The trace is printed and the exception is swallowed, so callers get the same null as
            // for a disabled search.
            e.printStackTrace()
            null
        }
    }
}
