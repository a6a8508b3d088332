/*
 * Declares CalendarRepository, the contract for reading and changing calendar data: events,
 * calendars, attendees, attachments, colors, extended properties and meeting info, mostly keyed by
 * Long ids. It also builds MessageEntity and CalendarEntity values. Nullable returns such as
 * String?, Long? or EventWithSub? signal a missing result, while non-null Long returns must
 * express any "not found" case as a Long value. Overloads let callers choose an input shape, as
 * with safeBatchExecute and createMessageForEventId. runInTransaction is generic, so a caller
 * wraps a block and gets that block's own result of type T back.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.AttachmentEntity
import com.brivirix.hd3.domain.entity.AttendeeEntity
import com.brivirix.hd3.domain.entity.CalendarEntity
import com.brivirix.hd3.domain.entity.EventColorEntity
import com.brivirix.hd3.domain.entity.EventEntity
import com.brivirix.hd3.domain.entity.ExtendedPropertiesEntity
import com.brivirix.hd3.domain.entity.ICalAttendeeEntity
import com.brivirix.hd3.domain.entity.ICalEventEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.model.BodyType
import com.brivirix.hd3.domain.model.CalDAVLocalEvent
import com.brivirix.hd3.domain.model.CalendarWipeOption
import com.brivirix.hd3.domain.model.EWSFolderItem
import com.brivirix.hd3.domain.model.LocalEvent
import com.brivirix.hd3.domain.model.MeetingResponseInfo
import com.brivirix.hd3.domain.model.NxFolderPermission
import com.brivirix.hd3.domain.model.OnlineMeetingResult
import com.brivirix.hd3.domain.model.OriginalMessageInfo
import com.brivirix.hd3.domain.model.PrimaryEventId
import com.brivirix.hd3.domain.model.event.BatchEventOperation
import com.brivirix.hd3.domain.model.event.CalendarOperations
import com.brivirix.hd3.domain.model.event.EventInfo
import com.brivirix.hd3.domain.model.event.EventWithSub
import com.brivirix.hd3.domain.model.event.ExtendEventData

import kotlin.Pair

interface CalendarRepository {
    /**
     * The result is a non-null List, so an implementation with nothing to report must return an
     * empty list rather than null.
     */
    fun getAttachmentFileReferences(eventId: Long): List<String>
    /**
     * Callers must handle null here, unlike getEventIdByServerId, which maps a server id the other
     * way and returns a plain Long.
     */
    fun getEventServerId(eventId: Long): String?
    fun getOriginalCalendarInfo(
        account: AccountEntity,
        eventId: Long,
        meetingInstanceIdStr: String?,
        isEWS: Boolean
    ): OriginalMessageInfo?

    fun getShareEmailAddress(m: MailboxEntity): String?
    fun updateServerAndDeleteLocalAttachments(
        attachmentList: List<AttachmentEntity>,
        accountId: Long,
        eventId: Long,
        requiredAccountName: String,
        accountType: String
    )

    /**
     * Only the map's values, of type EWSFolderItem, can appear in the result, so the String keys
     * are lost; sharedCalendarList carries Long ids, not folder items.
     */
    fun filterSharedFolderItem(
        folderItemHashMap: Map<String, EWSFolderItem>,
        sharedCalendarList: List<Long>
    ): List<EWSFolderItem>

    /**
     * Returns null when no MeetingResponseInfo is available for the given event id.
     */
    fun getMeetingResponseInfo(eventId: Long): MeetingResponseInfo?

    // Factory methods
    fun createEmptyICalEvent(): ICalEventEntity
    fun createEmptyICalAttendee(): ICalAttendeeEntity
    fun createEmptyEvent(): EventEntity
    fun createEmptyAttendee(): AttendeeEntity

    /**
     * The Int access level read here is the same kind of value that updateCalendarPermission takes
     * as accessLevel.
     */
    fun getCalendarAccessLevel(mailbox: MailboxEntity): Int
    fun requestRemoveMeetingResponseInfo(emailAddress: String?, accountType: String, eventId: Long)
    /**
     * The result is a nullable Array, so a caller may need to tell null apart from an empty array;
     * clientId is nullable while eventId is required.
     */
    fun createMeetingForwardMail(account: AccountEntity, msg: MessageEntity, clientId: String?, eventId: Long, isInviteMeeting: Boolean): Array<AttachmentEntity>?
    fun addOtherCalendars(account: AccountEntity)
    fun restoreAll(emailAddress: String, accountType: String, option: CalendarWipeOption)
    /**
     * Returns a plain Long, so any "no such calendar" outcome must be encoded as a Long value
     * rather than null.
     */
    fun getSystemCalendarId(email: String, accountType: String, serverId: String): Long

    /**
     * Both the Pair and each of its String components are nullable, so a caller checks the pair
     * first and then first and second separately.
     */
    fun findUidAndInstanceId(itemId: Long, onlySynced: Boolean): Pair<String?, String?>?
    fun findLocalEvents(mailboxId: Long): List<LocalEvent>
    fun updateCalendarPermission(account: AccountEntity, mailbox: MailboxEntity, accessLevel: Int)
    /**
     * serverId is nullable on input, but the Long result is not.
     */
    fun getEventIdByServerId(mailboxId: Long, serverId: String?): Long
    fun insertOrUpdateEventColors(account: AccountEntity, colors: List<EventColorEntity>)
    fun createEmptyEventColor(): EventColorEntity
    fun findEventIdByClientId(clientId: String?): Long
    /**
     * Colors are read back as a Map keyed by Int, while insertOrUpdateEventColors takes them as a
     * List.
     */
    fun getEventColors(account: AccountEntity): Map<Int, EventColorEntity>
    fun hasColors(account: AccountEntity): Boolean
    /**
     * Maps a calendar id to an account key as a non-null Long.
     */
    fun findAccountKey(calendarId: Long) : Long
    /**
     * A nullable OnlineMeetingResult; null must be handled.
     */
    fun findOnlineMeetingResult(eventId: Long): OnlineMeetingResult?
    fun findEventIdByPrimaryEventId(accountKey: Long, primaryEventId: PrimaryEventId): Long?
    fun findEvent(mailbox: MailboxEntity, serverId: String): LocalEvent?
    fun getCalDAVLocalEventByEventId(eventId: Long): CalDAVLocalEvent?
    fun findCalDAVEvent(eventId: Long): LocalEvent?
    fun updateEventTime(eventId: Long, newStartProposeTime: Long, newEndProposeTime: Long): Int
    /**
     * Takes no filter, unlike getCalendarId, which needs an email address, type and mailbox.
     */
    fun getCalendarFolders(): List<CalendarEntity>
    fun getCalendarId(emailAddress: String, amType: String, mailbox: MailboxEntity): Long
    fun cleanUpAndHasMoreSync(calendarId: Long): Boolean
    /**
     * getEventInfo and getClientIdCursor both return EventInfo?, looked up by serverId or by
     * clientId within one calendar.
     */
    fun getEventInfo(calendarId: Long, serverId: String, mailbox: MailboxEntity): EventInfo?
    fun getClientIdCursor(calendarId: Long, clientId: String): EventInfo?
    fun isExistEvent(calendarId: Long, serverId: String): Boolean
    /**
     * A nullable Int, so an absent attendee is distinct from every status value.
     */
    fun getAttendeeStatusAndEmail(eventId: Long, attendeeEmail: String): Int?
    fun getAttendeeStatusToBusyStatus(eventId: Long, availability: Int, attendeeEmail: String): Int?
    fun updateCid(eventId: Long, clientId: String)
    /**
     * Returns a List even for a single server id.
     */
    fun getOriginalEventAndCalendar(calendarId: Long, serverId: String): List<EventWithSub>
    fun updateSyncId(exEventId: Long, exSyncId: String)
    fun updateExtendedProperties(value: String, extendedPropertiesId: Long)
    fun insertExtendedProperties(name: String, value: String, eventId: Long)
    fun deleteEventByCalendarId(mailbox: MailboxEntity, calendarId: Long)
    fun deleteEventById(eventId: Long)
    fun updateEventStatus(status: Int, eventId: Long)
    fun updateEventDirty(calendarId: Long, dirty: Int)
    fun getEventDirtyExceptionInCalendar(calendarId: Long): List<EventEntity>
    fun updateEventSyncMark(originalSyncId: String, calendarId: Long, syncMark: Int): Boolean
    fun getDirtyOrMarkedRecurrenceExceptionInCalendar(calendarId: Long): List<EventWithSub>
    /**
     * originalSyncId may be null, and the returned uid may be null too.
     */
    fun getUidOriginalEvent(calendarId: Long, originalSyncId: String?): String?
    fun getDirtyOrMarkedTopLevelInCalendarNewEvent(calendarId: Long): List<EventWithSub>
    /**
     * The single-event counterpart of the list-returning getDirtyOrMarked lookups around it.
     */
    fun getEventWithSub(eventId: Long): EventWithSub?
    fun getDirtyOrMarkedTopLevelInCalendarChangeEvent(calendarId: Long): List<EventWithSub>
    fun getDirtyOrMarkedTopLevelInCalendarDeleteEvent(calendarId: Long): List<EventWithSub>
    fun extractSnippetText(body: String, bodyType: BodyType): String
    fun getDuration(duration: String): Long
    /**
     * Two overloads accept either one CalendarOperations or a List of BatchEventOperation.
     * safeBatchSearchItemsExecute accepts only the CalendarOperations form.
     */
    fun safeBatchExecute(operations: CalendarOperations)
    fun safeBatchExecute(operations: List<BatchEventOperation>)
    fun safeBatchSearchItemsExecute(operations: CalendarOperations)
    /**
     * Most text arguments are nullable, while accountKey, color, isDefaultCalendar, syncInterval,
     * protocolType, extraflags and shareFlags are required primitives. The non-null CalendarEntity
     * result is produced from these arguments.
     */
    fun prepareCalendarFolderCreation(
        displayName: String?,
        serverId: String?,
        initialName: String?,
        emailAddress: String?,
        accountType: String?,
        accountKey: Long,
        color: Long,
        isDefaultCalendar: Boolean,
        syncInterval: Int,
        permission: NxFolderPermission?,
        protocolVersion: String?,
        protocolType: Int,
        extraflags: Int,
        shareFlags: Int
    ): CalendarEntity

    fun getCapabilities(acct: AccountEntity, supportTeams: Boolean): Long
    /**
     * The shared-folder variant swaps serverId and accountKey for folderId, owner, sharer and
     * sharedUserName strings, and adds an isPublicCalendar flag.
     */
    fun prepareEWSSharedCalendarFolderCreation(
        displayName: String?,
        folderId: String?,
        sharedUserName: String?,
        emailAddress: String?,
        accountType: String?,
        color: Long,
        syncInterval: Int,
        protocolVersion: String?,
        permission: NxFolderPermission?,
        isPublicCalendar: Boolean,
        ownerEmailAddress: String?,
        sharerEmailAddress: String?
    ): CalendarEntity

    /**
     * The shortest folder builder: no permission, protocol or sync interval, only a single
     * extraFlag.
     */
    fun prepareOtherCalendarFolderCreation(
        displayName: String?,
        folderId: String?,
        emailAddress: String?,
        accountType: String?,
        color: Long,
        extraFlag: Int
    ): CalendarEntity

    fun clearDirtyAndMarkFlags(uploadedIdList: List<Long>, accountId: Long)
    fun deleteEvents(deletedIdList: List<Long>, account: AccountEntity)
    fun getAttendeesByEventIdAndRelationShip(eventId: Long, relationShip: Int): List<AttendeeEntity>
    /**
     * Takes the nested BatchEventOperation.DeleteFile type, the same model family that
     * safeBatchExecute accepts.
     */
    fun deleteBatchFileReferences(fileReferenceList: List<BatchEventOperation.DeleteFile>)
    fun wipeAll(accountId: Long, emailAddress: String, accountType: String, wipeOption: CalendarWipeOption)
    fun updateSyncIdAndFlagsAndReconcileDirty(
        eventId: Long,
        syncFlags: Int,
        reconcileDirty: Long,
        syncId: String
    )
    fun deleteEventByOriginalId(originalId: Long)
    fun getEventById(eventId: Long): EventEntity?
    fun updateSyncFlagAndCalendarIdByEventId(eventId: Long, calendarId: Long, syncFlags: Int)
    fun updateSyncFlagAndCalendarIdByOriginalId(originalId: Long, calendarId: Long, syncFlags: Int)
    /**
     * This builder requires a non-null uid, while both createMessageForEventId overloads take uid
     * as String?.
     */
    fun createMessageForEntity(
        entity: EventWithSub,
        messageFlag: Int,
        isInviteMeeting: Boolean,
        uid: String,
        account: AccountEntity
    ): MessageEntity?

    fun createMessageForEventId(
        eventId: Long,
        messageFlag: Int,
        uid: String?,
        account: AccountEntity,
        specifiedAttendee: String?,
        extraText: String?
    ): MessageEntity?

    fun createMessageForEventId(
        eventId: Long,
        messageFlag: Int,
        uid: String?,
        account: AccountEntity
    ): MessageEntity?

    fun getCanPartiallyUpdate(id: Long): Long
    fun getExtendedPropertiesQueries(key: String, value: String): List<ExtendedPropertiesEntity>
    fun updateExtendJsonData(eventId: Long, extendEventData: ExtendEventData)
    /**
     * Generic over T, so the block's return value passes straight back to the caller.
     */
    fun <T> runInTransaction(block: () -> T): T
    fun clearUnlinkedAccountData(existAccountIds: List<Long>)
}
