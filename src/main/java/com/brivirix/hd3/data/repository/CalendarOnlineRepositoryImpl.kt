/*
 * Serves the CalendarRepository contract from the app's own database. Reads go through the query
 * sets held by the database, mostly the search variants for events, attendees, reminders and
 * extended properties, while most writes go to calendarProviderHelper. It assembles values such as
 * OriginalMessageInfo, MeetingResponseInfo, LocalEvent and EventWithSub bundles, which gather an
 * event's attendees, reminders and properties in three batched queries. BatchEventOperation lists
 * are applied one entry at a time by safeBatchExecute or safeBatchSearchItemsExecute, and each
 * CalendarOperations entry point wraps its list in factory.executeTranslationSync. The searchStore
 * flag switches a few writes between direct eventsQueries updates and the helper, calendar folder
 * rows are prepared as CalendarProxy values, and invite mails are built by InviteEmailManager.
 */
package com.brivirix.hd3.data.repository

import android.content.ContentValues
import android.text.TextUtils
import com.android.eascalendarcommon.Duration
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.data.database.RendaVanDatabase
import com.brivirix.hd3.data.extension.toLong
import com.brivirix.hd3.data.ical.InviteEmailManager
import com.brivirix.hd3.data.model.AttendeeProxy
import com.brivirix.hd3.data.model.CalendarProxy
import com.brivirix.hd3.data.model.EventProxy
import com.brivirix.hd3.data.model.ICalAttendee
import com.brivirix.hd3.data.model.ICalEvent
import com.brivirix.hd3.data.model.ItemColor
import com.brivirix.hd3.data.model.mapper.ColorProxy
import com.brivirix.hd3.data.model.mapper.toEntity
import com.brivirix.hd3.data.utils.Utility
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.AttachmentEntity
import com.brivirix.hd3.domain.entity.AttendeeEntity
import com.brivirix.hd3.domain.entity.CalendarEntity
import com.brivirix.hd3.domain.entity.ColorEntity
import com.brivirix.hd3.domain.entity.ColorType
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
import com.brivirix.hd3.domain.model.EASVersion
import com.brivirix.hd3.domain.model.EWSFolderItem
import com.brivirix.hd3.domain.model.LocalEvent
import com.brivirix.hd3.domain.model.MeetingResponseInfo
import com.brivirix.hd3.domain.model.NxFolderPermission
import com.brivirix.hd3.domain.model.OnlineMeetingResult
import com.brivirix.hd3.domain.model.OnlineMeetingType
import com.brivirix.hd3.domain.model.OriginalMessageInfo
import com.brivirix.hd3.domain.model.PrimaryEventId
import com.brivirix.hd3.domain.model.event.BatchEventOperation
import com.brivirix.hd3.domain.model.event.CalendarOperations
import com.brivirix.hd3.domain.model.event.ConferenceItem
import com.brivirix.hd3.domain.model.event.EntryPointType
import com.brivirix.hd3.domain.model.event.EventInfo
import com.brivirix.hd3.domain.model.event.EventWithSub
import com.brivirix.hd3.domain.model.event.ExtendEventData
import com.brivirix.hd3.domain.platform.ColorTable
import com.brivirix.hd3.domain.repository.AccountRepository
import com.brivirix.hd3.domain.repository.CalendarProviderHelper
import com.brivirix.hd3.domain.repository.CalendarRepository
import com.brivirix.hd3.domain.status.calendar.CalendarAccessLevel
import com.brivirix.hd3.domain.utils.DateTimeUtils
import com.brivirix.hd3.engine.utils.CalendarUtils
import com.brivirix.nfm.Time
import java.util.TimeZone

/**
 * The database supplies the query sets read below, and calendarProviderHelper performs nearly
 * every insert, update and delete. accountRepository resolves accounts by id for DeleteEvent and
 * by name for createCalendar. factory provides the mailbox, message and attachment repositories
 * and the executeTranslationSync wrapper.
 */
class CalendarOnlineRepositoryImpl(
    private val database: RendaVanDatabase,
    private val calendarProviderHelper: CalendarProviderHelper,
    private val accountRepository: AccountRepository,
    private val factory: DomainFactory,
    // Where the answers of the server to the events sent up are written: the search tables for the
    // online store itself; CalendarRepositoryImpl hands its writes to this class for the synced ones.
    private val searchStore: Boolean = false
) : CalendarRepository {

    /**
     * Each of these is a getter rather than a stored value, so every use reads the property from
     * database again. The reminders, events, attendees and extended-properties getters point at
     * the search query sets. findEventIdByClientId, getCanPartiallyUpdate,
     * getExtendedPropertiesQueries and updateExtendJsonData instead reach database.eventsQueries
     * or database.extendedPropertiesQueries directly, which are different query sets from the
     * getters here.
     */
    private val calendarsQueries get() = database.calendarsQueries
    private val remindersQueries get() = database.remindersSearchQueries
    private val eventsQueries get() = database.eventsSearchQueries
    private val attendeesQueries get() = database.attendeesSearchQueries
    private val extendedPropertiesQueries get() = database.extendedPropertiesSearchQueries
    private val colorsQueries get() = database.colorsQueries

    /**
     * Rows are turned into ColorEntity values by colorsByAccountMapper inside the query, so the
     * list comes back already mapped; an account with no color rows gives an empty list.
     */
    fun getColorsByAccount(accountName: String, accountType: String): List<ColorEntity> {
        return colorsQueries.handleColorsByAccount(accountName, accountType, ::colorsByAccountMapper)
            .executeAsList()
    }

    override fun addOtherCalendars(account: AccountEntity) {
    }

    /**
     * Reads every extended-property row of the event named attachmentFileReference. mapNotNull
     * drops rows whose value is null, so an event with two references and one null-valued row
     * yields a list of two.
     */
    override fun getAttachmentFileReferences(eventId: Long): List<String> {
        return extendedPropertiesQueries.getExtendedPropertiesValueByEventIdAndName(
            eventId,
            "attachmentFileReference"
        ).executeAsList().mapNotNull {
            it.value_
        }
    }

    override fun getEventServerId(eventId: Long): String? {
        // executeAsOne expects exactly one row, so an unknown eventId fails here instead of
        // returning null; a null result only means the row exists without a _sync_id.
        val event = eventsQueries.getEventValueById(eventId).executeAsOne()
        return event._sync_id
    }

    /**
     * Gathers what a meeting reply or forward needs about the original item: a server id, the
     * folder id of its calendar, an instance time string for a recurrence occurrence, and the
     * master's customUid. The result is null when the event row is missing, when no server id was
     * found, or when neither the calendar's _sync_id nor the fallback mailbox supplies a folder
     * id.
     */
    override fun getOriginalCalendarInfo(
        account: AccountEntity,
        eventId: Long,
        meetingInstanceIdStr: String?,
        isEWS: Boolean
    ): OriginalMessageInfo? {
        // Starts as the event's own _sync_id and is replaced by the master event's _sync_id when
        // the event is an exception whose master is found.
        var tmpServerId: String?
        var meetingInstanceId = 0L
        var meetingInstanceTime: String? = null
        var serverId: String? = null
        var uid: String? = null
        // Stays -1 when the event row is missing, which makes the check after the event block
        // return null for an unknown eventId.
        var calendarId = -1L
        val event = eventsQueries.getEventById(eventId).executeAsOneOrNull()
        if (event != null) {
            calendarId = event.calendarId
            tmpServerId = event._sync_id
            val originalSyncId = event.originalSyncId
            // A non-empty originalSyncId marks the row as an exception of a recurring series, so
            // the instance time comes from the row itself and the caller's meetingInstanceIdStr is
            // ignored.
            if (!TextUtils.isEmpty(originalSyncId)) {
                val localTimeZone = TimeZone.getDefault()
                val originalAllDay = event.originalAllDay?.toInt()
                event.originalInstanceTime?.let {
                    // Only a positive originalInstanceTime is formatted; zero or negative leaves
                    // meetingInstanceTime null while the master and folder lookups still run.
                    if (it > 0) {
                        meetingInstanceId = it
                        if (isEWS) {
                            // For EWS, an all-day instance is first shifted with
                            // getUtcAllDayCalendarTime in the device time zone; then every
                            // instance is written as RFC 3339 and converted by
                            // convertEmailDateTimeToCalendarDateTime.
                            if (originalAllDay != null && originalAllDay == 1) {
                                meetingInstanceId =
                                    DateTimeUtils.getUtcAllDayCalendarTime(meetingInstanceId, localTimeZone)
                            }
                            val dateTime = DateTimeUtils.millisToDateTime3339(meetingInstanceId)
                            meetingInstanceTime = DateTimeUtils.convertEmailDateTimeToCalendarDateTime(dateTime)
                        } else {
                            val protocolVersion =
                                EASVersion.getProtocolVersionDouble(account.protocolVersion)
                            // The EAS format depends on the protocol version. An all-day instance
                            // at version 16.0 or below uses millisToEasAllDayTime. Otherwise an
                            // all-day time is shifted to local all-day time, and version 14.0 or
                            // above gives RFC 3339 while anything lower gives the
                            // occurrence-header form. So an all-day instance at 14.1 takes the EAS
                            // all-day form, an all-day one at 16.1 takes RFC 3339 after shifting,
                            // and a timed one at 12.1 takes the header form.
                            meetingInstanceTime =
                                if (originalAllDay != null && originalAllDay == 1 && 16.0 >= protocolVersion) {
                                    DateTimeUtils.millisToEasAllDayTime(meetingInstanceId)
                                } else {
                                    if (originalAllDay != null && originalAllDay == 1) {
                                        meetingInstanceId = DateTimeUtils.getLocalAllDayCalendarTime(
                                            meetingInstanceId,
                                            localTimeZone
                                        )
                                    }
                                    if (14.0 <= protocolVersion) {
                                        DateTimeUtils.millisToDateTime3339(meetingInstanceId)
                                    } else {
                                        DateTimeUtils.millisToDateTimeOccurrenceHeader(meetingInstanceId)
                                    }
                                }
                        }
                    }
                }
                // Looks up the master event by the exception's originalSyncId within the same
                // calendar, so a series with the same sync id in another calendar is never picked.
                val item =
                    eventsQueries.getEventByServerIdAndCalendarId(originalSyncId, calendarId ?: -1)
                        .executeAsOneOrNull()
                // When the master is not found, the exception's own _sync_id stays as the server
                // id and uid stays null.
                if (item != null) {
                    tmpServerId = item._sync_id
                    uid = item.customUid
                }
            } else if (meetingInstanceIdStr != null && !TextUtils.isEmpty(meetingInstanceIdStr)) {
                val localTimeZone = TimeZone.getDefault()
                val allDay: Int
                // If the conversion or any formatter throws, the catch only prints the stack
                // trace. meetingInstanceTime is left null, and the method still goes on to look up
                // the folder and build the result.
                try {
                    meetingInstanceId = meetingInstanceIdStr.toLong()
                    allDay = event.allDay.toInt()
                    if (isEWS) {
                        if (allDay == 1) {
                            meetingInstanceId = DateTimeUtils.getUtcAllDayCalendarTime(
                                meetingInstanceId,
                                localTimeZone
                            )
                        }
                        val dateTime = DateTimeUtils.millisToDateTime3339(meetingInstanceId)
                        meetingInstanceTime = DateTimeUtils.convertEmailDateTimeToCalendarDateTime(dateTime)
                    } else {
                        val protocolVersion =
                            EASVersion.getProtocolVersionDouble(account.protocolVersion)
                        meetingInstanceTime =
                            if (allDay == 1 && 16.0 >= protocolVersion) {
                                DateTimeUtils.millisToEasAllDayTime(meetingInstanceId)
                            } else {
                                if (allDay == 1) {
                                    meetingInstanceId =
                                        DateTimeUtils.getLocalAllDayCalendarTime(
                                            meetingInstanceId,
                                            localTimeZone
                                        )
                                }
                                if (14.0 <= protocolVersion) {
                                    DateTimeUtils.millisToDateTime3339(meetingInstanceId)
                                } else {
                                    DateTimeUtils.millisToDateTimeOccurrenceHeader(meetingInstanceId)
                                }
                            }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Without a server id no info is returned, even when the calendar is known.
            if (tmpServerId == null) {
                return null
            }
            serverId = tmpServerId
        }
        if (calendarId == -1L) {
            return null
        }
        var folderId: String? = null
        // The folder id is the calendar's _sync_id. When the calendar row exists but has none, the
        // serverId of the account's mailbox of type 65 is used instead. A missing calendar row
        // leaves folderId null and the method returns null.
        val calendar = calendarsQueries.getCalendarById(calendarId).executeAsOneOrNull()
        if (calendar != null) {
            folderId = calendar._sync_id
            if (folderId == null) {
                val mailbox = factory.mailboxRepository.getMailboxByAccountIdAndType(
                    account.id,
                    65
                )
                if (mailbox != null) {
                    folderId = mailbox.serverId
                }
            }
        }
        // The last constructor argument is always null from this method.
        return if (folderId == null) null else OriginalMessageInfo(
            serverId,
            folderId,
            meetingInstanceTime,
            uid,
            null
        )
    }

    /**
     * Null both when no calendar is linked to the mailbox id and when the linked calendar has no
     * sharer address.
     */
    override fun getShareEmailAddress(m: MailboxEntity): String? {
        return calendarsQueries.getCalendarByMailboxId(m.id).executeAsOneOrNull()?.sharerEmailAddress
    }

    override fun updateServerAndDeleteLocalAttachments(
        attachmentList: List<AttachmentEntity>,
        accountId: Long,
        eventId: Long,
        requiredAccountName: String,
        accountType: String
    ) {
    }

    /**
     * Keeps only the folder items whose key equals the _sync_id of a calendar linked to one of the
     * given mailbox ids. Each kept item is filled in place with that calendar's account name,
     * access level (0 when unset) and sharer name. The objects in the caller's map are the ones
     * changed, and the result follows the order in which the query returns calendars.
     */
    override fun filterSharedFolderItem(
        folderItemHashMap: Map<String, EWSFolderItem>,
        sharedCalendarList: List<Long>
    ): List<EWSFolderItem> {
        val retList = mutableListOf<EWSFolderItem>()
        val calendarItems = calendarsQueries.getCalendarByMailboxIds(sharedCalendarList).executeAsList()
        for (calendar in calendarItems) {
            val syncKey = calendar._sync_id
            if (folderItemHashMap.containsKey(syncKey)) {
                // Guards against a key that maps to null, skipping it instead of failing on a null
                // item.
                val item = folderItemHashMap[syncKey] ?: continue
                item.emailAddress = calendar.accountName
                item.accessLevel = calendar.calendarAccessLevel?.toInt() ?: 0
                item.sharerName = calendar.sharerName
                retList.add(item)
            }
        }

        return retList
    }

    /**
     * Builds the arguments for a meeting response. They are the series server id (the master's
     * originalSyncId for an exception, otherwise the event's own _sync_id), the instance time, the
     * user's response derived from the stored attendee status and the deleted flag, and the
     * optional proposal and message values kept as extended properties. Returns null when no
     * server id is found.
     */
    override fun getMeetingResponseInfo(eventId: Long): MeetingResponseInfo? {
        LogTimber.tag("Calendar").v("getMeetingResponseInfo(%d)", eventId)
        var serverId: String? = null
        // Kept as the instance time when the event has no originalInstanceTime, and then converted
        // like any other value.
        var instanceTime: Long = -62135769600000L
        var isDeleted = false
        val event = eventsQueries.getEventById(eventId).executeAsOneOrNull()
        if (event != null) {
            serverId = event.originalSyncId
            if (TextUtils.isEmpty(serverId)) {
                serverId = event._sync_id
            }
            event.originalInstanceTime?.let {
                instanceTime = it
            }
            // Only a stored 1 counts as deleted. It is passed with the stored status to
            // CalendarUtils.convertToEasUserResponse, so deletion takes part in the response
            // calculation.
            isDeleted = event.deleted.toInt() == 1
        }

        var proposedStartTime: String? = null
        var proposedEndTime: String? = null
        var userStatus: String? = null
        var doNotSendMail: String? = null
        var description: String? = null

        // Each known property name fills its variable. A repeated name keeps the value of the last
        // row read, and unknown names are ignored.
        val items = extendedPropertiesQueries.getExtendedPropertiesValueByEventId(eventId).executeAsList()
        for (item in items) {
            val name = item.name
            when (name) {
                "proposed_start_time" -> proposedStartTime = item.value_
                "do_not_send_mail" -> doNotSendMail = item.value_
                "proposed_end_time" -> proposedEndTime = item.value_
                "userAttendeeStatus" -> userStatus = item.value_
                "response_description" -> description = item.value_
            }
        }

        var ret: MeetingResponseInfo? = null
        if (!TextUtils.isEmpty(serverId)) {
            // The conversions run only after the server id check, so the raw property strings are
            // never formatted for an event that yields no result.
            val instanceId = DateTimeUtils.convertToEasDateTime3339(instanceTime)
            val response = CalendarUtils.convertToEasUserResponse(userStatus, isDeleted)
            // A missing do_not_send_mail value reaches convertToBoolean as null, with false as the
            // fallback argument.
            val doNotSendResponse = CalendarUtils.convertToBoolean(doNotSendMail, false)
            proposedStartTime = DateTimeUtils.convertToEasDateTime(proposedStartTime)
            proposedEndTime = DateTimeUtils.convertToEasDateTime(proposedEndTime)
            ret = MeetingResponseInfo(
                eventId,
                serverId,
                instanceId,
                response,
                doNotSendResponse,
                description,
                proposedStartTime,
                proposedEndTime
            )
            LogTimber.tag("Calendar").v("Meeting Response args: %s", ret.toString())
        }

        return ret
    }

    /**
     * These factories hand out new data-layer model objects (ICalEvent, ICalAttendee, EventProxy,
     * AttendeeProxy) typed as domain entities. safeBatchExecute later casts events back to
     * EventProxy, so events given to it should come from createEmptyEvent.
     */
    override fun createEmptyICalEvent(): ICalEventEntity {
        return ICalEvent()
    }

    override fun createEmptyICalAttendee(): ICalAttendeeEntity {
        return ICalAttendee()
    }

    override fun createEmptyEvent(): EventEntity {
        return EventProxy()
    }

    override fun createEmptyAttendee(): AttendeeEntity {
        return AttendeeProxy()
    }

    override fun getCalendarAccessLevel(mailbox: MailboxEntity): Int {
        return -1
    }

    /**
     * Removes the four response-related properties that getMeetingResponseInfo reads, but leaves
     * userAttendeeStatus. A later getMeetingResponseInfo therefore still reports the stored
     * status, while proposed times and description become null and do_not_send_mail falls back to
     * false. Nothing is deleted for an empty address or a non-positive event id.
     */
    override fun requestRemoveMeetingResponseInfo(
        emailAddress: String?,
        accountType: String,
        eventId: Long
    ) {
        LogTimber.tag("Calendar").v("requestRemoveMeetingResponseInfo(%s, %d)", emailAddress, eventId)
        if (!TextUtils.isEmpty(emailAddress) && eventId > 0) {
            calendarProviderHelper.deleteExtendedPropertiesByEventIdAndKey(
                eventId,
                "do_not_send_mail",
                true
            )
            calendarProviderHelper.deleteExtendedPropertiesByEventIdAndKey(
                eventId,
                "response_description",
                true
            )
            calendarProviderHelper.deleteExtendedPropertiesByEventIdAndKey(
                eventId,
                "proposed_start_time",
                true
            )
            calendarProviderHelper.deleteExtendedPropertiesByEventIdAndKey(
                eventId,
                "proposed_end_time",
                true
            )
        }
    }

    override fun createMeetingForwardMail(
        account: AccountEntity,
        msg: MessageEntity,
        clientId: String?,
        eventId: Long,
        isInviteMeeting: Boolean
    ): Array<AttachmentEntity>? {
        TODO("Not yet implemented")
    }

    override fun restoreAll(emailAddress: String, accountType: String, option: CalendarWipeOption) {
        TODO("Not yet implemented")
    }

    override fun getSystemCalendarId(
        email: String,
        accountType: String,
        serverId: String
    ): Long {
        return -1
    }

    /**
     * Returns the uid (sync_data2) stored for the given event.
     */
    private fun findUid(itemId: Long): String? {
        // executeAsOne expects the row to exist, so an originalId pointing at a removed master
        // fails here.
        val event = eventsQueries.getEventValueById(itemId).executeAsOne()
        val uidCursor = event.sync_data2
        return uidCursor
    }

    /**
     * Resolves the uid of an event and, for an exception, the EAS-formatted time of the occurrence
     * it replaces. The uid is the event's sync_data2, or the master's when that is empty and
     * originalId is set; no uid gives null. With onlySynced, an event with neither its own sync id
     * nor an originalSyncId also gives null.
     */
    override fun findUidAndInstanceId(itemId: Long, onlySynced: Boolean): Pair<String, String?>? {
        val event = eventsQueries.getEventValueById(itemId).executeAsOne()
        // sync_data2 is the column the searchStore branch of updateCid writes the client id into,
        // so in that case that id comes back as the uid here.
        var uid = event.sync_data2
        val originalId = event.originalId
        // A null originalInstanceTime becomes 0. That later means the event is treated as not
        // replacing an occurrence, and the pair carries no time.
        val originalInstanceId = event.originalInstanceTime ?: 0
        // Only a stored 1 counts as all-day; null or any other value uses the timed EAS format.
        val originalAllDay = event.originalAllDay == 1L
        val originalSyncId = event.originalSyncId
        val syncId = event._sync_id

        if (uid.isNullOrEmpty()) {
            if (originalId != null) {
                uid = findUid(originalId)
            }
        }

        // Only null is rejected here: an empty sync_data2 on an event without originalId passes
        // through as an empty uid.
        if (uid == null) {
            return null
        }

        if (onlySynced) {
            if (syncId.isNullOrBlank() && originalSyncId.isNullOrBlank()) {
                return null
            }
        }

        if (originalInstanceId == 0L) {
            return Pair(uid, null)
        } else {
            // An exception of an all-day series gets its occurrence formatted by
            // millisToEasAllDayTime and a timed one by millisToEasDateTime, always from
            // originalInstanceTime.
            val time =
                if (originalAllDay) {
                    DateTimeUtils.millisToEasAllDayTime(originalInstanceId)
                } else {
                    DateTimeUtils.millisToEasDateTime(originalInstanceId)
                }
            return Pair(uid, time)
        }
    }

    /**
     * Lists the events that the findLocalEvents query selects for the mailbox. Each is reduced to
     * id, server id, etag and the scheduleTag parsed from extendJsonData, and the tag is null
     * whenever ExtendEventData.create yields nothing for that JSON.
     */
    override fun findLocalEvents(mailboxId: Long): List<LocalEvent> {
        val list = eventsQueries.findLocalEvents(mailboxId).executeAsList()
        return list.map {
            val extendEventData = ExtendEventData.create(it.extendJsonData)
            LocalEvent(
                it._id,
                it._sync_id,
                it.etag,
                extendEventData?.scheduleTag
            )
        }
    }

    override fun updateCalendarPermission(account: AccountEntity, mailbox: MailboxEntity, accessLevel: Int) {
        // Any call throws.
        throw NPDebug.shouldNotBeHere()
    }

    override fun getEventIdByServerId(mailboxId: Long, serverId: String?): Long {
        // -1 means no event with that server id exists in the mailbox; executeAsOneOrNull expects
        // at most one match.
        return eventsQueries.getEventIdByServerId(serverId, mailboxId).executeAsOneOrNull() ?: -1
    }

    override fun insertOrUpdateEventColors(account: AccountEntity, colors: List<EventColorEntity>) {
        // Clears the account's color rows before inserting, so the given list replaces what was
        // stored for it instead of merging with it; a color left out of the list is lost.
        colorsQueries.deleteBy("accountName" to (account.emailAddress ?: ""), "accountType" to account.getAccountManagerType())
        for (color in colors) {
            // Each color row gets -1 as its id and the account's address, or an empty string when
            // the account has none, which matches the key the delete above uses. colorKey is
            // stored as text and parsed back with toInt in getEventColors.
            val entity = ColorProxy(
                -1L,
                account.emailAddress ?: "",
                account.getAccountManagerType(),
                null,
                color.colorType.toLong(),
                color.colorKey.toString(),
                color.color.toLong()
            ).toEntity()
            colorsQueries.insertColor(entity)
        }
    }

    override fun createEmptyEventColor(): EventColorEntity {
        return ItemColor()
    }

    /**
     * Queries database.eventsQueries rather than the search query set used by most reads here; a
     * null clientId and no match both give -1.
     */
    override fun findEventIdByClientId(clientId: String?): Long {
        if (clientId == null) {
            return -1L
        }
        val result = database.eventsQueries.findEventIdByClientId(clientId).executeAsOneOrNull()
        return result ?: -1L
    }

    /**
     * Only colors of ColorType.Event for the account are returned, keyed by colorKey. associateBy
     * keeps the last row when two rows share a key, so rows with keys 3, 3 and 5 give a map of two
     * entries.
     */
    override fun getEventColors(account: AccountEntity): Map<Int, EventColorEntity> {
        val colorsQueries = database.colorsQueries
        val result = colorsQueries.getColorByAccountWithColorType(
            account.emailAddress ?: "",
            account.getAccountManagerType(),
            ColorType.Event.type
        ).executeAsList()

        return result.map {
            createEmptyEventColor().also { colorEntity ->
                colorEntity.color = it.color.toInt()
                colorEntity.colorKey = it.colorKey.toInt()
                colorEntity.colorType = it.colorType.toInt()
            }
        }.associateBy { it.colorKey }
    }

    /**
     * Runs the same query as getEventColors and only checks that at least one event-type color row
     * exists. insertOrUpdateEventColors called with an empty list leaves none, so this then gives
     * false.
     */
    override fun hasColors(account: AccountEntity): Boolean {
        val colorsQueries = database.colorsQueries
        val result = colorsQueries.getColorByAccountWithColorType(
            account.emailAddress ?: "",
            account.getAccountManagerType(),
            ColorType.Event.type
        ).executeAsList()

        return result.isNotEmpty()
    }

    override fun findAccountKey(calendarId: Long): Long {
        // -1 covers both a missing calendar row and a calendar whose accountKey is null.
        return calendarsQueries.getCalendarById(calendarId).executeAsOneOrNull()?.accountKey ?: -1
    }

    /**
     * Returns an online meeting result only for a video entry point that is not of type Hangout
     * and has both a meeting code and a uri. An unknown event, no video entry point, or any
     * failing check gives null. The id is fixed at -1, the third field is empty, the last is null,
     * and the password passes through as stored.
     */
    override fun findOnlineMeetingResult(eventId: Long): OnlineMeetingResult? {
        val event = eventsQueries.getEventById(eventId).executeAsOneOrNull() ?: return null
        val entryPoints = ConferenceItem.toEntryPoints(event.onlineMeetingExtraData)
        val vieoEntryPoint = ConferenceItem.findEntryPoint(EntryPointType.Video, entryPoints)
            ?: return null

        if (vieoEntryPoint.meetingType == OnlineMeetingType.Hangout
            || TextUtils.isEmpty(vieoEntryPoint.meetingCode)
            || TextUtils.isEmpty(vieoEntryPoint.uri)
        ) {
            return null
        }

        return OnlineMeetingResult(
            -1,
            vieoEntryPoint.meetingCode ?: "",
            vieoEntryPoint.uri ?: "",
            "",
            vieoEntryPoint.password,
            null
        )
    }

    /**
     * Finds the local event for a primary event id by its customUid within the account, with three
     * different sentinels. No event with that uuid gives -1; a found id that is not positive, or
     * an instance id that cannot be parsed, gives null. Without an instance id the master's id is
     * returned; otherwise the result is findOriginalInstanceId's, which is -1 when no row matches.
     */
    override fun findEventIdByPrimaryEventId(
        accountKey: Long,
        primaryEventId: PrimaryEventId
    ): Long? {
        val eventId = eventsQueries.findEventIdByAccountKeyAndCustomUid(
            accountKey,
            primaryEventId.uuid
        ).executeAsOneOrNull()

        if (eventId != null) {
            if (eventId <= 0) return null

            if (primaryEventId.instanceId.isNullOrBlank()) {
                return eventId
            }

            return try {
                // parseDateTimeToMillis may throw on a malformed instance id. The catch logs it
                // with wtf and returns null rather than -1, so a bad id gives null while a missing
                // event gives -1.
                val instanceId = DateTimeUtils.parseDateTimeToMillis(primaryEventId.instanceId)
                findOriginalInstanceId(eventId, instanceId)
            } catch (e: Exception) {
                LogTimber.wtf(e)
                null
            }

        } else {
            return -1
        }
    }

    private fun findOriginalInstanceId(eventId: Long, instanceId: Long): Long {
        return eventsQueries.findOriginalInstanceId(eventId, instanceId).executeAsOneOrNull() ?: -1
    }

    /**
     * When several rows share the server id in the mailbox, the first one returned wins; the
     * LocalEvent carries the serverId argument rather than a column value.
     */
    override fun findEvent(mailbox: MailboxEntity, serverId: String): LocalEvent? {
        val items =
            eventsQueries.getEventInfoByMailboxIdAndServerId(
                mailbox.id,
                serverId
            ).executeAsList()

        val item = items.firstOrNull() ?: return null
        val id = item._id
        val etag = item.etag
        val extendData = item.extendJsonData
        val extendEventData = ExtendEventData.create(extendData)

        return LocalEvent(id, serverId, etag, extendEventData?.scheduleTag)
    }

    /**
     * Collects the start (0 when unset), all-day flag, time zone (empty when unset), uid, and the
     * replaced occurrence time with its all-day flag (0 and false when unset).
     */
    override fun getCalDAVLocalEventByEventId(eventId: Long): CalDAVLocalEvent? {
        val event = eventsQueries.getEventById(eventId).executeAsOneOrNull() ?: return null
        val dtart = event.dtStart ?: 0
        val allDay = event.allDay
        val timeZone = event.eventTimezone ?: ""
        val uid = event.customUid
        val originalId = event.originalId
        val originalMeetingInstanceId = event.originalInstanceTime
        val originalAllDay = event.originalAllDay ?: 0

        // Uses the event's customUid, else the master's customUid found through originalId. The
        // return inside run leaves the whole method, so an event without both customUid and
        // originalId gives null. A master row without customUid leaves retUid null, yet a
        // CalDAVLocalEvent is still returned.
        val retUid = uid ?: run {
            originalId ?: return null
            eventsQueries.findCustomUidByEventId(originalId).executeAsOneOrNull()?.customUid
        }

        return CalDAVLocalEvent(
            eventId,
            retUid,
            dtart,
            allDay > 0,
            timeZone,
            originalMeetingInstanceId ?: 0,
            originalAllDay > 0
        )
    }

    /**
     * Unlike findEvent, the server id comes from the row's _sync_id and may be null.
     */
    override fun findCalDAVEvent(eventId: Long): LocalEvent? {
        val event = eventsQueries.getEventById(eventId).executeAsOneOrNull() ?: return null
        val id = event._id
        val etag = event.etag
        val serverId = event._sync_id
        val extendData = event.extendJsonData
        val extendEventData = ExtendEventData.create(extendData)

        return LocalEvent(id, serverId, etag, extendEventData?.scheduleTag)
    }

    /**
     * Update the start and end time of an event.
     *
     * @return always 1.
     */
    override fun updateEventTime(eventId: Long, newStartProposeTime: Long, newEndProposeTime: Long): Int {
        calendarProviderHelper.updateEventTimeByEventId(
            newStartProposeTime,
            newEndProposeTime,
            eventId,
            true
        )

        // 성공했다고 판정한다.
        return 1
    }

    /**
     * Every calendar row, mapped by calendarFoldersMapper; the query takes no filter.
     */
    override fun getCalendarFolders(): List<CalendarEntity> {
        val list = calendarsQueries.getCalendars(::calendarFoldersMapper).executeAsList()
        return list
    }

    /**
     * Creating is a side effect. The first call for a mailbox without a calendar inserts one
     * through createCalendar, and later calls find that row. -1 comes back when createCalendar
     * cannot resolve the account.
     */
    override fun getCalendarId(
        emailAddress: String,
        amType: String,
        mailbox: MailboxEntity
    ): Long {
        return calendarsQueries.getCalendarByMailboxId(mailbox.id).executeAsOneOrNull()?._id
            ?: createCalendar(emailAddress, amType, mailbox)
    }

    override fun cleanUpAndHasMoreSync(calendarId: Long): Boolean {
        // The count of rows with sync flag 2 is taken before the cleanup statement runs, so it
        // reflects the rows as they were. A count of 3 gives true and 0 gives false.
        val count = eventsQueries.countSyncFlags(calendarId, 2L)
            .executeAsOne()

        eventsQueries.cleanUpAndHasMoreSync(calendarId, 2L)
        return count > 0
    }

    override fun getEventInfo(calendarId: Long, serverId: String, mailbox: MailboxEntity): EventInfo? {
        // The third argument is 1 for a Gmail folder and 0 otherwise.
        val info = eventsQueries.getEventInfo(
            calendarId,
            serverId,
            if (mailbox.isGmailFolder()) 1L else 0L
        ).executeAsOneOrNull() ?: return null

        return EventInfo(
            info._id,
            info._sync_id,
            info.organizer,
            info.eventTimezone,
            info.reconcileId,
            info.extendJsonData
        )
    }

    /**
     * Looks the event up by client id within the calendar and maps it exactly as getEventInfo
     * does; null when nothing matches.
     */
    override fun getClientIdCursor(calendarId: Long, clientId: String): EventInfo? {
        val result = eventsQueries.getClientId(calendarId, clientId).executeAsOneOrNull()
        return if (result == null) {
            null
        } else {
            EventInfo(
                result._id,
                result._sync_id,
                result.organizer,
                result.eventTimezone,
                result.reconcileId,
                result.extendJsonData
            )
        }
    }

    /**
     * Always passes 0 as the Gmail-folder argument, so it checks existence the way getEventInfo
     * does for a non-Gmail folder.
     */
    override fun isExistEvent(calendarId: Long, serverId: String): Boolean {
        val result = eventsQueries.getEventInfo(calendarId, serverId, 0).executeAsOneOrNull()
        return result != null
    }

    override fun getAttendeeStatusAndEmail(eventId: Long, attendeeEmail: String): Int? {
        // Takes the first matching attendee row. A missing attendee or a null status is passed on
        // as 0 instead of producing null directly.
        val result = attendeesQueries.getAttendeeStatusAndName(eventId, attendeeEmail).executeAsList().firstOrNull()
        return CalendarUtils.responseTypeFromAttendeeStatus((result?.attendeeStatus?.toInt() ?: 0))
    }

    override fun getAttendeeStatusToBusyStatus(eventId: Long, availability: Int, attendeeEmail: String): Int? {
        // Returns null when the attendee has no row, unlike getAttendeeStatusAndEmail.
        // executeAsOneOrNull also expects at most one row, where that method takes the first of
        // several.
        val search = attendeesQueries.getAttendeeStatusAndName(eventId, attendeeEmail).executeAsOneOrNull() ?: return null
        return CalendarUtils.calculateInviteCalBusyStatus(availability, search.attendeeStatus?.toInt() ?: 0)
    }

    override fun updateCid(eventId: Long, clientId: String) {
        // With searchStore the client id goes straight into the event's sync_data2 column;
        // otherwise the helper writes it, passing true as its flag.
        if (searchStore) eventsQueries.updateBy(mapOf("sync_data2" to clientId), "_id" to eventId)
        else calendarProviderHelper.updateCidByEventId(clientId, eventId, true)
    }

    /**
     * Selects the events whose originalSyncId equals the given server id in that calendar, that is
     * the exceptions of that series, and adds their sub-rows.
     */
    override fun getOriginalEventAndCalendar(calendarId: Long, serverId: String): List<EventWithSub> {
        val events =
            eventsQueries.getEventByOriginalSyncIdAndCalendarId(
                serverId,
                calendarId,
                ::originalEventAndCalendarMapper
            ).executeAsList()
        return makeEventWithSub(events)
    }

    /**
     * Bundles events with their extended properties, attendees and reminders, using one query per
     * kind for all ids together and grouping rows by eventId. The output keeps the input order, an
     * event with no rows of a kind gets an empty list, and the fourth list is always empty. For
     * example, events 5 and 9 with attendees only on 5 give 9 an empty attendee list. An empty
     * input returns early without running the three queries.
     */
    private fun makeEventWithSub(events: List<EventEntity>): List<EventWithSub> {
        if (events.isEmpty()) {
            return emptyList()
        }

        val eventIds = events.map { it.id }
        val attendees = attendeesQueries.getAttendeesByEventIds(eventIds, attendeesMapper)
            .executeAsList().groupBy {
                it.eventId
            }

        val extendedProperties1 =
            extendedPropertiesQueries.getExtendedPropertiesValueByEventIds(
                eventIds,
                extendedPropertiesMapper
            ).executeAsList()
                .groupBy { it.eventId }

        val reminders1 = remindersQueries.getRemidnersByEventIds(eventIds, remindersMapper)
            .executeAsList()
            .groupBy { it.eventId }


        return events.map {
            EventWithSub(
                it,
                extendedProperties1[it.id].orEmpty(),
                attendees[it.id].orEmpty(),
                emptyList(),
                reminders1[it.id].orEmpty()
            )
        }
    }

    override fun updateSyncId(exEventId: Long, exSyncId: String) {
        calendarProviderHelper.updateEventSyncIdByEventId(exSyncId, exEventId, true)
    }

    override fun updateExtendedProperties(value: String, extendedPropertiesId: Long) {
        calendarProviderHelper.updateExtendedPropertyValueById(value, extendedPropertiesId)
    }

    override fun insertExtendedProperties(name: String, value: String, eventId: Long) {
        calendarProviderHelper.insertExtendedProperties(eventId, name, value)
    }

    /**
     * Deletes the events of the calendar locally, if the mailbox has a server id.
     */
    override fun deleteEventByCalendarId(mailbox: MailboxEntity, calendarId: Long) {
        // Any exception from the delete is printed and swallowed, so the caller cannot see whether
        // events were removed; a mailbox with an empty server id deletes nothing.
        try {
            if (!TextUtils.isEmpty(mailbox.serverId)) {
                calendarProviderHelper.deleteEventsByCalendarId(calendarId, true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the same helper call and flags as the DeleteById batch operation.
     */
    override fun deleteEventById(eventId: Long) {
        calendarProviderHelper.deleteEventsById(eventId, true, false)
    }

    override fun updateEventStatus(status: Int, eventId: Long) {
        // Only the status column is put into the ContentValues, so that single column is what
        // updateEvents receives.
        val updateContentValue = ContentValues()
        updateContentValue.put("status", status)
        calendarProviderHelper.updateEvents(
            updateContentValue,
            eventId,
            false,
            true,
            false,
            false
        )
    }

    override fun updateEventDirty(calendarId: Long, dirty: Int) {
        calendarProviderHelper.updateEventDirtyByCalendarId(dirty.toLong(), calendarId, true)
    }

    override fun getEventDirtyExceptionInCalendar(calendarId: Long): List<EventEntity> {
        return eventsQueries.getEventDirtyExceptionInCalendar(
            calendarId,
            ::eventDirtyExceptionMapper
        ).executeAsList()
    }

    override fun updateEventSyncMark(originalSyncId: String, calendarId: Long, syncMark: Int): Boolean {
        // Counts the rows matching originalSyncId in the calendar before updateSyncMark writes the
        // mark as text. True therefore means at least one row matched at the time of the update.
        val count = eventsQueries
            .countEventSyncMark(originalSyncId, calendarId)
            .executeAsOne()

        eventsQueries.updateSyncMark(syncMark.toString(), calendarId, originalSyncId)

        return count > 0
    }

    /**
     * Each dirty-or-marked reader selects rows with its own query and mapper and then adds
     * sub-rows through makeEventWithSub, so all four return the same shape.
     */
    override fun getDirtyOrMarkedRecurrenceExceptionInCalendar(calendarId: Long): List<EventWithSub> {
        val events =
            eventsQueries.getDirtyOrMarkedRecurrenceExceptionInCalendar(
                calendarId,
                ::dirtyOrMarkedRecurrenceMapper
            ).executeAsList()
        return makeEventWithSub(events)
    }

    override fun getUidOriginalEvent(calendarId: Long, originalSyncId: String?): String? {
        // A null or empty originalSyncId returns null without querying. Otherwise this gives the
        // customUid of the matching event in the calendar, or null when none matches.
        if (TextUtils.isEmpty(originalSyncId)) {
            return null
        }

        return eventsQueries.getUidOriginalEvent(originalSyncId, calendarId)
            .executeAsOneOrNull()?.customUid
    }

    override fun getDirtyOrMarkedTopLevelInCalendarNewEvent(calendarId: Long): List<EventWithSub> {
        val events =
            eventsQueries.getDirtyOrMarkedTopLevelInCalendarNewEvent(
                calendarId,
                ::dirtyOrMarkedTopLevelNewEventMapper
            ).executeAsList()
        return makeEventWithSub(events)
    }

    override fun getEventWithSub(eventId: Long): EventWithSub? {
        // Reads the event with eventByIdMapper and reuses makeEventWithSub for one id; null when
        // the event is missing.
        val event = getEventById(eventId) ?: return null
        val events = makeEventWithSub(listOf(event))
        return events.firstOrNull()
    }

    override fun getDirtyOrMarkedTopLevelInCalendarChangeEvent(calendarId: Long): List<EventWithSub> {
        val events =
            eventsQueries.getDirtyOrMarkedTopLevelInCalendarChangeEvent(
                calendarId,
                ::dirtyOrMarkedTopLevelChangeEventMapper
            ).executeAsList()
        return makeEventWithSub(events)
    }

    override fun getDirtyOrMarkedTopLevelInCalendarDeleteEvent(calendarId: Long): List<EventWithSub> {
        val events =
            eventsQueries.getDirtyOrMarkedTopLevelInCalendarDeleteEvent(
                calendarId,
                ::dirtyOrMarkedTopLevelDeleteEventMapper
            ).executeAsList()
        return makeEventWithSub(events)
    }

    override fun extractSnippetText(body: String, bodyType: BodyType): String {
        return Utility.extractSnippetText(body, bodyType)
    }

    override fun getDuration(duration: String): Long {
        // Parses the duration string with the Duration class and returns its length in
        // milliseconds.
        return Duration().apply {
            parse(duration)
        }.millis
    }

    override fun clearDirtyAndMarkFlags(uploadedIdList: List<Long>, accountId: Long) {
        // With searchStore the flags are cleared directly by id list and accountId is not passed
        // on; otherwise the helper receives both.
        if (searchStore) eventsQueries.clearDirtyAndMark(uploadedIdList)
        else calendarProviderHelper.clearDirtyAndMarkFlags(uploadedIdList, accountId, true)
    }

    override fun deleteEvents(deletedIdList: List<Long>, account: AccountEntity) {
        // The searchStore path deletes one event at a time with the third flag set to true. The
        // other path hands the whole id list to the helper in one call.
        if (searchStore) deletedIdList.forEach { calendarProviderHelper.deleteEventsById(it, true, true) }
        else calendarProviderHelper.deleteEventsByEventIds(deletedIdList, true)
    }

    override fun getAttendeesByEventIdAndRelationShip(
        eventId: Long,
        relationShip: Int
    ): List<AttendeeEntity> {
        return attendeesQueries.getAttendeesByEventIdAndRelationShip(
            eventId,
            relationShip.toLong(),
            ::attendeesByEventIdAndRelationShipMapper
        ).executeAsList()
    }

    override fun deleteBatchFileReferences(fileReferenceList: List<BatchEventOperation.DeleteFile>) {
        // Issues one delete per reference, matching event id, the attachmentFileReference name and
        // the reference value, so the event's other references stay.
        for (file in fileReferenceList) {
            calendarProviderHelper.deleteExtendedPropertiesByEventIdAndKeyAndValue(
                file.eventId,
                "attachmentFileReference",
                file.fileReference
            )
        }
    }

    override fun wipeAll(
        accountId: Long,
        emailAddress: String,
        accountType: String,
        wipeOption: CalendarWipeOption
    ) {
        // Only accountId is used; every calendar of that account is deleted through the helper
        // regardless of emailAddress, accountType or wipeOption.
        calendarProviderHelper.deleteCalendarsByAccountId(accountId, true)
    }

    override fun safeBatchExecute(operations: CalendarOperations) {
        // Both CalendarOperations entry points run their list inside
        // factory.executeTranslationSync. safeBatchExecute and safeBatchSearchItemsExecute handle
        // different operation kinds, so a list mixing both kinds needs both calls to be applied
        // fully.
        factory.executeTranslationSync {
            safeBatchExecute(operations.events)
        }
    }

    override fun safeBatchSearchItemsExecute(operations: CalendarOperations) {
        factory.executeTranslationSync {
            safeBatchSearchItemsExecute(operations.events)
        }
    }

    /**
     * Applies each operation in list order inside its own try. A throwing operation is printed and
     * skipped while the ones before and after it still apply, and rows already written by a
     * failing operation are not undone by this loop. BatchEventSearch entries are skipped here and
     * handled by safeBatchSearchItemsExecute.
     */
    override fun safeBatchExecute(operations: List<BatchEventOperation>) {
        for (operation in operations) {
            try {
                when (operation) {
                    is BatchEventOperation.CalendarAdd -> {
                        calendarProviderHelper.insertCalendar(operation.calendar, true)
                    }
                    is BatchEventOperation.AddAttendee -> {
                        operation.data.eventId = operation.eventId
                        calendarProviderHelper.insertAttendee(operation.data, true)
                    }
                    is BatchEventOperation.BatchEventSearch -> {
                        // no action for search category
                        continue
                    }
                    is BatchEventOperation.BatchEvent -> {
                        // The event must be an EventProxy, as createEmptyEvent returns. Any other
                        // EventEntity throws ClassCastException, which the loop catch turns into
                        // skipping this whole entry.
                        val mainFields = operation.event as EventProxy
                        // The id returned for the new row becomes the parent of every reminder,
                        // attendee and property written below, so the master must be inserted
                        // first.
                        val eventId = calendarProviderHelper.insertEvent(mainFields, true)
                        // save subClasses
                        for (reminder in operation.reminders) {
                            // The reminder type is stored by its enum ordinal, so reordering the
                            // enum's constants changes what the stored rows mean.
                            calendarProviderHelper.insertReminder(eventId, reminder.minutes, reminder.type.ordinal.toLong(), true)
                        }

                        for (attendee in operation.attendees) {
                            // The attendee objects from the operation are changed in place to
                            // point at the new event id before insertion.
                            attendee.eventId = eventId
                            calendarProviderHelper.insertAttendee(attendee, true)
                        }

                        for (attachment in operation.attachment) {
                        }

                        for (extendedProperty in operation.extendedProperties) {
                            calendarProviderHelper.insertExtendedProperties(
                                if (extendedProperty.eventKey > 0) {
                                    eventId
                                } else {
                                    eventId
                                },
                                extendedProperty.key,
                                extendedProperty.value ?: ""
                            )
                        }

                        // Each exception is inserted as its own event after the master. Its
                        // reminders, attendees and properties attach to the exception's new id,
                        // not the master's.
                        for (exception in operation.exceptions) {
                            val exMainFields = exception.event as EventProxy
                            val exEventId = calendarProviderHelper.insertEvent(exMainFields, true)
                            for (reminder in exception.reminders) {
                                calendarProviderHelper.insertReminder(exEventId, reminder.minutes, reminder.type.ordinal.toLong(), true)
                            }

                            for (attendee in exception.attendees) {
                                attendee.eventId = exEventId
                                calendarProviderHelper.insertAttendee(attendee, true)
                            }

                            for (attachment in exception.attachment) {
                            }

                            for (extendedProperty in exception.extendedProperties) {
                                calendarProviderHelper.insertExtendedProperties(
                                    if (eventId > 0) {
                                        exEventId
                                    } else {
                                        exEventId
                                    },
                                    extendedProperty.key,
                                    extendedProperty.value ?: ""
                                )
                            }
                        }
                    }
                    is BatchEventOperation.DeleteCalendar -> {
                        LogTimber.tag("CalendarProviderHelper").d("DeleteCalendar2 mailboxID : ${operation.mailboxId}")
                        calendarProviderHelper.deleteCalendarByMailboxId(operation.mailboxId, true)
                    }
                    is BatchEventOperation.DeleteAttendeeExceptOrganizer -> {
                        calendarProviderHelper.deleteNonOrganizerAttendees(operation.eventId, true)
                    }
                    is BatchEventOperation.DeleteById -> {
                        calendarProviderHelper.deleteEventsById(operation.eventId, true, false)
                    }
                    is BatchEventOperation.DeleteEvent -> {
                        // Deletes the event itself first. For accounts where isGmailProtocolType
                        // is false, deleteEventsByOriginalSyncIdWithCalendarId is also called with
                        // the same event id and the calendar id, and the account is looked up anew
                        // for every DeleteEvent entry.
                        calendarProviderHelper.deleteEventsById(operation.eventId, true, false)

                        val account = accountRepository.getAccount(operation.accountId)
                        if (!account.isGmailProtocolType()) {
                            calendarProviderHelper.deleteEventsByOriginalSyncIdWithCalendarId(
                                operation.eventId,
                                operation.calendarId,
                                true
                            )
                        }
                    }
                    is BatchEventOperation.DeleteExtendedProperty -> {
                        calendarProviderHelper.deleteExtendedPropertiesByEventIdAndKey(
                            operation.eventId,
                            operation.key,
                            true
                        )
                    }
                    is BatchEventOperation.DeleteFile -> {
                        calendarProviderHelper.deleteExtendedPropertyByEventIdAndNameAndValue(
                            operation.eventId,
                            "attachmentFileReference",
                            operation.fileReference,
                            true
                        )
                    }
                    is BatchEventOperation.ExtendedProperties -> {
                        // An eventKey of -1 throws; the loop catch prints it and skips the entry,
                        // so no property row is written for it.
                        if (operation.eventKey == -1L) {
                            throw NPDebug.shouldNotBeHere("eventKey is -1")
                        }
                        calendarProviderHelper.insertExtendedProperties(
                            operation.eventKey,
                            operation.key,
                            operation.value ?: ""
                        )
                    }
                    is BatchEventOperation.UpdateAccessLevelById -> {
                        calendarProviderHelper.updateAccessLevel(
                            operation.accessLevel.toLong(),
                            operation.eventId,
                            true
                        )
                    }
                    is BatchEventOperation.UpdateAccessLevelByServerId -> {
                        calendarProviderHelper.updateAccessLevelByServerId(
                            operation.accessLevel.toLong(),
                            operation.serverId,
                            operation.accountKey,
                            true
                        )
                    }
                    is BatchEventOperation.UpdateAll -> {
                        // No permission gives 700, editable and deletable with read level 3 gives
                        // 700, read level 1 gives 100, and anything else gives 200. For example,
                        // editable and deletable with read level 2 gives 200.
                        // prepareCalendarFolderCreation applies the same mapping, so both need to
                        // change together.
                        val accessLevel = operation.permission?.let {
                            if (it.isEditable && it.isDeletable && it.readAccessLevel == 3) {
                                700
                            } else if (it.readAccessLevel == 1) {
                                100
                            } else {
                                200
                            }
                        } ?: 700

                        calendarProviderHelper.updateCalendarInfo(
                            operation.serverId, operation.displayName, operation.primary.toLong(), accessLevel.toLong(),
                            operation.color.toLong(), operation.mailboxId, true
                        )
                    }
                    is BatchEventOperation.UpdateAttachment -> {
                    }
                    is BatchEventOperation.UpdateAttachmentWithEntity -> {
                        operation.attachment.eventKey = operation.eventId
                    }
                    is BatchEventOperation.UpdateCategories -> {
                        calendarProviderHelper.updateCategoriesByEventId(operation.categories, operation.eventId, true)
                    }
                    is BatchEventOperation.UpdateDeleteDirty -> {
                        calendarProviderHelper.updateDirtyByEventId(1L, 1L, operation.eventId, true)
                    }
                    is BatchEventOperation.UpdateResponseAdd -> if (searchStore) {
                        eventsQueries.updateBy(mapOf("_sync_id" to operation.serverId, "customUid" to operation.customUid,
                            "reconcileId" to operation.reconcile.toString(), "etag" to operation.etag, "onlineMeetingFlags" to (operation.onlineMeetingFlags?.toLong() ?: 0),
                            "onlineMeetingConfLink" to operation.onlineMeetingLink, "onlineMeetingExtraData" to operation.onlineMeetingJson).filterValues { it != null },
                            "_id" to operation.id)
                    } else {
                        calendarProviderHelper.updateResponseAddByEventId(
                            operation.serverId,
                            operation.customUid,
                            operation.reconcile.toString(),
                            operation.etag,
                            operation.onlineMeetingFlags?.toLong() ?: 0,
                            operation.onlineMeetingLink,
                            operation.onlineMeetingJson,
                            operation.id,
                            true
                        )
                    }
                    is BatchEventOperation.UpdateResponseUpdate -> if (searchStore) {
                        // Same null handling as UpdateResponseAdd. Only non-null server id, extend
                        // data, etag, link and JSON are written in the searchStore path, and
                        // onlineMeetingFlags is always written, with 0 as its default.
                        eventsQueries.updateBy(mapOf("_sync_id" to operation.serverId, "extendJsonData" to operation.extendEventData,
                            "etag" to operation.etag, "onlineMeetingFlags" to (operation.onlineMeetingFlags?.toLong() ?: 0), "onlineMeetingConfLink" to operation.onlineMeetingLink,
                            "onlineMeetingExtraData" to operation.onlineMeetingJson).filterValues { it != null }, "_id" to operation.id)
                    } else {
                        calendarProviderHelper.updateResponseChangeByEventId(
                            operation.serverId,
                            operation.extendEventData,
                            operation.etag,
                            operation.onlineMeetingFlags?.toLong() ?: 0,
                            operation.onlineMeetingLink,
                            operation.onlineMeetingJson,
                            operation.id,
                            true
                        )
                    }
                    is BatchEventOperation.UpdatedExtendedProperty -> {
                        // Handled by inserting a property row with the same helper call as
                        // ExtendedProperties, keyed by eventId; a null value is stored as an empty
                        // string.
                        calendarProviderHelper.insertExtendedProperties(operation.eventId, operation.key, operation.value ?: "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Only AddAttendee, ExtendedProperties and BatchEventSearch are applied; every helper call
     * gets an extra true argument, and everything else falls to the empty else branch. As in
     * safeBatchExecute, each entry has its own try, so one failure skips only that entry.
     */
    fun safeBatchSearchItemsExecute(operations: List<BatchEventOperation>) {
        for (operation in operations) {
            try {
                when (operation) {
                    is BatchEventOperation.AddAttendee -> {
                        operation.data.eventId = operation.eventId
                        calendarProviderHelper.insertAttendee(operation.data, true, true)
                    }
                    is BatchEventOperation.ExtendedProperties -> {
                        if (operation.eventKey == -1L) {
                            throw NPDebug.shouldNotBeHere("eventKey is -1")
                        }
                        calendarProviderHelper.insertExtendedProperties(
                            operation.eventKey,
                            operation.key,
                            operation.value ?: "",
                            true
                        )
                    }
                    is BatchEventOperation.BatchEventSearch -> {
                        // Same order as BatchEvent in safeBatchExecute: master first, then its
                        // sub-rows, then each exception with its own. Here the attachment objects
                        // of the master and of each exception also get their eventKey set to the
                        // new id.
                        val mainFields = operation.event as EventProxy
                        val eventId = calendarProviderHelper.insertEvent(mainFields, true, true)

                        // save subClasses
                        for (reminder in operation.reminders) {
                            calendarProviderHelper.insertReminder(eventId, reminder.minutes, reminder.type.ordinal.toLong(), true, true)
                        }

                        for (attendee in operation.attendees) {
                            attendee.eventId = eventId
                            calendarProviderHelper.insertAttendee(attendee, true, true)
                        }

                        for (attachment in operation.attachment) {
                            attachment.eventKey = eventId
                        }

                        for (extendedProperty in operation.extendedProperties) {
                            calendarProviderHelper.insertExtendedProperties(
                                if (extendedProperty.eventKey > 0) {
                                    eventId
                                } else {
                                    eventId
                                },
                                extendedProperty.key,
                                extendedProperty.value ?: "",
                                true
                            )
                        }

                        for (exception in operation.exceptions) {
                            val exMainFields = exception.event as EventProxy
                            val exEventId = calendarProviderHelper.insertEvent(exMainFields, true, true)
                            for (reminder in exception.reminders) {
                                calendarProviderHelper.insertReminder(exEventId, reminder.minutes, reminder.type.ordinal.toLong(), true, true)
                            }

                            for (attendee in exception.attendees) {
                                attendee.eventId = exEventId
                                calendarProviderHelper.insertAttendee(attendee, true, true)
                            }

                            for (attachment in exception.attachment) {
                                attachment.eventKey = exEventId
                            }

                            for (extendedProperty in exception.extendedProperties) {
                                calendarProviderHelper.insertExtendedProperties(
                                    if (eventId > 0) {
                                        exEventId
                                    } else {
                                        exEventId
                                    },
                                    extendedProperty.key,
                                    extendedProperty.value ?: "",
                                    true
                                )
                            }
                        }
                    }
                    else -> {
                        // other operations are not handled for search items
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds a capability number from the protocol version and account kind, where a missing or
     * non-numeric version counts as 2.5. Version 16.0 and above gives 79. From 14.0 up to 16.0 it
     * gives 78, or 76 when acct.isOutlookServer() is true, after clearing the value-2 bit. Version
     * 12.0 and below, including the 2.5 default, gives 8, and anything between 12.0 and 14.0, such
     * as 12.1, gives 0.
     */
    override fun getCapabilities(acct: AccountEntity, supportTeams: Boolean): Long {
        var version = 2.5
        val protocolVersion = acct.protocolVersion
        if (protocolVersion != null) {
            try {
                version = protocolVersion.toDouble()
            } catch (e: NumberFormatException) {
                // Defaults to 2.5
            }
        }

        // capability bit flags
        var capabilities: Int
        if (version >= 16.0) {
            capabilities = 79
        } else if (version >= 14.0) {
            capabilities = 78
            if (acct.isOutlookServer()) {
                capabilities = capabilities and 2.inv()
            }
        } else if (version <= 12.0) {
            capabilities = 8
        } else {
            capabilities = 0
        }

        // Accounts where isGmailProtocolType is true replace the version result with 87, but the
        // Teams bit below is still added on top. Such an account at version 16.0 with supportTeams
        // gives 87 or 0x80, which is 215.
        if (acct.isGmailProtocolType()) {
            capabilities = 87
        }

        // Version 16.1 without the Gmail override and with supportTeams true gives 79 or 0x80,
        // which is 207; supportTeams has no effect below 16.0.
        if (version >= 16.0 && supportTeams) {
            capabilities =
                capabilities or 0x80
        }

        // Checked last, so an account where isIMAPAndCalDav is true always ends at 7, whatever the
        // version, Gmail or Teams steps set.
        if (acct.isIMAPAndCalDav()) {
            capabilities = 7
        }

        return capabilities.toLong()
    }

    /**
     * Fills a CalendarProxy for a new calendar folder without writing it; createCalendar, for one,
     * inserts the result afterwards. Sync and visibility are on only when syncInterval is 1. The
     * default calendar is primary and allows attendee types 0,1,2. protocolType 1 or 3 allows five
     * reminders, while other types allow one.
     */
    override fun prepareCalendarFolderCreation(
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
    ): CalendarEntity {
        // Prefixes the account's initial name when one is given: initialName Work and displayName
        // Team give Work - Team, while an empty or null initialName keeps displayName unchanged.
        val newDisplayName = if (TextUtils.isEmpty(initialName)) {
            displayName
        } else {
            "$initialName - $displayName"
        }

        val values = CalendarProxy()
        values.calendarDisplayName = newDisplayName
        values.accountType = accountType
        values.accountName = emailAddress
        values.accountKey = accountKey
        if (syncInterval == 1) {
            values.sync_events = 1L
            values.visible = 1L
        } else {
            values.sync_events = 0L
            values.visible = 0L
        }

        if (isDefaultCalendar) {
            values.allowedAttendeeTypes = "0,1,2"

            values.isPrimary = 1L
        } else {
            values.allowedAttendeeTypes = ""
            values.isPrimary = 0L
        }

        values.syncId = serverId
        values.canOrganizerRespond = 0L
        values.canModifyTimeZone = 0L

        when (protocolType) {
            1 -> {
                values.maxReminders = 5L
                values.allowedReminders = "0,1"
            }
            3 -> {
                values.maxReminders = 5L
                values.allowedReminders = "0,1,2"
            }
            else -> {
                values.maxReminders = 1L
                values.allowedReminders = "0,1"
            }
        }

        values.calendarColor = color
        values.extraFlags = extraflags.toLong()
        values.shareFlags = shareFlags.toLong()

        // The time zone is the device's current one at the time the values are prepared.
        values.calendarTimezone = Time.getCurrentTimezone()

        // Same access-level mapping as the UpdateAll batch operation.
        when {
            permission == null -> values.calendarAccessLevel = 700L
            permission.isEditable && permission.isDeletable && permission.readAccessLevel == 3 ->
                values.calendarAccessLevel = 700L
            permission.readAccessLevel == 1 -> values.calendarAccessLevel = 100L
            else -> values.calendarAccessLevel = 200L
        }
        values.ownerAccount = emailAddress

        // A null or unparsable version counts as 2.5. Version 16.0 and above adds availability 4
        // to the allowed list, so 16.1 gives 0,1,2,3,4 and 14.1 gives 0,1,2,3.
        val version = protocolVersion?.toDoubleOrNull() ?: 2.5
        if (16.0 <= version) {
            values.allowedAvailability = "0,1,2,3,4"
        } else {
            values.allowedAvailability = "0,1,2,3"
        }
        return values
    }

    /**
     * Prepares a shared EWS calendar that is never primary and allows one reminder, with
     * shareFlags 2 for a public calendar or 1 otherwise. Its access level comes from
     * CalendarAccessLevel.convertToCalendarAccessLevel instead of the mapping in
     * prepareCalendarFolderCreation, and unlike that method it sets no accountKey or extraFlags.
     */
    override fun prepareEWSSharedCalendarFolderCreation(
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
    ): CalendarEntity {
        val values = CalendarProxy()

        values.calendarDisplayName = displayName
        values.accountType = accountType
        values.accountName = emailAddress
        if (syncInterval == 1) {
            values.sync_events = 1L
            values.visible = 1L
        } else {
            values.sync_events = 0L
            values.visible = 0L
        }

        values.isPrimary = 0L
        values.allowedAttendeeTypes = ""
        values.syncId = folderId
        values.canOrganizerRespond = 0L
        values.canModifyTimeZone = 0L
        values.maxReminders = 1L
        values.allowedReminders = "0,1"
        values.calendarColor = color
        values.calendarTimezone = Time.getCurrentTimezone()
        values.shareFlags = if (isPublicCalendar) {
            2L
        } else {
            1L
        }
        values.calendarAccessLevel = CalendarAccessLevel.convertToCalendarAccessLevel(
            permission
        ).toLong()

        values.ownerAccount = emailAddress

        val version = protocolVersion?.toDoubleOrNull() ?: 2.5

        if (16.0 <= version) {
            values.allowedAvailability = "0,1,2,3,4"
        } else {
            values.allowedAvailability = "0,1,2,3"
        }
        return values
    }

    /**
     * Prepares a calendar that is neither synced nor visible, with access level 200 and only
     * availability 0 allowed, whatever the account's protocol version.
     */
    override fun prepareOtherCalendarFolderCreation(
        displayName: String?,
        folderId: String?,
        emailAddress: String?,
        accountType: String?,
        color: Long,
        extraFlag: Int
    ): CalendarEntity {
        val values = CalendarProxy()

        values.calendarDisplayName = displayName
        values.accountType = accountType
        values.accountName = emailAddress
        values.sync_events = 0L
        values.visible = 0L

        values.isPrimary = 0L
        values.allowedAttendeeTypes = ""
        values.syncId = folderId
        values.canOrganizerRespond = 0L
        values.canModifyTimeZone = 0L
        values.maxReminders = 1L
        values.allowedReminders = "0,1"
        values.calendarColor = color
        values.extraFlags = extraFlag.toLong()
        values.calendarTimezone = Time.getCurrentTimezone()
        values.calendarAccessLevel = 200L
        values.ownerAccount = emailAddress
        values.allowedAvailability = "0"
        return values
    }

    /**
     * Builds and inserts the calendar for a mailbox. The color is picked from the account name
     * followed by the mailbox server id, and the mailbox counts as the default calendar when its
     * type is 65. Returns -1 without inserting when no account has that name.
     */
    private fun createCalendar(accountName: String, accountType: String, mailbox: MailboxEntity): Long {
        val calendarColor = ColorTable.pickColor(accountName + "" + mailbox.serverId).toLong()
        val displayName = mailbox.displayName
        val serverId = mailbox.serverId
        val emailAddress = accountName
        val isDefaultCalendar = mailbox.type == 65

        val account = accountRepository.getAccount(accountName) ?: return -1L
        val calendar = prepareCalendarFolderCreation(
            displayName, serverId, account.initialName,
            emailAddress, account.getAccountManagerType(),
            mailbox.accountKey, calendarColor,
            isDefaultCalendar,
            mailbox.syncInterval,
            mailbox.permission,
            account.protocolVersion,
            account.protocolType,
            mailbox.flags2,
            mailbox.shareFlags
        )
        // These override what prepareCalendarFolderCreation set. The account name is the same
        // value, but accountType becomes the caller's argument instead of the account manager
        // type.
        calendar.accountName = accountName
        calendar.accountType = accountType
        // The calendar is the mailbox's, so that getCalendarId finds it again.
        calendar.mailboxKey = mailbox.id

        val id = calendarProviderHelper.insertCalendar(calendar, true)
        calendar.id = id
        // The mailbox object gets the new id as text in syncStatus; this method does not save the
        // mailbox.
        mailbox.syncStatus = id.toString()
        return id
    }

    override fun updateSyncIdAndFlagsAndReconcileDirty(
        eventId: Long,
        syncFlags: Int,
        reconcileDirty: Long,
        syncId: String
    ) {
        // The helper takes eventId last, after syncId, flags and reconcileDirty, so the arguments
        // are reordered relative to this method's parameters.
        calendarProviderHelper.updateSyncIdAndFlagsAndReconcileDirty(syncId, syncFlags.toLong(), reconcileDirty, eventId, true)
    }

    override fun deleteEventByOriginalId(originalId: Long) {
        calendarProviderHelper.deleteEventByOriginalId(originalId, true)
    }

    override fun getEventById(eventId: Long): EventEntity? {
        // Uses eventByIdMapper, which getEventWithSub relies on; createMessageForEventId reads the
        // same row with messageEventMapper instead.
        return eventsQueries.getEventById(eventId, ::eventByIdMapper).executeAsOneOrNull()
    }

    override fun updateSyncFlagAndCalendarIdByEventId(
        eventId: Long,
        calendarId: Long,
        syncFlags: Int
    ) {
        calendarProviderHelper.updateSyncFlagAndCalendarIdByEventId(calendarId, syncFlags.toLong(), eventId, true)
    }

    override fun updateSyncFlagAndCalendarIdByOriginalId(
        originalId: Long,
        calendarId: Long,
        syncFlags: Int
    ) {
        calendarProviderHelper.updateSyncFlagAndCalendarIdByOriginalId(calendarId, syncFlags.toLong(), originalId, true)
    }

    /**
     * Loads the event with messageEventMapper, adds its sub-rows, and lets a new
     * InviteEmailManager build the message with isInviteMeeting fixed to true. Returns null when
     * the event is missing; the four-argument overload forwards here with null attendee and extra
     * text.
     */
    override fun createMessageForEventId(
        eventId: Long,
        messageFlag: Int,
        uid: String?,
        account: AccountEntity,
        specifiedAttendee: String?,
        extraText: String?
    ): MessageEntity? {
        val event =
            eventsQueries.getEventById(eventId, ::messageEventMapper).executeAsOneOrNull()
                ?: return null
        val events = makeEventWithSub(listOf(event))
        val sub = events.firstOrNull() ?: return null

        val manager = InviteEmailManager(
            factory,
            factory.messageRepository,
            factory.attachmentRepository
        )

        return manager.createMessageForEntity(
            sub,
            messageFlag,
            true,
            uid,
            account,
            specifiedAttendee,
            extraText
        )
    }

    override fun createMessageForEntity(
        entity: EventWithSub,
        messageFlag: Int,
        isInviteMeeting: Boolean,
        uid: String,
        account: AccountEntity
    ): MessageEntity? {
        // A new InviteEmailManager is built per call from the factory's repositories, and
        // specifiedAttendee and extraText are passed as null.
        val manager = InviteEmailManager(
            factory,
            factory.messageRepository,
            factory.attachmentRepository
        )

        return manager.createMessageForEntity(
            entity,
            messageFlag,
            isInviteMeeting,
            uid,
            account,
            null,
            null
        )
    }

    override fun createMessageForEventId(
        eventId: Long,
        messageFlag: Int,
        uid: String?,
        account: AccountEntity
    ): MessageEntity? {
        return createMessageForEventId(
            eventId,
            messageFlag,
            uid,
            account,
            null,
            null
        )
    }

    override fun getCanPartiallyUpdate(id: Long): Long {
        val db = database.eventsQueries
        val canPartiallyUpdate = db.selectCanPartiallyUpdate(id).executeAsOneOrNull()?.canPartiallyUpdate
        // Only an explicit stored 0 gives 0; a missing event or a null column both give 1.
        return if (canPartiallyUpdate == 0L) 0 else 1
    }

    override fun getExtendedPropertiesQueries(key: String, value: String): List<ExtendedPropertiesEntity> {
        // This local shadows the class getter and reads database.extendedPropertiesQueries, not
        // the search query set that getAttachmentFileReferences and getMeetingResponseInfo use.
        val extendedPropertiesQueries = database.extendedPropertiesQueries
        return extendedPropertiesQueries.getExtendedPropertiesByNameAndValue(
            key,
            value,
            ::extendedPropertiesByNameAndValueMapper
        ).executeAsList()
    }

    override fun updateExtendJsonData(eventId: Long, extendEventData: ExtendEventData) {
        // The whole ExtendEventData is serialized with toJson and stored as the event's
        // extendJsonData through database.eventsQueries.
        database.eventsQueries.updateExtendJsonData(extendEventData.toJson(), eventId)
    }

    override fun <T> runInTransaction(block: () -> T): T {
        // With noEnclosing = false, SQLDelight lets this run inside an already open transaction
        // instead of throwing, and the block's value is returned as the result.
        return database.transactionWithResult(noEnclosing = false) {
            block()
        }
    }

    /**
     * If calendars carry account keys 3, 5 and 7 and the existing accounts are [5], keys 3 and 7
     * are left to delete. The early returns keep deleteUnlinkedCalendars from being called with an
     * empty set.
     */
    override fun clearUnlinkedAccountData(existAccountIds: List<Long>) {
        // Null account keys are dropped by mapNotNull, so calendars without one never reach the
        // delete.
        val accountIds = database.calendarsQueries.getUnlinkedAccountKey().executeAsList().mapNotNull { it.accountKey }
        if (accountIds.isEmpty()) return

        // 현재 존재하는 계정을 빼준다.
        val unlinkedAccountKeys = (accountIds.toSet()) - existAccountIds.toSet()
        if (unlinkedAccountKeys.isEmpty()) return

        // 고아 캘린더 폴더를 제거한다.
        LogTimber.tag("CalendarProviderHelper").d("clearUnlinkedAccountData2 : $unlinkedAccountKeys")
        database.calendarsQueries.deleteUnlinkedCalendars(unlinkedAccountKeys)
    }
}
