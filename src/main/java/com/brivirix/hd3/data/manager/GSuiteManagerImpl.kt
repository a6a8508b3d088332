/*
 * Uploads files to Drive for an account by running one Gmail upload operation over the whole list
 * and returning the links it collected.
 */
package com.brivirix.hd3.data.manager

import android.content.Context
import com.brivirix.hd3.api.gsuite.ops.GmailUploadFileOperation
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.http.CommandAlarm
import com.brivirix.hd3.domain.manager.GSuiteManager
import com.brivirix.hd3.domain.model.drive.CloudShareLink
import com.brivirix.hd3.domain.model.drive.DriveUploadFile

/** Google's services for an account: Drive uploads run through the Gmail upload operation. */
class GSuiteManagerImpl(private val context: Context, private val factory: DomainFactory) : GSuiteManager {

    /** The links of the files that went up; a file that failed has none. */
    override suspend fun uploadDrive(account: AccountEntity, items: List<DriveUploadFile>): List<CloudShareLink> {
        val operation = GmailUploadFileOperation(context, account, CommandAlarm.noAlarm, factory)
        operation.execute(items)
        // Read after execute has returned, when the operation is done with the list.
        return operation.results
    }
}
