/*
 * Declares how online calendar search results are stored for an account. addEvent takes an event
 * with optional attendee, attachment and exception lists under a search folder row id and server
 * id. The createEmpty methods supply blank element values and may return null.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.AccountEntity

import java.util.ArrayList

interface OnlineSearchCalendarRepository {
    fun addEvent(
        account: AccountEntity,
        searchFolderRowId: Long,
        serverId: String,
        event: EventElementValue?,
        attendeeList: ArrayList<AttendeeElementValue>?,
        attachmentValues: ArrayList<AttachmentElementValue>?,
        exceptionList: ArrayList<ExceptionElementValue>?
    )

    fun save()

    /**
     * account defaults to null but comes before syncIds, so a caller can skip it only by naming
     * syncIds.
     */
    fun ready(account: AccountEntity? = null, syncIds: List<String>)

    fun createCalendarFolder(accountId: Long, createdMailBoxId: Long)

    fun createEmptyEvent(): EventElementValue?

    fun createEmptyAttendee(): AttendeeElementValue?

    fun createEmptyRecurrence(): RecurrenceElementValue?

    fun createEmptyAttachment(): AttachmentElementValue?

    fun createEmptyException(): ExceptionElementValue?

    fun getCalendarId(accountId: Long): Long

    fun getVisibleFolderIds(accountId: Long, mailBoxId: Long): List<String>
}
