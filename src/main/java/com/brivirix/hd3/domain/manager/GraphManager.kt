/*
 * Declares account-scoped operations: uploading DriveUploadFile items to OneDrive with optional
 * share options, listing aliases, checking Graph API availability and access tokens, and creating,
 * updating or deleting online meetings. Every function takes an AccountEntity, and none is a
 * suspend function.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.model.OnlineMeetingArg
import com.brivirix.hd3.domain.model.OnlineMeetingResult
import com.brivirix.hd3.domain.model.cloudstorage.AttachmentLinkShareOptions
import com.brivirix.hd3.domain.model.drive.CloudShareLink
import com.brivirix.hd3.domain.model.drive.DriveUploadFile

interface GraphManager {
    fun uploadOneDrive(
        account: AccountEntity,
        items: List<DriveUploadFile>,
        shareOptions: AttachmentLinkShareOptions?
    ): List<CloudShareLink>

    fun aliasList(account: AccountEntity): List<String>

    fun checkGraphApi(account: AccountEntity): Boolean

    fun checkAccessToken(account: AccountEntity, hostAuth: HostAuthEntity): Boolean

    fun deleteOnlineMeeting(account: AccountEntity, meetingId: String): Boolean

    /**
     * Update and create return a nullable OnlineMeetingResult, while delete reports only a
     * Boolean.
     */
    fun updateOnlineMeeting(account: AccountEntity,
        request: OnlineMeetingArg): OnlineMeetingResult?

    fun createOnlineMeeting(account: AccountEntity,
        request: OnlineMeetingArg): OnlineMeetingResult?
}
