/*
 * Uploads each file of a batch through its own GmailJobUploadFile worker, handing it this
 * operation and the account, and collects any share links into results. One file failing does not
 * stop the rest.
 */
package com.brivirix.hd3.api.gsuite.ops

import android.content.Context

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.gsuite.job.GmailJobUploadFile
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.http.CommandAlarm
import com.brivirix.hd3.domain.model.drive.CloudShareLink
import com.brivirix.hd3.domain.model.drive.DriveUploadFile

class GmailUploadFileOperation(val context: Context, account: AccountEntity,
        commandAlarm: CommandAlarm, factory: DomainFactory) : GmailOperation(
        context, account, commandAlarm, factory) {

    /**
     * Accumulates across execute calls; nothing here clears it.
     */
    val results = mutableListOf<CloudShareLink>()

    suspend fun execute(items: List<DriveUploadFile>) : Boolean {
        var hasError = false

        for (file in items) {
            try {
                val worker = GmailJobUploadFile(context, file, this, mDomainFactory)
                val status = worker.run(mAccount)
                if (status != 0) {
                    hasError = true
                }

                worker.shareLink?.let {
                    results.add(it)
                }
            } catch (e: Exception) {
                hasError = true
                LogTimber.wtf(e)
            }
        }

        // True only if every file returned 0 without throwing; an empty list gives true.
        return !hasError
    }
}
