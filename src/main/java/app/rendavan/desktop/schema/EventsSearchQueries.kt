/*
 * Runs the generated reads and writes on the EventsSearch table, the stored events that calendar
 * sync looks up and marks. Each read has a generic form that passes the selected columns, in
 * SELECT order, to a caller's lambda, and usually a typed form that gives that lambda a
 * constructor call. Both forms return a private inner Query that binds its arguments again on
 * every execute and listens on EventsSearch, plus Calendars when it joins that table. The three
 * writes reset syncFlags, set the sync_data8 mark and clear dirty state, and each ends with
 * notifyQueries for EventsSearch so live reads re-run.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.rendavan.desktop.schema.eventsSearch.FindCustomUidByEventId
import app.rendavan.desktop.schema.eventsSearch.GetEventValueById
import app.rendavan.desktop.schema.eventsSearch.GetUidOriginalEvent

/**
 * Every Query this class returns is a private inner class, so it reaches the driver through this
 * instance and stays tied to it. The RowQueries base gets the table name EventsSearch, while every
 * statement below names its own tables in its SQL text.
 */
public class EventsSearchQueries(
  driver: SqlDriver,
) : RowQueries(driver, "EventsSearch") {
  /**
   * Generic read of one event by _id. The lambda receives all 73 columns in the order of
   * GetEventByIdQuery's SELECT list, and each cursor index below must match its position there;
   * for example, index 28 is calendarId and index 69 is _sync_id. Indexes read with !! (0, 7, 13
   * to 17, 27 to 29, 31 to 33, 35 and 68) throw a NullPointerException on a stored NULL before the
   * lambda runs. Every other column reaches the lambda as a nullable Long or String. An unknown
   * _id gives an empty result, which throws only when executeAsOne is called.
   */
  public fun <T : Any> getEventById(_id: Long, mapper: (
    _id_: Long,
    title: String?,
    description: String?,
    eventLocation: String?,
    eventColor: Long?,
    eventColorIndex: String?,
    eventStatus: Long?,
    selfAttendeeStatus: Long,
    dtStart: Long?,
    dtEnd: Long?,
    duration: String?,
    eventTimezone: String?,
    eventEndTimezone: String?,
    allDay: Long,
    accessLevel: Long,
    availability: Long,
    hasAlarm: Long,
    hasExtendedProperties: Long,
    rrule: String?,
    rdate: String?,
    exrule: String?,
    exdate: String?,
    originalSyncId: String?,
    originalId: Long?,
    originalInstanceTime: Long?,
    originalAllDay: Long?,
    lastDate: Long?,
    hasAttendeeData: Long,
    calendarId: Long,
    reconcileDirty: Long,
    reconcileId: String?,
    guestsCanInviteOthers: Long,
    guestsCanModify: Long,
    guestsCanSeeGuests: Long,
    organizer: String?,
    is_organizer: Long,
    customAppPackage: String?,
    customAppUri: String?,
    uid2445: String?,
    hasAttachment: Long?,
    disAllowNewTimeProposal: Long?,
    responseRequested: Long?,
    appointmentReplyTime: Long?,
    categories: String?,
    onlineMeetingConfLink: String?,
    onlineMeetingFlags: Long?,
    onlineMeetingExtraData: String?,
    onlineMeetingExternalLink: String?,
    syncFlags: Long?,
    bodyType: Long?,
    localChangeFlags: Long?,
    snippet: String?,
    customUid: String?,
    etag: String?,
    eventSavedTimeZone: String?,
    flags: Long?,
    extraUserAction: String?,
    extendJsonData: String?,
    sync_data1: String?,
    sync_data2: String?,
    sync_data3: String?,
    sync_data4: String?,
    sync_data5: String?,
    sync_data6: String?,
    sync_data7: String?,
    sync_data8: String?,
    sync_data9: String?,
    sync_data10: String?,
    deleted: Long,
    _sync_id: String?,
    dirty: Long?,
    mutators: String?,
    lastSynced: Long?,
  ) -> T): Query<T> = GetEventByIdQuery(_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getString(5),
      cursor.getLong(6),
      cursor.getLong(7)!!,
      cursor.getLong(8),
      cursor.getLong(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getLong(23),
      cursor.getLong(24),
      cursor.getLong(25),
      cursor.getLong(26),
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getLong(29)!!,
      cursor.getString(30),
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getString(34),
      cursor.getLong(35)!!,
      cursor.getString(36),
      cursor.getString(37),
      cursor.getString(38),
      cursor.getLong(39),
      cursor.getLong(40),
      cursor.getLong(41),
      cursor.getLong(42),
      cursor.getString(43),
      cursor.getString(44),
      cursor.getLong(45),
      cursor.getString(46),
      cursor.getString(47),
      cursor.getLong(48),
      cursor.getLong(49),
      cursor.getLong(50),
      cursor.getString(51),
      cursor.getString(52),
      cursor.getString(53),
      cursor.getString(54),
      cursor.getLong(55),
      cursor.getString(56),
      cursor.getString(57),
      cursor.getString(58),
      cursor.getString(59),
      cursor.getString(60),
      cursor.getString(61),
      cursor.getString(62),
      cursor.getString(63),
      cursor.getString(64),
      cursor.getString(65),
      cursor.getString(66),
      cursor.getString(67),
      cursor.getLong(68)!!,
      cursor.getString(69),
      cursor.getLong(70),
      cursor.getString(71),
      cursor.getLong(72)
    )
  }

  /**
   * Typed form whose lambda only forwards each argument to the EventsSearch constructor in the
   * same order. Many neighbours share a type, such as dtStart and dtEnd (both Long?) or the ten
   * sync_data strings. A reordering on either side would still compile and put values in the wrong
   * fields, so the constructor, this lambda and the SELECT list have to change together.
   */
  public fun getEventById(_id: Long): Query<EventsSearch> = getEventById(_id) { _id_, title, description, eventLocation, eventColor, eventColorIndex, eventStatus, selfAttendeeStatus, dtStart, dtEnd, duration, eventTimezone, eventEndTimezone, allDay, accessLevel, availability, hasAlarm, hasExtendedProperties, rrule, rdate, exrule, exdate, originalSyncId, originalId, originalInstanceTime, originalAllDay, lastDate, hasAttendeeData, calendarId, reconcileDirty, reconcileId, guestsCanInviteOthers, guestsCanModify, guestsCanSeeGuests, organizer, is_organizer, customAppPackage, customAppUri, uid2445, hasAttachment, disAllowNewTimeProposal, responseRequested, appointmentReplyTime, categories, onlineMeetingConfLink, onlineMeetingFlags, onlineMeetingExtraData, onlineMeetingExternalLink, syncFlags, bodyType, localChangeFlags, snippet, customUid, etag, eventSavedTimeZone, flags, extraUserAction, extendJsonData, sync_data1, sync_data2, sync_data3, sync_data4, sync_data5, sync_data6, sync_data7, sync_data8, sync_data9, sync_data10, deleted, _sync_id, dirty, mutators, lastSynced ->
    EventsSearch(
      _id_,
      title,
      description,
      eventLocation,
      eventColor,
      eventColorIndex,
      eventStatus,
      selfAttendeeStatus,
      dtStart,
      dtEnd,
      duration,
      eventTimezone,
      eventEndTimezone,
      allDay,
      accessLevel,
      availability,
      hasAlarm,
      hasExtendedProperties,
      rrule,
      rdate,
      exrule,
      exdate,
      originalSyncId,
      originalId,
      originalInstanceTime,
      originalAllDay,
      lastDate,
      hasAttendeeData,
      calendarId,
      reconcileDirty,
      reconcileId,
      guestsCanInviteOthers,
      guestsCanModify,
      guestsCanSeeGuests,
      organizer,
      is_organizer,
      customAppPackage,
      customAppUri,
      uid2445,
      hasAttachment,
      disAllowNewTimeProposal,
      responseRequested,
      appointmentReplyTime,
      categories,
      onlineMeetingConfLink,
      onlineMeetingFlags,
      onlineMeetingExtraData,
      onlineMeetingExternalLink,
      syncFlags,
      bodyType,
      localChangeFlags,
      snippet,
      customUid,
      etag,
      eventSavedTimeZone,
      flags,
      extraUserAction,
      extendJsonData,
      sync_data1,
      sync_data2,
      sync_data3,
      sync_data4,
      sync_data5,
      sync_data6,
      sync_data7,
      sync_data8,
      sync_data9,
      sync_data10,
      deleted,
      _sync_id,
      dirty,
      mutators,
      lastSynced
    )
  }

  /**
   * Reads six columns of one event: its server id, sync_data2, and the four original fields that
   * tie a changed occurrence to its series. None is read with !!, so a local single event still
   * maps, with _sync_id, originalId and the other original fields all null. Indexes 0 to 5 follow
   * GetEventValueByIdQuery's own SELECT, not the full-row order used elsewhere in this class.
   */
  public fun <T : Any> getEventValueById(_id: Long, mapper: (
    _sync_id: String?,
    sync_data2: String?,
    originalId: Long?,
    originalInstanceTime: Long?,
    originalAllDay: Long?,
    originalSyncId: String?,
  ) -> T): Query<T> = GetEventValueByIdQuery(_id) { cursor ->
    mapper(
      cursor.getString(0),
      cursor.getString(1),
      cursor.getLong(2),
      cursor.getLong(3),
      cursor.getLong(4),
      cursor.getString(5)
    )
  }

  /**
   * Typed form that wraps the six values in GetEventValueById. An unknown _id gives no element, so
   * executeAsOneOrNull returns null and executeAsOne throws. A caller must therefore tell apart no
   * row and a row whose fields are all null.
   */
  public fun getEventValueById(_id: Long): Query<GetEventValueById> = getEventValueById(_id) { _sync_id, sync_data2, originalId, originalInstanceTime, originalAllDay, originalSyncId ->
    GetEventValueById(
      _sync_id,
      sync_data2,
      originalId,
      originalInstanceTime,
      originalAllDay,
      originalSyncId
    )
  }

  /**
   * Generic read of one calendar's events with a given server id, using the same 73-column mapping
   * as getEventById. _sync_id is nullable and picks the SQL form in
   * GetEventByServerIdAndCalendarIdQuery: null returns the calendar's events without a _sync_id,
   * and a value matches it exactly. calendarId_ and _sync_id_ are renamed only in the lambda so
   * they do not shadow the method's parameters.
   */
  public fun <T : Any> getEventByServerIdAndCalendarId(_sync_id: String?, calendarId: Long, mapper: (
    _id: Long,
    title: String?,
    description: String?,
    eventLocation: String?,
    eventColor: Long?,
    eventColorIndex: String?,
    eventStatus: Long?,
    selfAttendeeStatus: Long,
    dtStart: Long?,
    dtEnd: Long?,
    duration: String?,
    eventTimezone: String?,
    eventEndTimezone: String?,
    allDay: Long,
    accessLevel: Long,
    availability: Long,
    hasAlarm: Long,
    hasExtendedProperties: Long,
    rrule: String?,
    rdate: String?,
    exrule: String?,
    exdate: String?,
    originalSyncId: String?,
    originalId: Long?,
    originalInstanceTime: Long?,
    originalAllDay: Long?,
    lastDate: Long?,
    hasAttendeeData: Long,
    calendarId_: Long,
    reconcileDirty: Long,
    reconcileId: String?,
    guestsCanInviteOthers: Long,
    guestsCanModify: Long,
    guestsCanSeeGuests: Long,
    organizer: String?,
    is_organizer: Long,
    customAppPackage: String?,
    customAppUri: String?,
    uid2445: String?,
    hasAttachment: Long?,
    disAllowNewTimeProposal: Long?,
    responseRequested: Long?,
    appointmentReplyTime: Long?,
    categories: String?,
    onlineMeetingConfLink: String?,
    onlineMeetingFlags: Long?,
    onlineMeetingExtraData: String?,
    onlineMeetingExternalLink: String?,
    syncFlags: Long?,
    bodyType: Long?,
    localChangeFlags: Long?,
    snippet: String?,
    customUid: String?,
    etag: String?,
    eventSavedTimeZone: String?,
    flags: Long?,
    extraUserAction: String?,
    extendJsonData: String?,
    sync_data1: String?,
    sync_data2: String?,
    sync_data3: String?,
    sync_data4: String?,
    sync_data5: String?,
    sync_data6: String?,
    sync_data7: String?,
    sync_data8: String?,
    sync_data9: String?,
    sync_data10: String?,
    deleted: Long,
    _sync_id_: String?,
    dirty: Long?,
    mutators: String?,
    lastSynced: Long?,
  ) -> T): Query<T> = GetEventByServerIdAndCalendarIdQuery(_sync_id, calendarId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getString(5),
      cursor.getLong(6),
      cursor.getLong(7)!!,
      cursor.getLong(8),
      cursor.getLong(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getLong(23),
      cursor.getLong(24),
      cursor.getLong(25),
      cursor.getLong(26),
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getLong(29)!!,
      cursor.getString(30),
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getString(34),
      cursor.getLong(35)!!,
      cursor.getString(36),
      cursor.getString(37),
      cursor.getString(38),
      cursor.getLong(39),
      cursor.getLong(40),
      cursor.getLong(41),
      cursor.getLong(42),
      cursor.getString(43),
      cursor.getString(44),
      cursor.getLong(45),
      cursor.getString(46),
      cursor.getString(47),
      cursor.getLong(48),
      cursor.getLong(49),
      cursor.getLong(50),
      cursor.getString(51),
      cursor.getString(52),
      cursor.getString(53),
      cursor.getString(54),
      cursor.getLong(55),
      cursor.getString(56),
      cursor.getString(57),
      cursor.getString(58),
      cursor.getString(59),
      cursor.getString(60),
      cursor.getString(61),
      cursor.getString(62),
      cursor.getString(63),
      cursor.getString(64),
      cursor.getString(65),
      cursor.getString(66),
      cursor.getString(67),
      cursor.getLong(68)!!,
      cursor.getString(69),
      cursor.getLong(70),
      cursor.getString(71),
      cursor.getLong(72)
    )
  }

  /**
   * Typed form. The SQL has no LIMIT, so two rows sharing one server id in the calendar both come
   * back. With null, every event of the calendar lacking a _sync_id comes back, and executeAsOne
   * throws when more than one row is returned.
   */
  public fun getEventByServerIdAndCalendarId(_sync_id: String?, calendarId: Long): Query<EventsSearch> = getEventByServerIdAndCalendarId(_sync_id, calendarId) { _id, title, description, eventLocation, eventColor, eventColorIndex, eventStatus, selfAttendeeStatus, dtStart, dtEnd, duration, eventTimezone, eventEndTimezone, allDay, accessLevel, availability, hasAlarm, hasExtendedProperties, rrule, rdate, exrule, exdate, originalSyncId, originalId, originalInstanceTime, originalAllDay, lastDate, hasAttendeeData, calendarId_, reconcileDirty, reconcileId, guestsCanInviteOthers, guestsCanModify, guestsCanSeeGuests, organizer, is_organizer, customAppPackage, customAppUri, uid2445, hasAttachment, disAllowNewTimeProposal, responseRequested, appointmentReplyTime, categories, onlineMeetingConfLink, onlineMeetingFlags, onlineMeetingExtraData, onlineMeetingExternalLink, syncFlags, bodyType, localChangeFlags, snippet, customUid, etag, eventSavedTimeZone, flags, extraUserAction, extendJsonData, sync_data1, sync_data2, sync_data3, sync_data4, sync_data5, sync_data6, sync_data7, sync_data8, sync_data9, sync_data10, deleted, _sync_id_, dirty, mutators, lastSynced ->
    EventsSearch(
      _id,
      title,
      description,
      eventLocation,
      eventColor,
      eventColorIndex,
      eventStatus,
      selfAttendeeStatus,
      dtStart,
      dtEnd,
      duration,
      eventTimezone,
      eventEndTimezone,
      allDay,
      accessLevel,
      availability,
      hasAlarm,
      hasExtendedProperties,
      rrule,
      rdate,
      exrule,
      exdate,
      originalSyncId,
      originalId,
      originalInstanceTime,
      originalAllDay,
      lastDate,
      hasAttendeeData,
      calendarId_,
      reconcileDirty,
      reconcileId,
      guestsCanInviteOthers,
      guestsCanModify,
      guestsCanSeeGuests,
      organizer,
      is_organizer,
      customAppPackage,
      customAppUri,
      uid2445,
      hasAttachment,
      disAllowNewTimeProposal,
      responseRequested,
      appointmentReplyTime,
      categories,
      onlineMeetingConfLink,
      onlineMeetingFlags,
      onlineMeetingExtraData,
      onlineMeetingExternalLink,
      syncFlags,
      bodyType,
      localChangeFlags,
      snippet,
      customUid,
      etag,
      eventSavedTimeZone,
      flags,
      extraUserAction,
      extendJsonData,
      sync_data1,
      sync_data2,
      sync_data3,
      sync_data4,
      sync_data5,
      sync_data6,
      sync_data7,
      sync_data8,
      sync_data9,
      sync_data10,
      deleted,
      _sync_id_,
      dirty,
      mutators,
      lastSynced
    )
  }

  /**
   * Every event stored for the calendars of this mailbox.
   */
  public fun <T : Any> findLocalEvents(mailboxKey: Long, mapper: (
    _id: Long,
    title: String?,
    description: String?,
    eventLocation: String?,
    eventColor: Long?,
    eventColorIndex: String?,
    eventStatus: Long?,
    selfAttendeeStatus: Long,
    dtStart: Long?,
    dtEnd: Long?,
    duration: String?,
    eventTimezone: String?,
    eventEndTimezone: String?,
    allDay: Long,
    accessLevel: Long,
    availability: Long,
    hasAlarm: Long,
    hasExtendedProperties: Long,
    rrule: String?,
    rdate: String?,
    exrule: String?,
    exdate: String?,
    originalSyncId: String?,
    originalId: Long?,
    originalInstanceTime: Long?,
    originalAllDay: Long?,
    lastDate: Long?,
    hasAttendeeData: Long,
    calendarId: Long,
    reconcileDirty: Long,
    reconcileId: String?,
    guestsCanInviteOthers: Long,
    guestsCanModify: Long,
    guestsCanSeeGuests: Long,
    organizer: String?,
    is_organizer: Long,
    customAppPackage: String?,
    customAppUri: String?,
    uid2445: String?,
    hasAttachment: Long?,
    disAllowNewTimeProposal: Long?,
    responseRequested: Long?,
    appointmentReplyTime: Long?,
    categories: String?,
    onlineMeetingConfLink: String?,
    onlineMeetingFlags: Long?,
    onlineMeetingExtraData: String?,
    onlineMeetingExternalLink: String?,
    syncFlags: Long?,
    bodyType: Long?,
    localChangeFlags: Long?,
    snippet: String?,
    customUid: String?,
    etag: String?,
    eventSavedTimeZone: String?,
    flags: Long?,
    extraUserAction: String?,
    extendJsonData: String?,
    sync_data1: String?,
    sync_data2: String?,
    sync_data3: String?,
    sync_data4: String?,
    sync_data5: String?,
    sync_data6: String?,
    sync_data7: String?,
    sync_data8: String?,
    sync_data9: String?,
    sync_data10: String?,
    deleted: Long,
    _sync_id: String?,
    dirty: Long?,
    mutators: String?,
    lastSynced: Long?,
  ) -> T): Query<T> = FindLocalEventsQuery(mailboxKey) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getString(5),
      cursor.getLong(6),
      cursor.getLong(7)!!,
      cursor.getLong(8),
      cursor.getLong(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getLong(23),
      cursor.getLong(24),
      cursor.getLong(25),
      cursor.getLong(26),
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getLong(29)!!,
      cursor.getString(30),
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getString(34),
      cursor.getLong(35)!!,
      cursor.getString(36),
      cursor.getString(37),
      cursor.getString(38),
      cursor.getLong(39),
      cursor.getLong(40),
      cursor.getLong(41),
      cursor.getLong(42),
      cursor.getString(43),
      cursor.getString(44),
      cursor.getLong(45),
      cursor.getString(46),
      cursor.getString(47),
      cursor.getLong(48),
      cursor.getLong(49),
      cursor.getLong(50),
      cursor.getString(51),
      cursor.getString(52),
      cursor.getString(53),
      cursor.getString(54),
      cursor.getLong(55),
      cursor.getString(56),
      cursor.getString(57),
      cursor.getString(58),
      cursor.getString(59),
      cursor.getString(60),
      cursor.getString(61),
      cursor.getString(62),
      cursor.getString(63),
      cursor.getString(64),
      cursor.getString(65),
      cursor.getString(66),
      cursor.getString(67),
      cursor.getLong(68)!!,
      cursor.getString(69),
      cursor.getLong(70),
      cursor.getString(71),
      cursor.getLong(72)
    )
  }

  /**
   * Typed form of findLocalEvents. The WHERE tests only Calendars.mailboxKey, so deleted rows,
   * dirty rows and changed occurrences all come back together. Their order is unspecified, because
   * the SQL has no ORDER BY.
   */
  public fun findLocalEvents(mailboxKey: Long): Query<EventsSearch> = findLocalEvents(mailboxKey) { _id, title, description, eventLocation, eventColor, eventColorIndex, eventStatus, selfAttendeeStatus, dtStart, dtEnd, duration, eventTimezone, eventEndTimezone, allDay, accessLevel, availability, hasAlarm, hasExtendedProperties, rrule, rdate, exrule, exdate, originalSyncId, originalId, originalInstanceTime, originalAllDay, lastDate, hasAttendeeData, calendarId, reconcileDirty, reconcileId, guestsCanInviteOthers, guestsCanModify, guestsCanSeeGuests, organizer, is_organizer, customAppPackage, customAppUri, uid2445, hasAttachment, disAllowNewTimeProposal, responseRequested, appointmentReplyTime, categories, onlineMeetingConfLink, onlineMeetingFlags, onlineMeetingExtraData, onlineMeetingExternalLink, syncFlags, bodyType, localChangeFlags, snippet, customUid, etag, eventSavedTimeZone, flags, extraUserAction, extendJsonData, sync_data1, sync_data2, sync_data3, sync_data4, sync_data5, sync_data6, sync_data7, sync_data8, sync_data9, sync_data10, deleted, _sync_id, dirty, mutators, lastSynced ->
    EventsSearch(
      _id,
      title,
      description,
      eventLocation,
      eventColor,
      eventColorIndex,
      eventStatus,
      selfAttendeeStatus,
      dtStart,
      dtEnd,
      duration,
      eventTimezone,
      eventEndTimezone,
      allDay,
      accessLevel,
      availability,
      hasAlarm,
      hasExtendedProperties,
      rrule,
      rdate,
      exrule,
      exdate,
      originalSyncId,
      originalId,
      originalInstanceTime,
      originalAllDay,
      lastDate,
      hasAttendeeData,
      calendarId,
      reconcileDirty,
      reconcileId,
      guestsCanInviteOthers,
      guestsCanModify,
      guestsCanSeeGuests,
      organizer,
      is_organizer,
      customAppPackage,
      customAppUri,
      uid2445,
      hasAttachment,
      disAllowNewTimeProposal,
      responseRequested,
      appointmentReplyTime,
      categories,
      onlineMeetingConfLink,
      onlineMeetingFlags,
      onlineMeetingExtraData,
      onlineMeetingExternalLink,
      syncFlags,
      bodyType,
      localChangeFlags,
      snippet,
      customUid,
      etag,
      eventSavedTimeZone,
      flags,
      extraUserAction,
      extendJsonData,
      sync_data1,
      sync_data2,
      sync_data3,
      sync_data4,
      sync_data5,
      sync_data6,
      sync_data7,
      sync_data8,
      sync_data9,
      sync_data10,
      deleted,
      _sync_id,
      dirty,
      mutators,
      lastSynced
    )
  }

  /**
   * Returns just the _id of events whose _sync_id matches in any calendar of the mailbox, found
   * through the join on Calendars. A null _sync_id takes the IS form, so the ids of all the
   * mailbox's events without a server id come back; for example, mailbox 3 with two such events in
   * different calendars gives both ids. The mapper reads index 0 with !!.
   */
  public fun getEventIdByServerId(_sync_id: String?, mailboxKey: Long): Query<Long> = GetEventIdByServerIdQuery(_sync_id, mailboxKey) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * The series or single event (not an exception) with this uid in the account.
   */
  public fun findEventIdByAccountKeyAndCustomUid(accountKey: Long, customUid: String): Query<Long> = FindEventIdByAccountKeyAndCustomUidQuery(accountKey, customUid) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * The exception of series originalId that replaces the occurrence at originalInstanceTime.
   */
  public fun findOriginalInstanceId(originalId: Long, originalInstanceTime: Long): Query<Long> = FindOriginalInstanceIdQuery(originalId, originalInstanceTime) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Generic read by server id scoped to a mailbox through Calendars, returning full rows. Unlike
   * getEventByServerIdAndCalendarId, _sync_id is non-null here, so the SQL has a single = form and
   * a constant statement identifier. Rows without a server id are never returned, because = with
   * NULL is never true.
   */
  public fun <T : Any> getEventInfoByMailboxIdAndServerId(mailboxKey: Long, _sync_id: String, mapper: (
    _id: Long,
    title: String?,
    description: String?,
    eventLocation: String?,
    eventColor: Long?,
    eventColorIndex: String?,
    eventStatus: Long?,
    selfAttendeeStatus: Long,
    dtStart: Long?,
    dtEnd: Long?,
    duration: String?,
    eventTimezone: String?,
    eventEndTimezone: String?,
    allDay: Long,
    accessLevel: Long,
    availability: Long,
    hasAlarm: Long,
    hasExtendedProperties: Long,
    rrule: String?,
    rdate: String?,
    exrule: String?,
    exdate: String?,
    originalSyncId: String?,
    originalId: Long?,
    originalInstanceTime: Long?,
    originalAllDay: Long?,
    lastDate: Long?,
    hasAttendeeData: Long,
    calendarId: Long,
    reconcileDirty: Long,
    reconcileId: String?,
    guestsCanInviteOthers: Long,
    guestsCanModify: Long,
    guestsCanSeeGuests: Long,
    organizer: String?,
    is_organizer: Long,
    customAppPackage: String?,
    customAppUri: String?,
    uid2445: String?,
    hasAttachment: Long?,
    disAllowNewTimeProposal: Long?,
    responseRequested: Long?,
    appointmentReplyTime: Long?,
    categories: String?,
    onlineMeetingConfLink: String?,
    onlineMeetingFlags: Long?,
    onlineMeetingExtraData: String?,
    onlineMeetingExternalLink: String?,
    syncFlags: Long?,
    bodyType: Long?,
    localChangeFlags: Long?,
    snippet: String?,
    customUid: String?,
    etag: String?,
    eventSavedTimeZone: String?,
    flags: Long?,
    extraUserAction: String?,
    extendJsonData: String?,
    sync_data1: String?,
    sync_data2: String?,
    sync_data3: String?,
    sync_data4: String?,
    sync_data5: String?,
    sync_data6: String?,
    sync_data7: String?,
    sync_data8: String?,
    sync_data9: String?,
    sync_data10: String?,
    deleted: Long,
    _sync_id_: String?,
    dirty: Long?,
    mutators: String?,
    lastSynced: Long?,
  ) -> T): Query<T> = GetEventInfoByMailboxIdAndServerIdQuery(mailboxKey, _sync_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getString(5),
      cursor.getLong(6),
      cursor.getLong(7)!!,
      cursor.getLong(8),
      cursor.getLong(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getLong(23),
      cursor.getLong(24),
      cursor.getLong(25),
      cursor.getLong(26),
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getLong(29)!!,
      cursor.getString(30),
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getString(34),
      cursor.getLong(35)!!,
      cursor.getString(36),
      cursor.getString(37),
      cursor.getString(38),
      cursor.getLong(39),
      cursor.getLong(40),
      cursor.getLong(41),
      cursor.getLong(42),
      cursor.getString(43),
      cursor.getString(44),
      cursor.getLong(45),
      cursor.getString(46),
      cursor.getString(47),
      cursor.getLong(48),
      cursor.getLong(49),
      cursor.getLong(50),
      cursor.getString(51),
      cursor.getString(52),
      cursor.getString(53),
      cursor.getString(54),
      cursor.getLong(55),
      cursor.getString(56),
      cursor.getString(57),
      cursor.getString(58),
      cursor.getString(59),
      cursor.getString(60),
      cursor.getString(61),
      cursor.getString(62),
      cursor.getString(63),
      cursor.getString(64),
      cursor.getString(65),
      cursor.getString(66),
      cursor.getString(67),
      cursor.getLong(68)!!,
      cursor.getString(69),
      cursor.getLong(70),
      cursor.getString(71),
      cursor.getLong(72)
    )
  }

  /**
   * Typed form. A mailbox may map to several calendars, so the same server id stored in two of
   * them gives two rows; executeAsList returns both, while executeAsOne throws.
   */
  public fun getEventInfoByMailboxIdAndServerId(mailboxKey: Long, _sync_id: String): Query<EventsSearch> = getEventInfoByMailboxIdAndServerId(mailboxKey, _sync_id) { _id, title, description, eventLocation, eventColor, eventColorIndex, eventStatus, selfAttendeeStatus, dtStart, dtEnd, duration, eventTimezone, eventEndTimezone, allDay, accessLevel, availability, hasAlarm, hasExtendedProperties, rrule, rdate, exrule, exdate, originalSyncId, originalId, originalInstanceTime, originalAllDay, lastDate, hasAttendeeData, calendarId, reconcileDirty, reconcileId, guestsCanInviteOthers, guestsCanModify, guestsCanSeeGuests, organizer, is_organizer, customAppPackage, customAppUri, uid2445, hasAttachment, disAllowNewTimeProposal, responseRequested, appointmentReplyTime, categories, onlineMeetingConfLink, onlineMeetingFlags, onlineMeetingExtraData, onlineMeetingExternalLink, syncFlags, bodyType, localChangeFlags, snippet, customUid, etag, eventSavedTimeZone, flags, extraUserAction, extendJsonData, sync_data1, sync_data2, sync_data3, sync_data4, sync_data5, sync_data6, sync_data7, sync_data8, sync_data9, sync_data10, deleted, _sync_id_, dirty, mutators, lastSynced ->
    EventsSearch(
      _id,
      title,
      description,
      eventLocation,
      eventColor,
      eventColorIndex,
      eventStatus,
      selfAttendeeStatus,
      dtStart,
      dtEnd,
      duration,
      eventTimezone,
      eventEndTimezone,
      allDay,
      accessLevel,
      availability,
      hasAlarm,
      hasExtendedProperties,
      rrule,
      rdate,
      exrule,
      exdate,
      originalSyncId,
      originalId,
      originalInstanceTime,
      originalAllDay,
      lastDate,
      hasAttendeeData,
      calendarId,
      reconcileDirty,
      reconcileId,
      guestsCanInviteOthers,
      guestsCanModify,
      guestsCanSeeGuests,
      organizer,
      is_organizer,
      customAppPackage,
      customAppUri,
      uid2445,
      hasAttachment,
      disAllowNewTimeProposal,
      responseRequested,
      appointmentReplyTime,
      categories,
      onlineMeetingConfLink,
      onlineMeetingFlags,
      onlineMeetingExtraData,
      onlineMeetingExternalLink,
      syncFlags,
      bodyType,
      localChangeFlags,
      snippet,
      customUid,
      etag,
      eventSavedTimeZone,
      flags,
      extraUserAction,
      extendJsonData,
      sync_data1,
      sync_data2,
      sync_data3,
      sync_data4,
      sync_data5,
      sync_data6,
      sync_data7,
      sync_data8,
      sync_data9,
      sync_data10,
      deleted,
      _sync_id_,
      dirty,
      mutators,
      lastSynced
    )
  }

  /**
   * Reads only the customUid of one event. The mapper takes it as nullable, so an event without a
   * uid still yields an element that holds null.
   */
  public fun <T : Any> findCustomUidByEventId(_id: Long, mapper: (
    customUid: String?,
  ) -> T): Query<T> = FindCustomUidByEventIdQuery(_id) { cursor ->
    mapper(
      cursor.getString(0)
    )
  }

  /**
   * Typed form that wraps the value in FindCustomUidByEventId, which keeps the two empty cases
   * apart. No element means no event has that _id; an element holding null means the event has no
   * uid.
   */
  public fun findCustomUidByEventId(_id: Long): Query<FindCustomUidByEventId> = findCustomUidByEventId(_id) { customUid ->
    FindCustomUidByEventId(
      customUid
    )
  }

  /**
   * Counts the calendar's rows whose syncFlags equals the value. count(*) always yields one row,
   * so executeAsOne works even when the count is 0. Rows with a NULL syncFlags never match,
   * because = with NULL is not true. For example, calendar 5 with flags 2, 2 and 1 gives 2 for
   * syncFlags 2.
   */
  public fun countSyncFlags(calendarId: Long, syncFlags: Long): Query<Long> = CountSyncFlagsQuery(calendarId, syncFlags) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Clears the given sync flag from the calendar's events once a sync round has handled them.
   */
  public fun cleanUpAndHasMoreSync(calendarId: Long, syncFlags: Long) {
    // Resets only rows whose syncFlags equals the argument; rows holding another flag or NULL keep
    // theirs. For example, calendar 5 with rows at 2, 2 and 1, called with 2, ends at 0, 0 and 1,
    // and countSyncFlags(5, 2) then reads 0.
    driver.execute(-466_961_720, """UPDATE EventsSearch SET syncFlags = 0 WHERE calendarId = ? AND syncFlags = ?""", 2) {
      bindLong(0, calendarId)
      bindLong(1, syncFlags)
    }
    // Emits EventsSearch whether or not any row changed, so live queries on the table re-run after
    // every call.
    notifyQueries(-466_961_720) { emit ->
      emit("EventsSearch")
    }
  }

  /**
   * Sets sync_data8 (the mark that sends a series again) on the calendar's events of this server
   * id or series.
   */
  public fun updateSyncMark(sync_data8: String?, calendarId: Long, _sync_id: String?) {
    // The one server id is tested against both _sync_id and originalSyncId, so the series row and
    // every stored changed occurrence pointing at it get the same sync_data8 in one statement. A
    // null sync_data8 clears the mark; a null _sync_id matches no row, because = with NULL is
    // never true.
    driver.execute(1_093_570_412, """UPDATE EventsSearch SET sync_data8 = ? WHERE calendarId = ? AND (_sync_id = ? OR originalSyncId = ?)""", 4) {
      bindString(0, sync_data8)
      bindLong(1, calendarId)
      bindString(2, _sync_id)
      // The same value is bound twice, at indexes 2 and 3, because the SQL has two placeholders
      // for the one server id.
      bindString(3, _sync_id)
    }
    // Notifies EventsSearch listeners; for example, a live
    // getDirtyOrMarkedRecurrenceExceptionInCalendar then picks up the rows now marked '1'.
    notifyQueries(1_093_570_412) { emit ->
      emit("EventsSearch")
    }
  }

  /**
   * Clears the changes of the events that went up, and the marks of their occurrences.
   */
  public fun clearDirtyAndMark(_id: Collection<Long>) {
    // createArguments(count) builds one parenthesized placeholder list, for example (?, ?) for two
    // ids. The same text is used for both IN lists, so the statement takes twice as many
    // parameters as there are ids.
    val _idIndexes = createArguments(count = _id.size)
    // The statement identifier is null because the SQL text grows with the number of ids, so no
    // single cached statement fits every call. The OR originalId test clears a series together
    // with its changed occurrences; for example, ids [4] also clear the rows whose originalId is
    // 4.
    driver.execute(null, """UPDATE EventsSearch SET dirty = 0, sync_data8 = NULL WHERE _id IN $_idIndexes OR originalId IN $_idIndexes""", _id.size * 2) {
      _id.forEachIndexed { index, _id_ ->
        bindLong(index, _id_)
        // Each id is bound twice: at index i for the _id list and at i + size for the originalId
        // list. For example, ids [4, 9] bind 4 at indexes 0 and 2 and 9 at indexes 1 and 3,
        // following the order of the two placeholder lists.
        bindLong(index + _id.size, _id_)
      }
    }
    // EventsSearch listeners re-run; for example, a live getEventDirtyExceptionInCalendar drops
    // the rows now at dirty = 0.
    notifyQueries(-1_517_398_226) { emit ->
      emit("EventsSearch")
    }
  }

  /**
   * With includeDeleted = 1 (Gmail folders) an event already marked deleted is found too.
   */
  public fun <T : Any> getEventInfo(calendarId: Long, _sync_id: String, includeDeleted: Long, mapper: (
    _id: Long,
    title: String?,
    description: String?,
    eventLocation: String?,
    eventColor: Long?,
    eventColorIndex: String?,
    eventStatus: Long?,
    selfAttendeeStatus: Long,
    dtStart: Long?,
    dtEnd: Long?,
    duration: String?,
    eventTimezone: String?,
    eventEndTimezone: String?,
    allDay: Long,
    accessLevel: Long,
    availability: Long,
    hasAlarm: Long,
    hasExtendedProperties: Long,
    rrule: String?,
    rdate: String?,
    exrule: String?,
    exdate: String?,
    originalSyncId: String?,
    originalId: Long?,
    originalInstanceTime: Long?,
    originalAllDay: Long?,
    lastDate: Long?,
    hasAttendeeData: Long,
    calendarId_: Long,
    reconcileDirty: Long,
    reconcileId: String?,
    guestsCanInviteOthers: Long,
    guestsCanModify: Long,
    guestsCanSeeGuests: Long,
    organizer: String?,
    is_organizer: Long,
    customAppPackage: String?,
    customAppUri: String?,
    uid2445: String?,
    hasAttachment: Long?,
    disAllowNewTimeProposal: Long?,
    responseRequested: Long?,
    appointmentReplyTime: Long?,
    categories: String?,
    onlineMeetingConfLink: String?,
    onlineMeetingFlags: Long?,
    onlineMeetingExtraData: String?,
    onlineMeetingExternalLink: String?,
    syncFlags: Long?,
    bodyType: Long?,
    localChangeFlags: Long?,
    snippet: String?,
    customUid: String?,
    etag: String?,
    eventSavedTimeZone: String?,
    flags: Long?,
    extraUserAction: String?,
    extendJsonData: String?,
    sync_data1: String?,
    sync_data2: String?,
    sync_data3: String?,
    sync_data4: String?,
    sync_data5: String?,
    sync_data6: String?,
    sync_data7: String?,
    sync_data8: String?,
    sync_data9: String?,
    sync_data10: String?,
    deleted: Long,
    _sync_id_: String?,
    dirty: Long?,
    mutators: String?,
    lastSynced: Long?,
  ) -> T): Query<T> = GetEventInfoQuery(calendarId, _sync_id, includeDeleted) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getString(5),
      cursor.getLong(6),
      cursor.getLong(7)!!,
      cursor.getLong(8),
      cursor.getLong(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getLong(23),
      cursor.getLong(24),
      cursor.getLong(25),
      cursor.getLong(26),
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getLong(29)!!,
      cursor.getString(30),
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getString(34),
      cursor.getLong(35)!!,
      cursor.getString(36),
      cursor.getString(37),
      cursor.getString(38),
      cursor.getLong(39),
      cursor.getLong(40),
      cursor.getLong(41),
      cursor.getLong(42),
      cursor.getString(43),
      cursor.getString(44),
      cursor.getLong(45),
      cursor.getString(46),
      cursor.getString(47),
      cursor.getLong(48),
      cursor.getLong(49),
      cursor.getLong(50),
      cursor.getString(51),
      cursor.getString(52),
      cursor.getString(53),
      cursor.getString(54),
      cursor.getLong(55),
      cursor.getString(56),
      cursor.getString(57),
      cursor.getString(58),
      cursor.getString(59),
      cursor.getString(60),
      cursor.getString(61),
      cursor.getString(62),
      cursor.getString(63),
      cursor.getString(64),
      cursor.getString(65),
      cursor.getString(66),
      cursor.getString(67),
      cursor.getLong(68)!!,
      cursor.getString(69),
      cursor.getLong(70),
      cursor.getString(71),
      cursor.getLong(72)
    )
  }

  /**
   * Typed form. includeDeleted is a Long that the SQL compares with 1, so only the exact value 1
   * lets deleted rows through; 0, 2 and -1 all keep them out. For example, for an event 'X' marked
   * deleted in calendar 5, (5, 'X', 1) returns it and (5, 'X', 0) returns nothing.
   */
  public fun getEventInfo(calendarId: Long, _sync_id: String, includeDeleted: Long): Query<EventsSearch> = getEventInfo(calendarId, _sync_id, includeDeleted) { _id, title, description, eventLocation, eventColor, eventColorIndex, eventStatus, selfAttendeeStatus, dtStart, dtEnd, duration, eventTimezone, eventEndTimezone, allDay, accessLevel, availability, hasAlarm, hasExtendedProperties, rrule, rdate, exrule, exdate, originalSyncId, originalId, originalInstanceTime, originalAllDay, lastDate, hasAttendeeData, calendarId_, reconcileDirty, reconcileId, guestsCanInviteOthers, guestsCanModify, guestsCanSeeGuests, organizer, is_organizer, customAppPackage, customAppUri, uid2445, hasAttachment, disAllowNewTimeProposal, responseRequested, appointmentReplyTime, categories, onlineMeetingConfLink, onlineMeetingFlags, onlineMeetingExtraData, onlineMeetingExternalLink, syncFlags, bodyType, localChangeFlags, snippet, customUid, etag, eventSavedTimeZone, flags, extraUserAction, extendJsonData, sync_data1, sync_data2, sync_data3, sync_data4, sync_data5, sync_data6, sync_data7, sync_data8, sync_data9, sync_data10, deleted, _sync_id_, dirty, mutators, lastSynced ->
    EventsSearch(
      _id,
      title,
      description,
      eventLocation,
      eventColor,
      eventColorIndex,
      eventStatus,
      selfAttendeeStatus,
      dtStart,
      dtEnd,
      duration,
      eventTimezone,
      eventEndTimezone,
      allDay,
      accessLevel,
      availability,
      hasAlarm,
      hasExtendedProperties,
      rrule,
      rdate,
      exrule,
      exdate,
      originalSyncId,
      originalId,
      originalInstanceTime,
      originalAllDay,
      lastDate,
      hasAttendeeData,
      calendarId_,
      reconcileDirty,
      reconcileId,
      guestsCanInviteOthers,
      guestsCanModify,
      guestsCanSeeGuests,
      organizer,
      is_organizer,
      customAppPackage,
      customAppUri,
      uid2445,
      hasAttachment,
      disAllowNewTimeProposal,
      responseRequested,
      appointmentReplyTime,
      categories,
      onlineMeetingConfLink,
      onlineMeetingFlags,
      onlineMeetingExtraData,
      onlineMeetingExternalLink,
      syncFlags,
      bodyType,
      localChangeFlags,
      snippet,
      customUid,
      etag,
      eventSavedTimeZone,
      flags,
      extraUserAction,
      extendJsonData,
      sync_data1,
      sync_data2,
      sync_data3,
      sync_data4,
      sync_data5,
      sync_data6,
      sync_data7,
      sync_data8,
      sync_data9,
      sync_data10,
      deleted,
      _sync_id_,
      dirty,
      mutators,
      lastSynced
    )
  }

  /**
   * Generic read of the calendar's events whose sync_data2 equals the client id. The SQL does not
   * look at _sync_id or deleted, so a row matches on sync_data2 alone, whether or not it already
   * has a server id or is marked deleted.
   */
  public fun <T : Any> getClientId(calendarId: Long, clientId: String, mapper: (
    _id: Long,
    title: String?,
    description: String?,
    eventLocation: String?,
    eventColor: Long?,
    eventColorIndex: String?,
    eventStatus: Long?,
    selfAttendeeStatus: Long,
    dtStart: Long?,
    dtEnd: Long?,
    duration: String?,
    eventTimezone: String?,
    eventEndTimezone: String?,
    allDay: Long,
    accessLevel: Long,
    availability: Long,
    hasAlarm: Long,
    hasExtendedProperties: Long,
    rrule: String?,
    rdate: String?,
    exrule: String?,
    exdate: String?,
    originalSyncId: String?,
    originalId: Long?,
    originalInstanceTime: Long?,
    originalAllDay: Long?,
    lastDate: Long?,
    hasAttendeeData: Long,
    calendarId_: Long,
    reconcileDirty: Long,
    reconcileId: String?,
    guestsCanInviteOthers: Long,
    guestsCanModify: Long,
    guestsCanSeeGuests: Long,
    organizer: String?,
    is_organizer: Long,
    customAppPackage: String?,
    customAppUri: String?,
    uid2445: String?,
    hasAttachment: Long?,
    disAllowNewTimeProposal: Long?,
    responseRequested: Long?,
    appointmentReplyTime: Long?,
    categories: String?,
    onlineMeetingConfLink: String?,
    onlineMeetingFlags: Long?,
    onlineMeetingExtraData: String?,
    onlineMeetingExternalLink: String?,
    syncFlags: Long?,
    bodyType: Long?,
    localChangeFlags: Long?,
    snippet: String?,
    customUid: String?,
    etag: String?,
    eventSavedTimeZone: String?,
    flags: Long?,
    extraUserAction: String?,
    extendJsonData: String?,
    sync_data1: String?,
    sync_data2: String?,
    sync_data3: String?,
    sync_data4: String?,
    sync_data5: String?,
    sync_data6: String?,
    sync_data7: String?,
    sync_data8: String?,
    sync_data9: String?,
    sync_data10: String?,
    deleted: Long,
    _sync_id: String?,
    dirty: Long?,
    mutators: String?,
    lastSynced: Long?,
  ) -> T): Query<T> = GetClientIdQuery(calendarId, clientId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getString(5),
      cursor.getLong(6),
      cursor.getLong(7)!!,
      cursor.getLong(8),
      cursor.getLong(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getLong(23),
      cursor.getLong(24),
      cursor.getLong(25),
      cursor.getLong(26),
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getLong(29)!!,
      cursor.getString(30),
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getString(34),
      cursor.getLong(35)!!,
      cursor.getString(36),
      cursor.getString(37),
      cursor.getString(38),
      cursor.getLong(39),
      cursor.getLong(40),
      cursor.getLong(41),
      cursor.getLong(42),
      cursor.getString(43),
      cursor.getString(44),
      cursor.getLong(45),
      cursor.getString(46),
      cursor.getString(47),
      cursor.getLong(48),
      cursor.getLong(49),
      cursor.getLong(50),
      cursor.getString(51),
      cursor.getString(52),
      cursor.getString(53),
      cursor.getString(54),
      cursor.getLong(55),
      cursor.getString(56),
      cursor.getString(57),
      cursor.getString(58),
      cursor.getString(59),
      cursor.getString(60),
      cursor.getString(61),
      cursor.getString(62),
      cursor.getString(63),
      cursor.getString(64),
      cursor.getString(65),
      cursor.getString(66),
      cursor.getString(67),
      cursor.getLong(68)!!,
      cursor.getString(69),
      cursor.getLong(70),
      cursor.getString(71),
      cursor.getLong(72)
    )
  }

  /**
   * Typed form. clientId is non-null, so a row whose sync_data2 is NULL never matches.
   */
  public fun getClientId(calendarId: Long, clientId: String): Query<EventsSearch> = getClientId(calendarId, clientId) { _id, title, description, eventLocation, eventColor, eventColorIndex, eventStatus, selfAttendeeStatus, dtStart, dtEnd, duration, eventTimezone, eventEndTimezone, allDay, accessLevel, availability, hasAlarm, hasExtendedProperties, rrule, rdate, exrule, exdate, originalSyncId, originalId, originalInstanceTime, originalAllDay, lastDate, hasAttendeeData, calendarId_, reconcileDirty, reconcileId, guestsCanInviteOthers, guestsCanModify, guestsCanSeeGuests, organizer, is_organizer, customAppPackage, customAppUri, uid2445, hasAttachment, disAllowNewTimeProposal, responseRequested, appointmentReplyTime, categories, onlineMeetingConfLink, onlineMeetingFlags, onlineMeetingExtraData, onlineMeetingExternalLink, syncFlags, bodyType, localChangeFlags, snippet, customUid, etag, eventSavedTimeZone, flags, extraUserAction, extendJsonData, sync_data1, sync_data2, sync_data3, sync_data4, sync_data5, sync_data6, sync_data7, sync_data8, sync_data9, sync_data10, deleted, _sync_id, dirty, mutators, lastSynced ->
    EventsSearch(
      _id,
      title,
      description,
      eventLocation,
      eventColor,
      eventColorIndex,
      eventStatus,
      selfAttendeeStatus,
      dtStart,
      dtEnd,
      duration,
      eventTimezone,
      eventEndTimezone,
      allDay,
      accessLevel,
      availability,
      hasAlarm,
      hasExtendedProperties,
      rrule,
      rdate,
      exrule,
      exdate,
      originalSyncId,
      originalId,
      originalInstanceTime,
      originalAllDay,
      lastDate,
      hasAttendeeData,
      calendarId_,
      reconcileDirty,
      reconcileId,
      guestsCanInviteOthers,
      guestsCanModify,
      guestsCanSeeGuests,
      organizer,
      is_organizer,
      customAppPackage,
      customAppUri,
      uid2445,
      hasAttachment,
      disAllowNewTimeProposal,
      responseRequested,
      appointmentReplyTime,
      categories,
      onlineMeetingConfLink,
      onlineMeetingFlags,
      onlineMeetingExtraData,
      onlineMeetingExternalLink,
      syncFlags,
      bodyType,
      localChangeFlags,
      snippet,
      customUid,
      etag,
      eventSavedTimeZone,
      flags,
      extraUserAction,
      extendJsonData,
      sync_data1,
      sync_data2,
      sync_data3,
      sync_data4,
      sync_data5,
      sync_data6,
      sync_data7,
      sync_data8,
      sync_data9,
      sync_data10,
      deleted,
      _sync_id,
      dirty,
      mutators,
      lastSynced
    )
  }

  /**
   * Generic read of all 73 columns for the rows of one calendar whose originalSyncId equals the
   * given series server id. It has no typed overload, so every caller supplies its own lambda.
   * Deleted and clean rows come back alongside dirty ones, because the SQL tests neither column.
   */
  public fun <T : Any> getEventByOriginalSyncIdAndCalendarId(originalSyncId: String, calendarId: Long, mapper: (
    _id: Long,
    title: String?,
    description: String?,
    eventLocation: String?,
    eventColor: Long?,
    eventColorIndex: String?,
    eventStatus: Long?,
    selfAttendeeStatus: Long,
    dtStart: Long?,
    dtEnd: Long?,
    duration: String?,
    eventTimezone: String?,
    eventEndTimezone: String?,
    allDay: Long,
    accessLevel: Long,
    availability: Long,
    hasAlarm: Long,
    hasExtendedProperties: Long,
    rrule: String?,
    rdate: String?,
    exrule: String?,
    exdate: String?,
    originalSyncId_: String?,
    originalId: Long?,
    originalInstanceTime: Long?,
    originalAllDay: Long?,
    lastDate: Long?,
    hasAttendeeData: Long,
    calendarId_: Long,
    reconcileDirty: Long,
    reconcileId: String?,
    guestsCanInviteOthers: Long,
    guestsCanModify: Long,
    guestsCanSeeGuests: Long,
    organizer: String?,
    is_organizer: Long,
    customAppPackage: String?,
    customAppUri: String?,
    uid2445: String?,
    hasAttachment: Long?,
    disAllowNewTimeProposal: Long?,
    responseRequested: Long?,
    appointmentReplyTime: Long?,
    categories: String?,
    onlineMeetingConfLink: String?,
    onlineMeetingFlags: Long?,
    onlineMeetingExtraData: String?,
    onlineMeetingExternalLink: String?,
    syncFlags: Long?,
    bodyType: Long?,
    localChangeFlags: Long?,
    snippet: String?,
    customUid: String?,
    etag: String?,
    eventSavedTimeZone: String?,
    flags: Long?,
    extraUserAction: String?,
    extendJsonData: String?,
    sync_data1: String?,
    sync_data2: String?,
    sync_data3: String?,
    sync_data4: String?,
    sync_data5: String?,
    sync_data6: String?,
    sync_data7: String?,
    sync_data8: String?,
    sync_data9: String?,
    sync_data10: String?,
    deleted: Long,
    _sync_id: String?,
    dirty: Long?,
    mutators: String?,
    lastSynced: Long?,
  ) -> T): Query<T> = GetEventByOriginalSyncIdAndCalendarIdQuery(originalSyncId, calendarId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getString(5),
      cursor.getLong(6),
      cursor.getLong(7)!!,
      cursor.getLong(8),
      cursor.getLong(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getLong(23),
      cursor.getLong(24),
      cursor.getLong(25),
      cursor.getLong(26),
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getLong(29)!!,
      cursor.getString(30),
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getString(34),
      cursor.getLong(35)!!,
      cursor.getString(36),
      cursor.getString(37),
      cursor.getString(38),
      cursor.getLong(39),
      cursor.getLong(40),
      cursor.getLong(41),
      cursor.getLong(42),
      cursor.getString(43),
      cursor.getString(44),
      cursor.getLong(45),
      cursor.getString(46),
      cursor.getString(47),
      cursor.getLong(48),
      cursor.getLong(49),
      cursor.getLong(50),
      cursor.getString(51),
      cursor.getString(52),
      cursor.getString(53),
      cursor.getString(54),
      cursor.getLong(55),
      cursor.getString(56),
      cursor.getString(57),
      cursor.getString(58),
      cursor.getString(59),
      cursor.getString(60),
      cursor.getString(61),
      cursor.getString(62),
      cursor.getString(63),
      cursor.getString(64),
      cursor.getString(65),
      cursor.getString(66),
      cursor.getString(67),
      cursor.getLong(68)!!,
      cursor.getString(69),
      cursor.getLong(70),
      cursor.getString(71),
      cursor.getLong(72)
    )
  }

  /**
   * Generic read of the calendar's changed occurrences with dirty = 1, picked by originalSyncId IS
   * NOT NULL. An occurrence whose originalSyncId is still NULL is not returned even when it is
   * dirty. A row with dirty NULL or 0 is left out by the strict = 1 test.
   */
  public fun <T : Any> getEventDirtyExceptionInCalendar(calendarId: Long, mapper: (
    _id: Long,
    title: String?,
    description: String?,
    eventLocation: String?,
    eventColor: Long?,
    eventColorIndex: String?,
    eventStatus: Long?,
    selfAttendeeStatus: Long,
    dtStart: Long?,
    dtEnd: Long?,
    duration: String?,
    eventTimezone: String?,
    eventEndTimezone: String?,
    allDay: Long,
    accessLevel: Long,
    availability: Long,
    hasAlarm: Long,
    hasExtendedProperties: Long,
    rrule: String?,
    rdate: String?,
    exrule: String?,
    exdate: String?,
    originalSyncId: String?,
    originalId: Long?,
    originalInstanceTime: Long?,
    originalAllDay: Long?,
    lastDate: Long?,
    hasAttendeeData: Long,
    calendarId_: Long,
    reconcileDirty: Long,
    reconcileId: String?,
    guestsCanInviteOthers: Long,
    guestsCanModify: Long,
    guestsCanSeeGuests: Long,
    organizer: String?,
    is_organizer: Long,
    customAppPackage: String?,
    customAppUri: String?,
    uid2445: String?,
    hasAttachment: Long?,
    disAllowNewTimeProposal: Long?,
    responseRequested: Long?,
    appointmentReplyTime: Long?,
    categories: String?,
    onlineMeetingConfLink: String?,
    onlineMeetingFlags: Long?,
    onlineMeetingExtraData: String?,
    onlineMeetingExternalLink: String?,
    syncFlags: Long?,
    bodyType: Long?,
    localChangeFlags: Long?,
    snippet: String?,
    customUid: String?,
    etag: String?,
    eventSavedTimeZone: String?,
    flags: Long?,
    extraUserAction: String?,
    extendJsonData: String?,
    sync_data1: String?,
    sync_data2: String?,
    sync_data3: String?,
    sync_data4: String?,
    sync_data5: String?,
    sync_data6: String?,
    sync_data7: String?,
    sync_data8: String?,
    sync_data9: String?,
    sync_data10: String?,
    deleted: Long,
    _sync_id: String?,
    dirty: Long?,
    mutators: String?,
    lastSynced: Long?,
  ) -> T): Query<T> = GetEventDirtyExceptionInCalendarQuery(calendarId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getString(5),
      cursor.getLong(6),
      cursor.getLong(7)!!,
      cursor.getLong(8),
      cursor.getLong(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getLong(23),
      cursor.getLong(24),
      cursor.getLong(25),
      cursor.getLong(26),
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getLong(29)!!,
      cursor.getString(30),
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getString(34),
      cursor.getLong(35)!!,
      cursor.getString(36),
      cursor.getString(37),
      cursor.getString(38),
      cursor.getLong(39),
      cursor.getLong(40),
      cursor.getLong(41),
      cursor.getLong(42),
      cursor.getString(43),
      cursor.getString(44),
      cursor.getLong(45),
      cursor.getString(46),
      cursor.getString(47),
      cursor.getLong(48),
      cursor.getLong(49),
      cursor.getLong(50),
      cursor.getString(51),
      cursor.getString(52),
      cursor.getString(53),
      cursor.getString(54),
      cursor.getLong(55),
      cursor.getString(56),
      cursor.getString(57),
      cursor.getString(58),
      cursor.getString(59),
      cursor.getString(60),
      cursor.getString(61),
      cursor.getString(62),
      cursor.getString(63),
      cursor.getString(64),
      cursor.getString(65),
      cursor.getString(66),
      cursor.getString(67),
      cursor.getLong(68)!!,
      cursor.getString(69),
      cursor.getLong(70),
      cursor.getString(71),
      cursor.getLong(72)
    )
  }

  /**
   * Counts the calendar's rows whose originalSyncId equals the given id. count(*) yields one row
   * even when nothing matches, so the mapper's !! always has a value; for example, a series id
   * with no stored occurrences gives 0.
   */
  public fun countEventSyncMark(originalSyncId: String, calendarId: Long): Query<Long> = CountEventSyncMarkQuery(originalSyncId, calendarId) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * The sync mark is kept in sync_data8 ('1' when set).
   */
  public fun <T : Any> getDirtyOrMarkedRecurrenceExceptionInCalendar(calendarId: Long, mapper: (
    _id: Long,
    title: String?,
    description: String?,
    eventLocation: String?,
    eventColor: Long?,
    eventColorIndex: String?,
    eventStatus: Long?,
    selfAttendeeStatus: Long,
    dtStart: Long?,
    dtEnd: Long?,
    duration: String?,
    eventTimezone: String?,
    eventEndTimezone: String?,
    allDay: Long,
    accessLevel: Long,
    availability: Long,
    hasAlarm: Long,
    hasExtendedProperties: Long,
    rrule: String?,
    rdate: String?,
    exrule: String?,
    exdate: String?,
    originalSyncId: String?,
    originalId: Long?,
    originalInstanceTime: Long?,
    originalAllDay: Long?,
    lastDate: Long?,
    hasAttendeeData: Long,
    calendarId_: Long,
    reconcileDirty: Long,
    reconcileId: String?,
    guestsCanInviteOthers: Long,
    guestsCanModify: Long,
    guestsCanSeeGuests: Long,
    organizer: String?,
    is_organizer: Long,
    customAppPackage: String?,
    customAppUri: String?,
    uid2445: String?,
    hasAttachment: Long?,
    disAllowNewTimeProposal: Long?,
    responseRequested: Long?,
    appointmentReplyTime: Long?,
    categories: String?,
    onlineMeetingConfLink: String?,
    onlineMeetingFlags: Long?,
    onlineMeetingExtraData: String?,
    onlineMeetingExternalLink: String?,
    syncFlags: Long?,
    bodyType: Long?,
    localChangeFlags: Long?,
    snippet: String?,
    customUid: String?,
    etag: String?,
    eventSavedTimeZone: String?,
    flags: Long?,
    extraUserAction: String?,
    extendJsonData: String?,
    sync_data1: String?,
    sync_data2: String?,
    sync_data3: String?,
    sync_data4: String?,
    sync_data5: String?,
    sync_data6: String?,
    sync_data7: String?,
    sync_data8: String?,
    sync_data9: String?,
    sync_data10: String?,
    deleted: Long,
    _sync_id: String?,
    dirty: Long?,
    mutators: String?,
    lastSynced: Long?,
  ) -> T): Query<T> = GetDirtyOrMarkedRecurrenceExceptionInCalendarQuery(calendarId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getString(5),
      cursor.getLong(6),
      cursor.getLong(7)!!,
      cursor.getLong(8),
      cursor.getLong(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getLong(23),
      cursor.getLong(24),
      cursor.getLong(25),
      cursor.getLong(26),
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getLong(29)!!,
      cursor.getString(30),
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getString(34),
      cursor.getLong(35)!!,
      cursor.getString(36),
      cursor.getString(37),
      cursor.getString(38),
      cursor.getLong(39),
      cursor.getLong(40),
      cursor.getLong(41),
      cursor.getLong(42),
      cursor.getString(43),
      cursor.getString(44),
      cursor.getLong(45),
      cursor.getString(46),
      cursor.getString(47),
      cursor.getLong(48),
      cursor.getLong(49),
      cursor.getLong(50),
      cursor.getString(51),
      cursor.getString(52),
      cursor.getString(53),
      cursor.getString(54),
      cursor.getLong(55),
      cursor.getString(56),
      cursor.getString(57),
      cursor.getString(58),
      cursor.getString(59),
      cursor.getString(60),
      cursor.getString(61),
      cursor.getString(62),
      cursor.getString(63),
      cursor.getString(64),
      cursor.getString(65),
      cursor.getString(66),
      cursor.getString(67),
      cursor.getLong(68)!!,
      cursor.getString(69),
      cursor.getLong(70),
      cursor.getString(71),
      cursor.getLong(72)
    )
  }

  /**
   * Generic read of customUid for the event with this server id in the calendar. With _sync_id
   * null, the IS form returns one uid per event of the calendar that lacks a server id, so the
   * result is a list rather than a single value. The mapper takes each uid as nullable.
   */
  public fun <T : Any> getUidOriginalEvent(_sync_id: String?, calendarId: Long, mapper: (
    customUid: String?,
  ) -> T): Query<T> = GetUidOriginalEventQuery(_sync_id, calendarId) { cursor ->
    mapper(
      cursor.getString(0)
    )
  }

  /**
   * Typed form that wraps each uid in GetUidOriginalEvent. Several elements come back when the
   * calendar holds more than one event with that server id.
   */
  public fun getUidOriginalEvent(_sync_id: String?, calendarId: Long): Query<GetUidOriginalEvent> = getUidOriginalEvent(_sync_id, calendarId) { customUid ->
    GetUidOriginalEvent(
      customUid
    )
  }

  /**
   * Generic read for the New case: the calendar's rows with originalId NULL (no changed
   * occurrences), _sync_id NULL and deleted = 0 that are dirty or carry sync_data8 = '1'. For
   * example, an event saved here with dirty 1 appears here; once a _sync_id is written to it, it
   * moves to the Change read.
   */
  public fun <T : Any> getDirtyOrMarkedTopLevelInCalendarNewEvent(calendarId: Long, mapper: (
    _id: Long,
    title: String?,
    description: String?,
    eventLocation: String?,
    eventColor: Long?,
    eventColorIndex: String?,
    eventStatus: Long?,
    selfAttendeeStatus: Long,
    dtStart: Long?,
    dtEnd: Long?,
    duration: String?,
    eventTimezone: String?,
    eventEndTimezone: String?,
    allDay: Long,
    accessLevel: Long,
    availability: Long,
    hasAlarm: Long,
    hasExtendedProperties: Long,
    rrule: String?,
    rdate: String?,
    exrule: String?,
    exdate: String?,
    originalSyncId: String?,
    originalId: Long?,
    originalInstanceTime: Long?,
    originalAllDay: Long?,
    lastDate: Long?,
    hasAttendeeData: Long,
    calendarId_: Long,
    reconcileDirty: Long,
    reconcileId: String?,
    guestsCanInviteOthers: Long,
    guestsCanModify: Long,
    guestsCanSeeGuests: Long,
    organizer: String?,
    is_organizer: Long,
    customAppPackage: String?,
    customAppUri: String?,
    uid2445: String?,
    hasAttachment: Long?,
    disAllowNewTimeProposal: Long?,
    responseRequested: Long?,
    appointmentReplyTime: Long?,
    categories: String?,
    onlineMeetingConfLink: String?,
    onlineMeetingFlags: Long?,
    onlineMeetingExtraData: String?,
    onlineMeetingExternalLink: String?,
    syncFlags: Long?,
    bodyType: Long?,
    localChangeFlags: Long?,
    snippet: String?,
    customUid: String?,
    etag: String?,
    eventSavedTimeZone: String?,
    flags: Long?,
    extraUserAction: String?,
    extendJsonData: String?,
    sync_data1: String?,
    sync_data2: String?,
    sync_data3: String?,
    sync_data4: String?,
    sync_data5: String?,
    sync_data6: String?,
    sync_data7: String?,
    sync_data8: String?,
    sync_data9: String?,
    sync_data10: String?,
    deleted: Long,
    _sync_id: String?,
    dirty: Long?,
    mutators: String?,
    lastSynced: Long?,
  ) -> T): Query<T> = GetDirtyOrMarkedTopLevelInCalendarNewEventQuery(calendarId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getString(5),
      cursor.getLong(6),
      cursor.getLong(7)!!,
      cursor.getLong(8),
      cursor.getLong(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getLong(23),
      cursor.getLong(24),
      cursor.getLong(25),
      cursor.getLong(26),
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getLong(29)!!,
      cursor.getString(30),
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getString(34),
      cursor.getLong(35)!!,
      cursor.getString(36),
      cursor.getString(37),
      cursor.getString(38),
      cursor.getLong(39),
      cursor.getLong(40),
      cursor.getLong(41),
      cursor.getLong(42),
      cursor.getString(43),
      cursor.getString(44),
      cursor.getLong(45),
      cursor.getString(46),
      cursor.getString(47),
      cursor.getLong(48),
      cursor.getLong(49),
      cursor.getLong(50),
      cursor.getString(51),
      cursor.getString(52),
      cursor.getString(53),
      cursor.getString(54),
      cursor.getLong(55),
      cursor.getString(56),
      cursor.getString(57),
      cursor.getString(58),
      cursor.getString(59),
      cursor.getString(60),
      cursor.getString(61),
      cursor.getString(62),
      cursor.getString(63),
      cursor.getString(64),
      cursor.getString(65),
      cursor.getString(66),
      cursor.getString(67),
      cursor.getLong(68)!!,
      cursor.getString(69),
      cursor.getLong(70),
      cursor.getString(71),
      cursor.getLong(72)
    )
  }

  /**
   * Generic read for the Change case. The filter is the same as the New read except for _sync_id
   * IS NOT NULL, so it returns not-deleted top-level rows that have a server id and are dirty or
   * marked. A series marked '1' by updateSyncMark appears here even when its dirty is 0.
   */
  public fun <T : Any> getDirtyOrMarkedTopLevelInCalendarChangeEvent(calendarId: Long, mapper: (
    _id: Long,
    title: String?,
    description: String?,
    eventLocation: String?,
    eventColor: Long?,
    eventColorIndex: String?,
    eventStatus: Long?,
    selfAttendeeStatus: Long,
    dtStart: Long?,
    dtEnd: Long?,
    duration: String?,
    eventTimezone: String?,
    eventEndTimezone: String?,
    allDay: Long,
    accessLevel: Long,
    availability: Long,
    hasAlarm: Long,
    hasExtendedProperties: Long,
    rrule: String?,
    rdate: String?,
    exrule: String?,
    exdate: String?,
    originalSyncId: String?,
    originalId: Long?,
    originalInstanceTime: Long?,
    originalAllDay: Long?,
    lastDate: Long?,
    hasAttendeeData: Long,
    calendarId_: Long,
    reconcileDirty: Long,
    reconcileId: String?,
    guestsCanInviteOthers: Long,
    guestsCanModify: Long,
    guestsCanSeeGuests: Long,
    organizer: String?,
    is_organizer: Long,
    customAppPackage: String?,
    customAppUri: String?,
    uid2445: String?,
    hasAttachment: Long?,
    disAllowNewTimeProposal: Long?,
    responseRequested: Long?,
    appointmentReplyTime: Long?,
    categories: String?,
    onlineMeetingConfLink: String?,
    onlineMeetingFlags: Long?,
    onlineMeetingExtraData: String?,
    onlineMeetingExternalLink: String?,
    syncFlags: Long?,
    bodyType: Long?,
    localChangeFlags: Long?,
    snippet: String?,
    customUid: String?,
    etag: String?,
    eventSavedTimeZone: String?,
    flags: Long?,
    extraUserAction: String?,
    extendJsonData: String?,
    sync_data1: String?,
    sync_data2: String?,
    sync_data3: String?,
    sync_data4: String?,
    sync_data5: String?,
    sync_data6: String?,
    sync_data7: String?,
    sync_data8: String?,
    sync_data9: String?,
    sync_data10: String?,
    deleted: Long,
    _sync_id: String?,
    dirty: Long?,
    mutators: String?,
    lastSynced: Long?,
  ) -> T): Query<T> = GetDirtyOrMarkedTopLevelInCalendarChangeEventQuery(calendarId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getString(5),
      cursor.getLong(6),
      cursor.getLong(7)!!,
      cursor.getLong(8),
      cursor.getLong(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getLong(23),
      cursor.getLong(24),
      cursor.getLong(25),
      cursor.getLong(26),
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getLong(29)!!,
      cursor.getString(30),
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getString(34),
      cursor.getLong(35)!!,
      cursor.getString(36),
      cursor.getString(37),
      cursor.getString(38),
      cursor.getLong(39),
      cursor.getLong(40),
      cursor.getLong(41),
      cursor.getLong(42),
      cursor.getString(43),
      cursor.getString(44),
      cursor.getLong(45),
      cursor.getString(46),
      cursor.getString(47),
      cursor.getLong(48),
      cursor.getLong(49),
      cursor.getLong(50),
      cursor.getString(51),
      cursor.getString(52),
      cursor.getString(53),
      cursor.getString(54),
      cursor.getLong(55),
      cursor.getString(56),
      cursor.getString(57),
      cursor.getString(58),
      cursor.getString(59),
      cursor.getString(60),
      cursor.getString(61),
      cursor.getString(62),
      cursor.getString(63),
      cursor.getString(64),
      cursor.getString(65),
      cursor.getString(66),
      cursor.getString(67),
      cursor.getLong(68)!!,
      cursor.getString(69),
      cursor.getLong(70),
      cursor.getString(71),
      cursor.getLong(72)
    )
  }

  /**
   * Generic read for the Delete case: the Change filter with deleted = 1. A row marked deleted but
   * without a _sync_id falls into none of the three reads, because New and Change need deleted = 0
   * and this one needs a server id. A deleted row with dirty 0 and no mark is left out as well.
   */
  public fun <T : Any> getDirtyOrMarkedTopLevelInCalendarDeleteEvent(calendarId: Long, mapper: (
    _id: Long,
    title: String?,
    description: String?,
    eventLocation: String?,
    eventColor: Long?,
    eventColorIndex: String?,
    eventStatus: Long?,
    selfAttendeeStatus: Long,
    dtStart: Long?,
    dtEnd: Long?,
    duration: String?,
    eventTimezone: String?,
    eventEndTimezone: String?,
    allDay: Long,
    accessLevel: Long,
    availability: Long,
    hasAlarm: Long,
    hasExtendedProperties: Long,
    rrule: String?,
    rdate: String?,
    exrule: String?,
    exdate: String?,
    originalSyncId: String?,
    originalId: Long?,
    originalInstanceTime: Long?,
    originalAllDay: Long?,
    lastDate: Long?,
    hasAttendeeData: Long,
    calendarId_: Long,
    reconcileDirty: Long,
    reconcileId: String?,
    guestsCanInviteOthers: Long,
    guestsCanModify: Long,
    guestsCanSeeGuests: Long,
    organizer: String?,
    is_organizer: Long,
    customAppPackage: String?,
    customAppUri: String?,
    uid2445: String?,
    hasAttachment: Long?,
    disAllowNewTimeProposal: Long?,
    responseRequested: Long?,
    appointmentReplyTime: Long?,
    categories: String?,
    onlineMeetingConfLink: String?,
    onlineMeetingFlags: Long?,
    onlineMeetingExtraData: String?,
    onlineMeetingExternalLink: String?,
    syncFlags: Long?,
    bodyType: Long?,
    localChangeFlags: Long?,
    snippet: String?,
    customUid: String?,
    etag: String?,
    eventSavedTimeZone: String?,
    flags: Long?,
    extraUserAction: String?,
    extendJsonData: String?,
    sync_data1: String?,
    sync_data2: String?,
    sync_data3: String?,
    sync_data4: String?,
    sync_data5: String?,
    sync_data6: String?,
    sync_data7: String?,
    sync_data8: String?,
    sync_data9: String?,
    sync_data10: String?,
    deleted: Long,
    _sync_id: String?,
    dirty: Long?,
    mutators: String?,
    lastSynced: Long?,
  ) -> T): Query<T> = GetDirtyOrMarkedTopLevelInCalendarDeleteEventQuery(calendarId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getString(5),
      cursor.getLong(6),
      cursor.getLong(7)!!,
      cursor.getLong(8),
      cursor.getLong(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getLong(23),
      cursor.getLong(24),
      cursor.getLong(25),
      cursor.getLong(26),
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getLong(29)!!,
      cursor.getString(30),
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getString(34),
      cursor.getLong(35)!!,
      cursor.getString(36),
      cursor.getString(37),
      cursor.getString(38),
      cursor.getLong(39),
      cursor.getLong(40),
      cursor.getLong(41),
      cursor.getLong(42),
      cursor.getString(43),
      cursor.getString(44),
      cursor.getLong(45),
      cursor.getString(46),
      cursor.getString(47),
      cursor.getLong(48),
      cursor.getLong(49),
      cursor.getLong(50),
      cursor.getString(51),
      cursor.getString(52),
      cursor.getString(53),
      cursor.getString(54),
      cursor.getLong(55),
      cursor.getString(56),
      cursor.getString(57),
      cursor.getString(58),
      cursor.getString(59),
      cursor.getString(60),
      cursor.getString(61),
      cursor.getString(62),
      cursor.getString(63),
      cursor.getString(64),
      cursor.getString(65),
      cursor.getString(66),
      cursor.getString(67),
      cursor.getLong(68)!!,
      cursor.getString(69),
      cursor.getLong(70),
      cursor.getString(71),
      cursor.getLong(72)
    )
  }

  /**
   * Query object for getEventById. It keeps _id as a property, so each execute, including re-runs
   * after a change notification, binds the same value. The mapper passed in is the 73-column one
   * built by the generic getEventById.
   */
  private inner class GetEventByIdQuery<out T : Any>(
    public val _id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers with the driver on EventsSearch, the only table this query reads. Every write in
     * this class emits that name, so each of them re-runs a query that has listeners.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("EventsSearch", listener = listener)
    }

    /**
     * Removes the listener from the same table name that addListener used; the two names must stay
     * equal, or a listener is left registered.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("EventsSearch", listener = listener)
    }

    /**
     * The SQL text never changes, so the statement has a constant identifier. The SELECT list sets
     * the column order that every full-row mapper in this class relies on, from index 0 (_id) to
     * index 72 (lastSynced).
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_121_724_731, """SELECT EventsSearch._id, EventsSearch.title, EventsSearch.description, EventsSearch.eventLocation, EventsSearch.eventColor, EventsSearch.eventColorIndex, EventsSearch.eventStatus, EventsSearch.selfAttendeeStatus, EventsSearch.dtStart, EventsSearch.dtEnd, EventsSearch.duration, EventsSearch.eventTimezone, EventsSearch.eventEndTimezone, EventsSearch.allDay, EventsSearch.accessLevel, EventsSearch.availability, EventsSearch.hasAlarm, EventsSearch.hasExtendedProperties, EventsSearch.rrule, EventsSearch.rdate, EventsSearch.exrule, EventsSearch.exdate, EventsSearch.originalSyncId, EventsSearch.originalId, EventsSearch.originalInstanceTime, EventsSearch.originalAllDay, EventsSearch.lastDate, EventsSearch.hasAttendeeData, EventsSearch.calendarId, EventsSearch.reconcileDirty, EventsSearch.reconcileId, EventsSearch.guestsCanInviteOthers, EventsSearch.guestsCanModify, EventsSearch.guestsCanSeeGuests, EventsSearch.organizer, EventsSearch.is_organizer, EventsSearch.customAppPackage, EventsSearch.customAppUri, EventsSearch.uid2445, EventsSearch.hasAttachment, EventsSearch.disAllowNewTimeProposal, EventsSearch.responseRequested, EventsSearch.appointmentReplyTime, EventsSearch.categories, EventsSearch.onlineMeetingConfLink, EventsSearch.onlineMeetingFlags, EventsSearch.onlineMeetingExtraData, EventsSearch.onlineMeetingExternalLink, EventsSearch.syncFlags, EventsSearch.bodyType, EventsSearch.localChangeFlags, EventsSearch.snippet, EventsSearch.customUid, EventsSearch.etag, EventsSearch.eventSavedTimeZone, EventsSearch.flags, EventsSearch.extraUserAction, EventsSearch.extendJsonData, EventsSearch.sync_data1, EventsSearch.sync_data2, EventsSearch.sync_data3, EventsSearch.sync_data4, EventsSearch.sync_data5, EventsSearch.sync_data6, EventsSearch.sync_data7, EventsSearch.sync_data8, EventsSearch.sync_data9, EventsSearch.sync_data10, EventsSearch.deleted, EventsSearch._sync_id, EventsSearch.dirty, EventsSearch.mutators, EventsSearch.lastSynced FROM EventsSearch WHERE EventsSearch._id = ?""", mapper, 1) {
      bindLong(0, _id)
    }

    /**
     * The name this Query prints as: the source file and the label of the statement.
     */
    override fun toString(): String = "EventsSearch.sq:getEventById"
  }

  /**
   * Query object for getEventValueById. It is bound by _id like the full-row read, but has its own
   * six-column result.
   */
  private inner class GetEventValueByIdQuery<out T : Any>(
    public val _id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("EventsSearch", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("EventsSearch", listener = listener)
    }

    /**
     * getEventValueById reads the SELECT order _sync_id, sync_data2, originalId,
     * originalInstanceTime, originalAllDay, originalSyncId at indexes 0 to 5. Adding or moving a
     * column here means shifting those reads.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_268_472_368, """SELECT _sync_id, sync_data2, originalId, originalInstanceTime, originalAllDay, originalSyncId FROM EventsSearch WHERE _id = ?""", mapper, 1) {
      bindLong(0, _id)
    }

    override fun toString(): String = "EventsSearch.sq:getEventValueById"
  }

  /**
   * Query object for getEventByServerIdAndCalendarId. Its _sync_id is nullable and decides, on
   * every execute, which of two SQL texts runs.
   */
  private inner class GetEventByServerIdAndCalendarIdQuery<out T : Any>(
    public val _sync_id: String?,
    public val calendarId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on EventsSearch only. The query has no join; calendarId is a column of the event row
     * itself.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("EventsSearch", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("EventsSearch", listener = listener)
    }

    /**
     * Kotlin chooses the operator before the SQL is sent. A null _sync_id gives _sync_id IS ?,
     * which a NULL bind turns into a test for NULL; a value gives _sync_id = ?. Because the text
     * has two forms, the identifier is null and no constant cached statement is used. For example,
     * ("42", 5) runs the = form with '42' and 5, and (null, 5) runs the IS form with NULL and 5.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """SELECT EventsSearch._id, EventsSearch.title, EventsSearch.description, EventsSearch.eventLocation, EventsSearch.eventColor, EventsSearch.eventColorIndex, EventsSearch.eventStatus, EventsSearch.selfAttendeeStatus, EventsSearch.dtStart, EventsSearch.dtEnd, EventsSearch.duration, EventsSearch.eventTimezone, EventsSearch.eventEndTimezone, EventsSearch.allDay, EventsSearch.accessLevel, EventsSearch.availability, EventsSearch.hasAlarm, EventsSearch.hasExtendedProperties, EventsSearch.rrule, EventsSearch.rdate, EventsSearch.exrule, EventsSearch.exdate, EventsSearch.originalSyncId, EventsSearch.originalId, EventsSearch.originalInstanceTime, EventsSearch.originalAllDay, EventsSearch.lastDate, EventsSearch.hasAttendeeData, EventsSearch.calendarId, EventsSearch.reconcileDirty, EventsSearch.reconcileId, EventsSearch.guestsCanInviteOthers, EventsSearch.guestsCanModify, EventsSearch.guestsCanSeeGuests, EventsSearch.organizer, EventsSearch.is_organizer, EventsSearch.customAppPackage, EventsSearch.customAppUri, EventsSearch.uid2445, EventsSearch.hasAttachment, EventsSearch.disAllowNewTimeProposal, EventsSearch.responseRequested, EventsSearch.appointmentReplyTime, EventsSearch.categories, EventsSearch.onlineMeetingConfLink, EventsSearch.onlineMeetingFlags, EventsSearch.onlineMeetingExtraData, EventsSearch.onlineMeetingExternalLink, EventsSearch.syncFlags, EventsSearch.bodyType, EventsSearch.localChangeFlags, EventsSearch.snippet, EventsSearch.customUid, EventsSearch.etag, EventsSearch.eventSavedTimeZone, EventsSearch.flags, EventsSearch.extraUserAction, EventsSearch.extendJsonData, EventsSearch.sync_data1, EventsSearch.sync_data2, EventsSearch.sync_data3, EventsSearch.sync_data4, EventsSearch.sync_data5, EventsSearch.sync_data6, EventsSearch.sync_data7, EventsSearch.sync_data8, EventsSearch.sync_data9, EventsSearch.sync_data10, EventsSearch.deleted, EventsSearch._sync_id, EventsSearch.dirty, EventsSearch.mutators, EventsSearch.lastSynced FROM EventsSearch WHERE EventsSearch._sync_id ${ if (_sync_id == null) "IS" else "=" } ? AND EventsSearch.calendarId = ?""", mapper, 2) {
      // bindString accepts null, which is the value the IS form compares with.
      bindString(0, _sync_id)
      bindLong(1, calendarId)
    }

    override fun toString(): String = "EventsSearch.sq:getEventByServerIdAndCalendarId"
  }

  /**
   * Query object for findLocalEvents, keyed by mailboxKey alone.
   */
  private inner class FindLocalEventsQuery<out T : Any>(
    public val mailboxKey: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on Calendars as well as EventsSearch because the SQL joins the two. A write that
     * emits Calendars, such as one changing a calendar's mailboxKey, can change which events
     * belong to the mailbox.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("EventsSearch", "Calendars", listener = listener)
    }

    /**
     * Drops the listener from both tables, matching addListener.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("EventsSearch", "Calendars", listener = listener)
    }

    /**
     * The INNER JOIN keeps only events whose calendarId finds a Calendars row, and the WHERE tests
     * Calendars.mailboxKey. Only EventsSearch columns are selected, in the full-row order, so the
     * shared 73-index mapper applies. For example, mailbox 3 owning calendars 5 and 6 returns the
     * events of both.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_390_578_332, """SELECT EventsSearch._id, EventsSearch.title, EventsSearch.description, EventsSearch.eventLocation, EventsSearch.eventColor, EventsSearch.eventColorIndex, EventsSearch.eventStatus, EventsSearch.selfAttendeeStatus, EventsSearch.dtStart, EventsSearch.dtEnd, EventsSearch.duration, EventsSearch.eventTimezone, EventsSearch.eventEndTimezone, EventsSearch.allDay, EventsSearch.accessLevel, EventsSearch.availability, EventsSearch.hasAlarm, EventsSearch.hasExtendedProperties, EventsSearch.rrule, EventsSearch.rdate, EventsSearch.exrule, EventsSearch.exdate, EventsSearch.originalSyncId, EventsSearch.originalId, EventsSearch.originalInstanceTime, EventsSearch.originalAllDay, EventsSearch.lastDate, EventsSearch.hasAttendeeData, EventsSearch.calendarId, EventsSearch.reconcileDirty, EventsSearch.reconcileId, EventsSearch.guestsCanInviteOthers, EventsSearch.guestsCanModify, EventsSearch.guestsCanSeeGuests, EventsSearch.organizer, EventsSearch.is_organizer, EventsSearch.customAppPackage, EventsSearch.customAppUri, EventsSearch.uid2445, EventsSearch.hasAttachment, EventsSearch.disAllowNewTimeProposal, EventsSearch.responseRequested, EventsSearch.appointmentReplyTime, EventsSearch.categories, EventsSearch.onlineMeetingConfLink, EventsSearch.onlineMeetingFlags, EventsSearch.onlineMeetingExtraData, EventsSearch.onlineMeetingExternalLink, EventsSearch.syncFlags, EventsSearch.bodyType, EventsSearch.localChangeFlags, EventsSearch.snippet, EventsSearch.customUid, EventsSearch.etag, EventsSearch.eventSavedTimeZone, EventsSearch.flags, EventsSearch.extraUserAction, EventsSearch.extendJsonData, EventsSearch.sync_data1, EventsSearch.sync_data2, EventsSearch.sync_data3, EventsSearch.sync_data4, EventsSearch.sync_data5, EventsSearch.sync_data6, EventsSearch.sync_data7, EventsSearch.sync_data8, EventsSearch.sync_data9, EventsSearch.sync_data10, EventsSearch.deleted, EventsSearch._sync_id, EventsSearch.dirty, EventsSearch.mutators, EventsSearch.lastSynced FROM EventsSearch INNER JOIN Calendars ON EventsSearch.calendarId = Calendars._id WHERE Calendars.mailboxKey = ?""", mapper, 1) {
      bindLong(0, mailboxKey)
    }

    override fun toString(): String = "EventsSearch.sq:findLocalEvents"
  }

  /**
   * Query object for getEventIdByServerId, holding a nullable server id and a mailbox.
   */
  private inner class GetEventIdByServerIdQuery<out T : Any>(
    public val _sync_id: String?,
    public val mailboxKey: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Joins Calendars, so it listens on that table too.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("EventsSearch", "Calendars", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("EventsSearch", "Calendars", listener = listener)
    }

    /**
     * Uses the same IS or = switch as GetEventByServerIdAndCalendarIdQuery, hence the null
     * identifier. The result is scoped by Calendars.mailboxKey and returns EventsSearch._id only.
     * For example, server id 'A' stored in calendars 5 and 6 of mailbox 3 gives two ids.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """SELECT EventsSearch._id FROM EventsSearch INNER JOIN Calendars ON EventsSearch.calendarId = Calendars._id WHERE EventsSearch._sync_id ${ if (_sync_id == null) "IS" else "=" } ? AND Calendars.mailboxKey = ?""", mapper, 2) {
      bindString(0, _sync_id)
      bindLong(1, mailboxKey)
    }

    override fun toString(): String = "EventsSearch.sq:getEventIdByServerId"
  }

  /**
   * Query object for findEventIdByAccountKeyAndCustomUid. The account is matched on
   * Calendars.accountKey, so the search covers every calendar of the account.
   */
  private inner class FindEventIdByAccountKeyAndCustomUidQuery<out T : Any>(
    public val accountKey: Long,
    public val customUid: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * The join to Calendars is why that table is listened on too.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("EventsSearch", "Calendars", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("EventsSearch", "Calendars", listener = listener)
    }

    /**
     * customUid is non-null, so the = form is fixed and a row with a NULL uid never matches. An
     * event whose calendarId finds no Calendars row is dropped by the INNER JOIN.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_345_904_898, """SELECT EventsSearch._id FROM EventsSearch INNER JOIN Calendars ON EventsSearch.calendarId = Calendars._id WHERE Calendars.accountKey = ? AND EventsSearch.customUid = ? AND EventsSearch.originalId IS NULL""", mapper, 2) {
      bindLong(0, accountKey)
      bindString(1, customUid)
    }

    override fun toString(): String = "EventsSearch.sq:findEventIdByAccountKeyAndCustomUid"
  }

  /**
   * Query object for findOriginalInstanceId. No calendar or account filter is applied; the series
   * is named by originalId alone.
   */
  private inner class FindOriginalInstanceIdQuery<out T : Any>(
    public val originalId: Long,
    public val originalInstanceTime: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("EventsSearch", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("EventsSearch", listener = listener)
    }

    /**
     * Both values must match exactly as integers, so an originalInstanceTime that is off by even 1
     * finds nothing. For example, (12, 1700000000000) returns the _id of each row linked to series
     * 12 at that time; an empty result means that occurrence has no stored exception.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(947_329_033, """SELECT _id FROM EventsSearch WHERE originalId = ? AND originalInstanceTime = ?""", mapper, 2) {
      bindLong(0, originalId)
      bindLong(1, originalInstanceTime)
    }

    override fun toString(): String = "EventsSearch.sq:findOriginalInstanceId"
  }

  /**
   * Query object for getEventInfoByMailboxIdAndServerId. Both fields are non-null, so it has one
   * SQL text and a constant identifier, unlike the reads that take a nullable server id.
   */
  private inner class GetEventInfoByMailboxIdAndServerIdQuery<out T : Any>(
    public val mailboxKey: Long,
    public val _sync_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on both tables of the join.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("EventsSearch", "Calendars", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("EventsSearch", "Calendars", listener = listener)
    }

    /**
     * Joins on calendarId, then filters on Calendars.mailboxKey and EventsSearch._sync_id,
     * returning only EventsSearch's 73 columns in the shared order. The mailbox is bound first and
     * the server id second, in the order the placeholders appear.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_191_952_834, """SELECT EventsSearch._id, EventsSearch.title, EventsSearch.description, EventsSearch.eventLocation, EventsSearch.eventColor, EventsSearch.eventColorIndex, EventsSearch.eventStatus, EventsSearch.selfAttendeeStatus, EventsSearch.dtStart, EventsSearch.dtEnd, EventsSearch.duration, EventsSearch.eventTimezone, EventsSearch.eventEndTimezone, EventsSearch.allDay, EventsSearch.accessLevel, EventsSearch.availability, EventsSearch.hasAlarm, EventsSearch.hasExtendedProperties, EventsSearch.rrule, EventsSearch.rdate, EventsSearch.exrule, EventsSearch.exdate, EventsSearch.originalSyncId, EventsSearch.originalId, EventsSearch.originalInstanceTime, EventsSearch.originalAllDay, EventsSearch.lastDate, EventsSearch.hasAttendeeData, EventsSearch.calendarId, EventsSearch.reconcileDirty, EventsSearch.reconcileId, EventsSearch.guestsCanInviteOthers, EventsSearch.guestsCanModify, EventsSearch.guestsCanSeeGuests, EventsSearch.organizer, EventsSearch.is_organizer, EventsSearch.customAppPackage, EventsSearch.customAppUri, EventsSearch.uid2445, EventsSearch.hasAttachment, EventsSearch.disAllowNewTimeProposal, EventsSearch.responseRequested, EventsSearch.appointmentReplyTime, EventsSearch.categories, EventsSearch.onlineMeetingConfLink, EventsSearch.onlineMeetingFlags, EventsSearch.onlineMeetingExtraData, EventsSearch.onlineMeetingExternalLink, EventsSearch.syncFlags, EventsSearch.bodyType, EventsSearch.localChangeFlags, EventsSearch.snippet, EventsSearch.customUid, EventsSearch.etag, EventsSearch.eventSavedTimeZone, EventsSearch.flags, EventsSearch.extraUserAction, EventsSearch.extendJsonData, EventsSearch.sync_data1, EventsSearch.sync_data2, EventsSearch.sync_data3, EventsSearch.sync_data4, EventsSearch.sync_data5, EventsSearch.sync_data6, EventsSearch.sync_data7, EventsSearch.sync_data8, EventsSearch.sync_data9, EventsSearch.sync_data10, EventsSearch.deleted, EventsSearch._sync_id, EventsSearch.dirty, EventsSearch.mutators, EventsSearch.lastSynced FROM EventsSearch INNER JOIN Calendars ON EventsSearch.calendarId = Calendars._id WHERE Calendars.mailboxKey = ? AND EventsSearch._sync_id = ?""", mapper, 2) {
      bindLong(0, mailboxKey)
      bindString(1, _sync_id)
    }

    override fun toString(): String = "EventsSearch.sq:getEventInfoByMailboxIdAndServerId"
  }

  /**
   * Query object for findCustomUidByEventId. The single selected column is read at index 0 without
   * !!.
   */
  private inner class FindCustomUidByEventIdQuery<out T : Any>(
    public val _id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("EventsSearch", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("EventsSearch", listener = listener)
    }

    /**
     * A matching event with a NULL customUid still returns a row, and that row holds NULL.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_182_977_177, """SELECT customUid FROM EventsSearch WHERE _id = ?""", mapper, 1) {
      bindLong(0, _id)
    }

    override fun toString(): String = "EventsSearch.sq:findCustomUidByEventId"
  }

  /**
   * Query object for countSyncFlags. cleanUpAndHasMoreSync writes the same columns on the same
   * table, so a live count re-runs after it.
   */
  private inner class CountSyncFlagsQuery<out T : Any>(
    public val calendarId: Long,
    public val syncFlags: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("EventsSearch", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("EventsSearch", listener = listener)
    }

    /**
     * One row always comes back, with count(*) at index 0, and count(*) is never NULL. Both values
     * are compared with =, so rows with a NULL syncFlags are not counted.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-956_785_524, """SELECT count(*) FROM EventsSearch WHERE calendarId = ? AND syncFlags = ?""", mapper, 2) {
      bindLong(0, calendarId)
      bindLong(1, syncFlags)
    }

    override fun toString(): String = "EventsSearch.sq:countSyncFlags"
  }

  /**
   * Query object for getEventInfo. includeDeleted is held as a Long and bound with bindLong.
   */
  private inner class GetEventInfoQuery<out T : Any>(
    public val calendarId: Long,
    public val _sync_id: String,
    public val includeDeleted: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("EventsSearch", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("EventsSearch", listener = listener)
    }

    /**
     * (? = 1 OR EventsSearch.deleted = 0) lets one statement serve both modes. When the bound
     * value is 1, the first test holds for every row, so deleted rows pass; for any other value,
     * only rows with deleted = 0 pass. The calendar and server id are bound first and the flag
     * third.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_121_525_855, """SELECT EventsSearch._id, EventsSearch.title, EventsSearch.description, EventsSearch.eventLocation, EventsSearch.eventColor, EventsSearch.eventColorIndex, EventsSearch.eventStatus, EventsSearch.selfAttendeeStatus, EventsSearch.dtStart, EventsSearch.dtEnd, EventsSearch.duration, EventsSearch.eventTimezone, EventsSearch.eventEndTimezone, EventsSearch.allDay, EventsSearch.accessLevel, EventsSearch.availability, EventsSearch.hasAlarm, EventsSearch.hasExtendedProperties, EventsSearch.rrule, EventsSearch.rdate, EventsSearch.exrule, EventsSearch.exdate, EventsSearch.originalSyncId, EventsSearch.originalId, EventsSearch.originalInstanceTime, EventsSearch.originalAllDay, EventsSearch.lastDate, EventsSearch.hasAttendeeData, EventsSearch.calendarId, EventsSearch.reconcileDirty, EventsSearch.reconcileId, EventsSearch.guestsCanInviteOthers, EventsSearch.guestsCanModify, EventsSearch.guestsCanSeeGuests, EventsSearch.organizer, EventsSearch.is_organizer, EventsSearch.customAppPackage, EventsSearch.customAppUri, EventsSearch.uid2445, EventsSearch.hasAttachment, EventsSearch.disAllowNewTimeProposal, EventsSearch.responseRequested, EventsSearch.appointmentReplyTime, EventsSearch.categories, EventsSearch.onlineMeetingConfLink, EventsSearch.onlineMeetingFlags, EventsSearch.onlineMeetingExtraData, EventsSearch.onlineMeetingExternalLink, EventsSearch.syncFlags, EventsSearch.bodyType, EventsSearch.localChangeFlags, EventsSearch.snippet, EventsSearch.customUid, EventsSearch.etag, EventsSearch.eventSavedTimeZone, EventsSearch.flags, EventsSearch.extraUserAction, EventsSearch.extendJsonData, EventsSearch.sync_data1, EventsSearch.sync_data2, EventsSearch.sync_data3, EventsSearch.sync_data4, EventsSearch.sync_data5, EventsSearch.sync_data6, EventsSearch.sync_data7, EventsSearch.sync_data8, EventsSearch.sync_data9, EventsSearch.sync_data10, EventsSearch.deleted, EventsSearch._sync_id, EventsSearch.dirty, EventsSearch.mutators, EventsSearch.lastSynced FROM EventsSearch WHERE EventsSearch.calendarId = ? AND EventsSearch._sync_id = ? AND (? = 1 OR EventsSearch.deleted = 0)""", mapper, 3) {
      bindLong(0, calendarId)
      bindString(1, _sync_id)
      bindLong(2, includeDeleted)
    }

    override fun toString(): String = "EventsSearch.sq:getEventInfo"
  }

  /**
   * Query object for getClientId. It reads EventsSearch alone, so only that table is listened on.
   */
  private inner class GetClientIdQuery<out T : Any>(
    public val calendarId: Long,
    public val clientId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("EventsSearch", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("EventsSearch", listener = listener)
    }

    /**
     * Matches sync_data2 exactly as text within the calendar. The SQL puts no limit on the count,
     * so if two rows of one calendar carry the same client id, both are returned and executeAsOne
     * throws.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-514_246_163, """SELECT EventsSearch._id, EventsSearch.title, EventsSearch.description, EventsSearch.eventLocation, EventsSearch.eventColor, EventsSearch.eventColorIndex, EventsSearch.eventStatus, EventsSearch.selfAttendeeStatus, EventsSearch.dtStart, EventsSearch.dtEnd, EventsSearch.duration, EventsSearch.eventTimezone, EventsSearch.eventEndTimezone, EventsSearch.allDay, EventsSearch.accessLevel, EventsSearch.availability, EventsSearch.hasAlarm, EventsSearch.hasExtendedProperties, EventsSearch.rrule, EventsSearch.rdate, EventsSearch.exrule, EventsSearch.exdate, EventsSearch.originalSyncId, EventsSearch.originalId, EventsSearch.originalInstanceTime, EventsSearch.originalAllDay, EventsSearch.lastDate, EventsSearch.hasAttendeeData, EventsSearch.calendarId, EventsSearch.reconcileDirty, EventsSearch.reconcileId, EventsSearch.guestsCanInviteOthers, EventsSearch.guestsCanModify, EventsSearch.guestsCanSeeGuests, EventsSearch.organizer, EventsSearch.is_organizer, EventsSearch.customAppPackage, EventsSearch.customAppUri, EventsSearch.uid2445, EventsSearch.hasAttachment, EventsSearch.disAllowNewTimeProposal, EventsSearch.responseRequested, EventsSearch.appointmentReplyTime, EventsSearch.categories, EventsSearch.onlineMeetingConfLink, EventsSearch.onlineMeetingFlags, EventsSearch.onlineMeetingExtraData, EventsSearch.onlineMeetingExternalLink, EventsSearch.syncFlags, EventsSearch.bodyType, EventsSearch.localChangeFlags, EventsSearch.snippet, EventsSearch.customUid, EventsSearch.etag, EventsSearch.eventSavedTimeZone, EventsSearch.flags, EventsSearch.extraUserAction, EventsSearch.extendJsonData, EventsSearch.sync_data1, EventsSearch.sync_data2, EventsSearch.sync_data3, EventsSearch.sync_data4, EventsSearch.sync_data5, EventsSearch.sync_data6, EventsSearch.sync_data7, EventsSearch.sync_data8, EventsSearch.sync_data9, EventsSearch.sync_data10, EventsSearch.deleted, EventsSearch._sync_id, EventsSearch.dirty, EventsSearch.mutators, EventsSearch.lastSynced FROM EventsSearch WHERE EventsSearch.calendarId = ? AND EventsSearch.sync_data2 = ?""", mapper, 2) {
      bindLong(0, calendarId)
      bindString(1, clientId)
    }

    override fun toString(): String = "EventsSearch.sq:getClientId"
  }

  /**
   * Query object for getEventByOriginalSyncIdAndCalendarId. Its fields are bound in the order the
   * SQL names them: series id first, calendar second, the reverse of most reads here.
   */
  private inner class GetEventByOriginalSyncIdAndCalendarIdQuery<out T : Any>(
    public val originalSyncId: String,
    public val calendarId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("EventsSearch", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("EventsSearch", listener = listener)
    }

    /**
     * Returns every row of the calendar whose originalSyncId equals the given id, whether deleted
     * or dirty or not, since the SQL tests neither column. Rows with a NULL originalSyncId never
     * match.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(223_529_151, """SELECT EventsSearch._id, EventsSearch.title, EventsSearch.description, EventsSearch.eventLocation, EventsSearch.eventColor, EventsSearch.eventColorIndex, EventsSearch.eventStatus, EventsSearch.selfAttendeeStatus, EventsSearch.dtStart, EventsSearch.dtEnd, EventsSearch.duration, EventsSearch.eventTimezone, EventsSearch.eventEndTimezone, EventsSearch.allDay, EventsSearch.accessLevel, EventsSearch.availability, EventsSearch.hasAlarm, EventsSearch.hasExtendedProperties, EventsSearch.rrule, EventsSearch.rdate, EventsSearch.exrule, EventsSearch.exdate, EventsSearch.originalSyncId, EventsSearch.originalId, EventsSearch.originalInstanceTime, EventsSearch.originalAllDay, EventsSearch.lastDate, EventsSearch.hasAttendeeData, EventsSearch.calendarId, EventsSearch.reconcileDirty, EventsSearch.reconcileId, EventsSearch.guestsCanInviteOthers, EventsSearch.guestsCanModify, EventsSearch.guestsCanSeeGuests, EventsSearch.organizer, EventsSearch.is_organizer, EventsSearch.customAppPackage, EventsSearch.customAppUri, EventsSearch.uid2445, EventsSearch.hasAttachment, EventsSearch.disAllowNewTimeProposal, EventsSearch.responseRequested, EventsSearch.appointmentReplyTime, EventsSearch.categories, EventsSearch.onlineMeetingConfLink, EventsSearch.onlineMeetingFlags, EventsSearch.onlineMeetingExtraData, EventsSearch.onlineMeetingExternalLink, EventsSearch.syncFlags, EventsSearch.bodyType, EventsSearch.localChangeFlags, EventsSearch.snippet, EventsSearch.customUid, EventsSearch.etag, EventsSearch.eventSavedTimeZone, EventsSearch.flags, EventsSearch.extraUserAction, EventsSearch.extendJsonData, EventsSearch.sync_data1, EventsSearch.sync_data2, EventsSearch.sync_data3, EventsSearch.sync_data4, EventsSearch.sync_data5, EventsSearch.sync_data6, EventsSearch.sync_data7, EventsSearch.sync_data8, EventsSearch.sync_data9, EventsSearch.sync_data10, EventsSearch.deleted, EventsSearch._sync_id, EventsSearch.dirty, EventsSearch.mutators, EventsSearch.lastSynced FROM EventsSearch WHERE EventsSearch.originalSyncId = ? AND EventsSearch.calendarId = ?""", mapper, 2) {
      bindString(0, originalSyncId)
      bindLong(1, calendarId)
    }

    override fun toString(): String = "EventsSearch.sq:getEventByOriginalSyncIdAndCalendarId"
  }

  /**
   * Query object for getEventDirtyExceptionInCalendar, bound by calendar only. A clearDirtyAndMark
   * that sets dirty = 0 removes rows from its next result.
   */
  private inner class GetEventDirtyExceptionInCalendarQuery<out T : Any>(
    public val calendarId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("EventsSearch", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("EventsSearch", listener = listener)
    }

    /**
     * Selects by originalSyncId IS NOT NULL and dirty = 1. Unlike the dirty-or-marked reads, it
     * does not consult the sync_data8 mark. Deleted occurrences are included, because deleted is
     * not tested.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_771_630_451, """SELECT EventsSearch._id, EventsSearch.title, EventsSearch.description, EventsSearch.eventLocation, EventsSearch.eventColor, EventsSearch.eventColorIndex, EventsSearch.eventStatus, EventsSearch.selfAttendeeStatus, EventsSearch.dtStart, EventsSearch.dtEnd, EventsSearch.duration, EventsSearch.eventTimezone, EventsSearch.eventEndTimezone, EventsSearch.allDay, EventsSearch.accessLevel, EventsSearch.availability, EventsSearch.hasAlarm, EventsSearch.hasExtendedProperties, EventsSearch.rrule, EventsSearch.rdate, EventsSearch.exrule, EventsSearch.exdate, EventsSearch.originalSyncId, EventsSearch.originalId, EventsSearch.originalInstanceTime, EventsSearch.originalAllDay, EventsSearch.lastDate, EventsSearch.hasAttendeeData, EventsSearch.calendarId, EventsSearch.reconcileDirty, EventsSearch.reconcileId, EventsSearch.guestsCanInviteOthers, EventsSearch.guestsCanModify, EventsSearch.guestsCanSeeGuests, EventsSearch.organizer, EventsSearch.is_organizer, EventsSearch.customAppPackage, EventsSearch.customAppUri, EventsSearch.uid2445, EventsSearch.hasAttachment, EventsSearch.disAllowNewTimeProposal, EventsSearch.responseRequested, EventsSearch.appointmentReplyTime, EventsSearch.categories, EventsSearch.onlineMeetingConfLink, EventsSearch.onlineMeetingFlags, EventsSearch.onlineMeetingExtraData, EventsSearch.onlineMeetingExternalLink, EventsSearch.syncFlags, EventsSearch.bodyType, EventsSearch.localChangeFlags, EventsSearch.snippet, EventsSearch.customUid, EventsSearch.etag, EventsSearch.eventSavedTimeZone, EventsSearch.flags, EventsSearch.extraUserAction, EventsSearch.extendJsonData, EventsSearch.sync_data1, EventsSearch.sync_data2, EventsSearch.sync_data3, EventsSearch.sync_data4, EventsSearch.sync_data5, EventsSearch.sync_data6, EventsSearch.sync_data7, EventsSearch.sync_data8, EventsSearch.sync_data9, EventsSearch.sync_data10, EventsSearch.deleted, EventsSearch._sync_id, EventsSearch.dirty, EventsSearch.mutators, EventsSearch.lastSynced FROM EventsSearch WHERE EventsSearch.calendarId = ? AND EventsSearch.originalSyncId IS NOT NULL AND EventsSearch.dirty = 1""", mapper, 1) {
      bindLong(0, calendarId)
    }

    override fun toString(): String = "EventsSearch.sq:getEventDirtyExceptionInCalendar"
  }

  /**
   * Query object for countEventSyncMark, holding the series server id and the calendar, bound in
   * that order.
   */
  private inner class CountEventSyncMarkQuery<out T : Any>(
    public val originalSyncId: String,
    public val calendarId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("EventsSearch", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("EventsSearch", listener = listener)
    }

    /**
     * One row always comes back; for example, calendar 5 holding three rows whose originalSyncId
     * is 'S' gives 3 for ('S', 5).
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-906_572_638, """SELECT count(*) FROM EventsSearch WHERE originalSyncId = ? AND calendarId = ?""", mapper, 2) {
      bindString(0, originalSyncId)
      bindLong(1, calendarId)
    }

    override fun toString(): String = "EventsSearch.sq:countEventSyncMark"
  }

  /**
   * Query object for getDirtyOrMarkedRecurrenceExceptionInCalendar. updateSyncMark and
   * clearDirtyAndMark both emit EventsSearch, so either one changes what a live instance returns.
   */
  private inner class GetDirtyOrMarkedRecurrenceExceptionInCalendarQuery<out T : Any>(
    public val calendarId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("EventsSearch", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("EventsSearch", listener = listener)
    }

    /**
     * Picks occurrences by originalId IS NOT NULL, meaning rows linked to a local series row, and
     * not by originalSyncId as getEventDirtyExceptionInCalendar does. A row passes if dirty = 1 or
     * if sync_data8 is exactly the text '1'. For example, an occurrence marked '1' by
     * updateSyncMark with dirty 0 is returned, while one marked with any other text is not.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-348_938_392, """SELECT EventsSearch._id, EventsSearch.title, EventsSearch.description, EventsSearch.eventLocation, EventsSearch.eventColor, EventsSearch.eventColorIndex, EventsSearch.eventStatus, EventsSearch.selfAttendeeStatus, EventsSearch.dtStart, EventsSearch.dtEnd, EventsSearch.duration, EventsSearch.eventTimezone, EventsSearch.eventEndTimezone, EventsSearch.allDay, EventsSearch.accessLevel, EventsSearch.availability, EventsSearch.hasAlarm, EventsSearch.hasExtendedProperties, EventsSearch.rrule, EventsSearch.rdate, EventsSearch.exrule, EventsSearch.exdate, EventsSearch.originalSyncId, EventsSearch.originalId, EventsSearch.originalInstanceTime, EventsSearch.originalAllDay, EventsSearch.lastDate, EventsSearch.hasAttendeeData, EventsSearch.calendarId, EventsSearch.reconcileDirty, EventsSearch.reconcileId, EventsSearch.guestsCanInviteOthers, EventsSearch.guestsCanModify, EventsSearch.guestsCanSeeGuests, EventsSearch.organizer, EventsSearch.is_organizer, EventsSearch.customAppPackage, EventsSearch.customAppUri, EventsSearch.uid2445, EventsSearch.hasAttachment, EventsSearch.disAllowNewTimeProposal, EventsSearch.responseRequested, EventsSearch.appointmentReplyTime, EventsSearch.categories, EventsSearch.onlineMeetingConfLink, EventsSearch.onlineMeetingFlags, EventsSearch.onlineMeetingExtraData, EventsSearch.onlineMeetingExternalLink, EventsSearch.syncFlags, EventsSearch.bodyType, EventsSearch.localChangeFlags, EventsSearch.snippet, EventsSearch.customUid, EventsSearch.etag, EventsSearch.eventSavedTimeZone, EventsSearch.flags, EventsSearch.extraUserAction, EventsSearch.extendJsonData, EventsSearch.sync_data1, EventsSearch.sync_data2, EventsSearch.sync_data3, EventsSearch.sync_data4, EventsSearch.sync_data5, EventsSearch.sync_data6, EventsSearch.sync_data7, EventsSearch.sync_data8, EventsSearch.sync_data9, EventsSearch.sync_data10, EventsSearch.deleted, EventsSearch._sync_id, EventsSearch.dirty, EventsSearch.mutators, EventsSearch.lastSynced FROM EventsSearch WHERE EventsSearch.calendarId = ? AND EventsSearch.originalId IS NOT NULL AND (EventsSearch.dirty = 1 OR EventsSearch.sync_data8 = '1')""", mapper, 1) {
      bindLong(0, calendarId)
    }

    override fun toString(): String = "EventsSearch.sq:getDirtyOrMarkedRecurrenceExceptionInCalendar"
  }

  /**
   * Query object for getUidOriginalEvent, holding a nullable server id and the calendar.
   */
  private inner class GetUidOriginalEventQuery<out T : Any>(
    public val _sync_id: String?,
    public val calendarId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("EventsSearch", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("EventsSearch", listener = listener)
    }

    /**
     * Uses the same IS or = switch as the other reads with a nullable server id, so the identifier
     * is null, and selects only customUid. For example, (null, 5) returns the uids of every event
     * of calendar 5 without a _sync_id.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """SELECT customUid FROM EventsSearch WHERE _sync_id ${ if (_sync_id == null) "IS" else "=" } ? AND calendarId = ?""", mapper, 2) {
      bindString(0, _sync_id)
      bindLong(1, calendarId)
    }

    override fun toString(): String = "EventsSearch.sq:getUidOriginalEvent"
  }

  /**
   * Query object for the New read. The calendar is its only bound value, and every other condition
   * is fixed in the SQL.
   */
  private inner class GetDirtyOrMarkedTopLevelInCalendarNewEventQuery<out T : Any>(
    public val calendarId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("EventsSearch", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("EventsSearch", listener = listener)
    }

    /**
     * sync_data8 = '1' is a text comparison. A NULL mark makes that test unknown, so such a row
     * passes only through dirty = 1. For example, a row with dirty 1 and mark NULL is returned,
     * dirty 0 with mark NULL is not, and dirty 0 with mark '1' is.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_575_793_990, """SELECT EventsSearch._id, EventsSearch.title, EventsSearch.description, EventsSearch.eventLocation, EventsSearch.eventColor, EventsSearch.eventColorIndex, EventsSearch.eventStatus, EventsSearch.selfAttendeeStatus, EventsSearch.dtStart, EventsSearch.dtEnd, EventsSearch.duration, EventsSearch.eventTimezone, EventsSearch.eventEndTimezone, EventsSearch.allDay, EventsSearch.accessLevel, EventsSearch.availability, EventsSearch.hasAlarm, EventsSearch.hasExtendedProperties, EventsSearch.rrule, EventsSearch.rdate, EventsSearch.exrule, EventsSearch.exdate, EventsSearch.originalSyncId, EventsSearch.originalId, EventsSearch.originalInstanceTime, EventsSearch.originalAllDay, EventsSearch.lastDate, EventsSearch.hasAttendeeData, EventsSearch.calendarId, EventsSearch.reconcileDirty, EventsSearch.reconcileId, EventsSearch.guestsCanInviteOthers, EventsSearch.guestsCanModify, EventsSearch.guestsCanSeeGuests, EventsSearch.organizer, EventsSearch.is_organizer, EventsSearch.customAppPackage, EventsSearch.customAppUri, EventsSearch.uid2445, EventsSearch.hasAttachment, EventsSearch.disAllowNewTimeProposal, EventsSearch.responseRequested, EventsSearch.appointmentReplyTime, EventsSearch.categories, EventsSearch.onlineMeetingConfLink, EventsSearch.onlineMeetingFlags, EventsSearch.onlineMeetingExtraData, EventsSearch.onlineMeetingExternalLink, EventsSearch.syncFlags, EventsSearch.bodyType, EventsSearch.localChangeFlags, EventsSearch.snippet, EventsSearch.customUid, EventsSearch.etag, EventsSearch.eventSavedTimeZone, EventsSearch.flags, EventsSearch.extraUserAction, EventsSearch.extendJsonData, EventsSearch.sync_data1, EventsSearch.sync_data2, EventsSearch.sync_data3, EventsSearch.sync_data4, EventsSearch.sync_data5, EventsSearch.sync_data6, EventsSearch.sync_data7, EventsSearch.sync_data8, EventsSearch.sync_data9, EventsSearch.sync_data10, EventsSearch.deleted, EventsSearch._sync_id, EventsSearch.dirty, EventsSearch.mutators, EventsSearch.lastSynced FROM EventsSearch WHERE EventsSearch.calendarId = ? AND EventsSearch.originalId IS NULL AND EventsSearch._sync_id IS NULL AND EventsSearch.deleted = 0 AND (EventsSearch.dirty = 1 OR EventsSearch.sync_data8 = '1')""", mapper, 1) {
      bindLong(0, calendarId)
    }

    override fun toString(): String = "EventsSearch.sq:getDirtyOrMarkedTopLevelInCalendarNewEvent"
  }

  /**
   * Query object for the Change read, bound the same way as the New read.
   */
  private inner class GetDirtyOrMarkedTopLevelInCalendarChangeEventQuery<out T : Any>(
    public val calendarId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("EventsSearch", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("EventsSearch", listener = listener)
    }

    /**
     * The only difference from the New read's SQL is _sync_id IS NOT NULL, so at any one moment
     * the two results never share a row.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_567_980_766, """SELECT EventsSearch._id, EventsSearch.title, EventsSearch.description, EventsSearch.eventLocation, EventsSearch.eventColor, EventsSearch.eventColorIndex, EventsSearch.eventStatus, EventsSearch.selfAttendeeStatus, EventsSearch.dtStart, EventsSearch.dtEnd, EventsSearch.duration, EventsSearch.eventTimezone, EventsSearch.eventEndTimezone, EventsSearch.allDay, EventsSearch.accessLevel, EventsSearch.availability, EventsSearch.hasAlarm, EventsSearch.hasExtendedProperties, EventsSearch.rrule, EventsSearch.rdate, EventsSearch.exrule, EventsSearch.exdate, EventsSearch.originalSyncId, EventsSearch.originalId, EventsSearch.originalInstanceTime, EventsSearch.originalAllDay, EventsSearch.lastDate, EventsSearch.hasAttendeeData, EventsSearch.calendarId, EventsSearch.reconcileDirty, EventsSearch.reconcileId, EventsSearch.guestsCanInviteOthers, EventsSearch.guestsCanModify, EventsSearch.guestsCanSeeGuests, EventsSearch.organizer, EventsSearch.is_organizer, EventsSearch.customAppPackage, EventsSearch.customAppUri, EventsSearch.uid2445, EventsSearch.hasAttachment, EventsSearch.disAllowNewTimeProposal, EventsSearch.responseRequested, EventsSearch.appointmentReplyTime, EventsSearch.categories, EventsSearch.onlineMeetingConfLink, EventsSearch.onlineMeetingFlags, EventsSearch.onlineMeetingExtraData, EventsSearch.onlineMeetingExternalLink, EventsSearch.syncFlags, EventsSearch.bodyType, EventsSearch.localChangeFlags, EventsSearch.snippet, EventsSearch.customUid, EventsSearch.etag, EventsSearch.eventSavedTimeZone, EventsSearch.flags, EventsSearch.extraUserAction, EventsSearch.extendJsonData, EventsSearch.sync_data1, EventsSearch.sync_data2, EventsSearch.sync_data3, EventsSearch.sync_data4, EventsSearch.sync_data5, EventsSearch.sync_data6, EventsSearch.sync_data7, EventsSearch.sync_data8, EventsSearch.sync_data9, EventsSearch.sync_data10, EventsSearch.deleted, EventsSearch._sync_id, EventsSearch.dirty, EventsSearch.mutators, EventsSearch.lastSynced FROM EventsSearch WHERE EventsSearch.calendarId = ? AND EventsSearch.originalId IS NULL AND EventsSearch._sync_id IS NOT NULL AND EventsSearch.deleted = 0 AND (EventsSearch.dirty = 1 OR EventsSearch.sync_data8 = '1')""", mapper, 1) {
      bindLong(0, calendarId)
    }

    override fun toString(): String = "EventsSearch.sq:getDirtyOrMarkedTopLevelInCalendarChangeEvent"
  }

  /**
   * Query object for the Delete read, bound by calendar only like the two before it.
   */
  private inner class GetDirtyOrMarkedTopLevelInCalendarDeleteEventQuery<out T : Any>(
    public val calendarId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("EventsSearch", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("EventsSearch", listener = listener)
    }

    /**
     * Requires deleted = 1 with _sync_id IS NOT NULL: a top-level row with a server id that is
     * marked deleted and still dirty or marked '1'. The Change read needs deleted = 0, so a row
     * moves from there to here when it is marked deleted.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2_100_629_443, """SELECT EventsSearch._id, EventsSearch.title, EventsSearch.description, EventsSearch.eventLocation, EventsSearch.eventColor, EventsSearch.eventColorIndex, EventsSearch.eventStatus, EventsSearch.selfAttendeeStatus, EventsSearch.dtStart, EventsSearch.dtEnd, EventsSearch.duration, EventsSearch.eventTimezone, EventsSearch.eventEndTimezone, EventsSearch.allDay, EventsSearch.accessLevel, EventsSearch.availability, EventsSearch.hasAlarm, EventsSearch.hasExtendedProperties, EventsSearch.rrule, EventsSearch.rdate, EventsSearch.exrule, EventsSearch.exdate, EventsSearch.originalSyncId, EventsSearch.originalId, EventsSearch.originalInstanceTime, EventsSearch.originalAllDay, EventsSearch.lastDate, EventsSearch.hasAttendeeData, EventsSearch.calendarId, EventsSearch.reconcileDirty, EventsSearch.reconcileId, EventsSearch.guestsCanInviteOthers, EventsSearch.guestsCanModify, EventsSearch.guestsCanSeeGuests, EventsSearch.organizer, EventsSearch.is_organizer, EventsSearch.customAppPackage, EventsSearch.customAppUri, EventsSearch.uid2445, EventsSearch.hasAttachment, EventsSearch.disAllowNewTimeProposal, EventsSearch.responseRequested, EventsSearch.appointmentReplyTime, EventsSearch.categories, EventsSearch.onlineMeetingConfLink, EventsSearch.onlineMeetingFlags, EventsSearch.onlineMeetingExtraData, EventsSearch.onlineMeetingExternalLink, EventsSearch.syncFlags, EventsSearch.bodyType, EventsSearch.localChangeFlags, EventsSearch.snippet, EventsSearch.customUid, EventsSearch.etag, EventsSearch.eventSavedTimeZone, EventsSearch.flags, EventsSearch.extraUserAction, EventsSearch.extendJsonData, EventsSearch.sync_data1, EventsSearch.sync_data2, EventsSearch.sync_data3, EventsSearch.sync_data4, EventsSearch.sync_data5, EventsSearch.sync_data6, EventsSearch.sync_data7, EventsSearch.sync_data8, EventsSearch.sync_data9, EventsSearch.sync_data10, EventsSearch.deleted, EventsSearch._sync_id, EventsSearch.dirty, EventsSearch.mutators, EventsSearch.lastSynced FROM EventsSearch WHERE EventsSearch.calendarId = ? AND EventsSearch.originalId IS NULL AND EventsSearch._sync_id IS NOT NULL AND EventsSearch.deleted = 1 AND (EventsSearch.dirty = 1 OR EventsSearch.sync_data8 = '1')""", mapper, 1) {
      bindLong(0, calendarId)
    }

    override fun toString(): String = "EventsSearch.sq:getDirtyOrMarkedTopLevelInCalendarDeleteEvent"
  }
}
