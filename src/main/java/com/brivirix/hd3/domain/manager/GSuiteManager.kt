/*
 * Declares one suspending upload of drive files for an account, returning a list of CloudShareLink
 * values for the items.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.drive.CloudShareLink
import com.brivirix.hd3.domain.model.drive.DriveUploadFile

interface GSuiteManager {

    suspend fun uploadDrive(account: AccountEntity, items: List<DriveUploadFile>): List<CloudShareLink>
}
