/*
 * Reads and writes the Instances table, whose rows hold an eventId plus begin, end, startDay,
 * endDay, startMinute and endMinute values. Each of the nine reading methods joins Instances to
 * ViewEvents and wraps a private inner Query class. That class builds the SQL, binds its stored
 * arguments on every execution and listens on the tables it depends on, while a mapper lambda
 * turns each cursor row into the caller's type. Every write runs one statement through the driver
 * and then emits "Instances" through notifyQueries, which tells listening queries their results
 * changed. selectLastInsertedRowId and selectChanges report SQLite counters for the latest write
 * on a connection.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.rendavan.desktop.schema.instances.GetInstancesBetween
import app.rendavan.desktop.schema.instances.GetInstancesBetweenAndNotDeclined
import app.rendavan.desktop.schema.instances.GetInstancesBetweenDays
import app.rendavan.desktop.schema.instances.GetInstancesOnFolderBetween
import app.rendavan.desktop.schema.instances.GetInstancesOnFolderBetweenDays
import app.rendavan.desktop.schema.instances.GetUpcomingInstances
import app.rendavan.desktop.schema.instances.LoadEventList
import app.rendavan.desktop.schema.instances.SearchEventList
import app.rendavan.desktop.schema.instances.SearchInstances

/**
 * Inherits driver, transaction handling and notifyQueries from TransacterImpl and declares no
 * fields of its own, so two instances over the same driver behave the same. NAME_SHADOWING is
 * suppressed because every mapper lambda names parameters such as startDay, visible, mailboxKey or
 * accountKey that reuse the enclosing method's parameter names.
 */
@Suppress("EXPERIMENTAL_OVERRIDE", "NAME_SHADOWING", "UNCHECKED_CAST", "RedundantVisibilityModifier")
public class InstancesQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Returns a lazy Query: no SQL runs until the caller executes or observes it, and the mapper is
   * then called once per row with values read from cursor columns 0 to 106. The first 8 columns
   * come from Instances and the other 99 from ViewEvents. The 21 columns read with !! (0, 8, 15,
   * 21 to 25 and others) throw NullPointerException if the database returns NULL there; column 8
   * is ViewEvents._id, which the inner join fills for every row. Each index must follow the SELECT
   * list in GetInstancesBetweenDaysQuery, so inserting a column there shifts every later index.
   */
  public fun <T : Any> getInstancesBetweenDays(
    startDay: Long?,
    endDay: Long?,
    accountKey: Long?,
    visible: Long,
    mapper: (
      _id: Long,
      eventId: Long?,
      begin: Long?,
      end: Long?,
      startDay: Long?,
      endDay: Long?,
      startMinute: Long?,
      endMinute: Long?,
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
      accountName: String?,
      accountType: String?,
      calendarTimezone: String?,
      calendarDisplayName: String?,
      calendarLocation: String?,
      visible: Long,
      calendarColor: Long?,
      calendarColorIndex: String?,
      calendarAccessLevel: Long?,
      maxReminders: Long?,
      allowedReminders: String?,
      allowedAttendeeTypes: String?,
      allowedAvailability: String?,
      canOrganizerRespond: Long,
      canModifyTimeZone: Long?,
      canPartiallyUpdate: Long?,
      ownerAccount: String?,
      sync_events: Long,
      mailboxKey: Long?,
      accountKey: Long?,
      capabilities: Long?,
      shareFlags: Long,
      sharerName: String?,
      sharerEmailAddress: String?,
      extraFlags: Long,
      display_color: Long?,
    ) -> T,
  ): Query<T> = GetInstancesBetweenDaysQuery(startDay, endDay, accountKey, visible) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getLong(2),
      cursor.getLong(3),
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getLong(7),
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getLong(12),
      cursor.getString(13),
      cursor.getLong(14),
      cursor.getLong(15)!!,
      cursor.getLong(16),
      cursor.getLong(17),
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getLong(21)!!,
      cursor.getLong(22)!!,
      cursor.getLong(23)!!,
      cursor.getLong(24)!!,
      cursor.getLong(25)!!,
      cursor.getString(26),
      cursor.getString(27),
      cursor.getString(28),
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31),
      cursor.getLong(32),
      cursor.getLong(33),
      cursor.getLong(34),
      cursor.getLong(35)!!,
      cursor.getLong(36)!!,
      cursor.getLong(37)!!,
      cursor.getString(38),
      cursor.getLong(39)!!,
      cursor.getLong(40)!!,
      cursor.getLong(41)!!,
      cursor.getString(42),
      cursor.getLong(43)!!,
      cursor.getString(44),
      cursor.getString(45),
      cursor.getString(46),
      cursor.getLong(47),
      cursor.getLong(48),
      cursor.getLong(49),
      cursor.getLong(50),
      cursor.getString(51),
      cursor.getString(52),
      cursor.getLong(53),
      cursor.getString(54),
      cursor.getString(55),
      cursor.getLong(56),
      cursor.getLong(57),
      cursor.getLong(58),
      cursor.getString(59),
      cursor.getString(60),
      cursor.getString(61),
      cursor.getString(62),
      cursor.getLong(63),
      cursor.getString(64),
      cursor.getString(65),
      cursor.getString(66),
      cursor.getString(67),
      cursor.getString(68),
      cursor.getString(69),
      cursor.getString(70),
      cursor.getString(71),
      cursor.getString(72),
      cursor.getString(73),
      cursor.getString(74),
      cursor.getString(75),
      cursor.getLong(76)!!,
      cursor.getString(77),
      cursor.getLong(78),
      cursor.getString(79),
      cursor.getLong(80),
      cursor.getString(81),
      cursor.getString(82),
      cursor.getString(83),
      cursor.getString(84),
      cursor.getString(85),
      cursor.getLong(86)!!,
      cursor.getLong(87),
      cursor.getString(88),
      cursor.getLong(89),
      cursor.getLong(90),
      cursor.getString(91),
      cursor.getString(92),
      cursor.getString(93),
      cursor.getLong(94)!!,
      cursor.getLong(95),
      cursor.getLong(96),
      cursor.getString(97),
      cursor.getLong(98)!!,
      cursor.getLong(99),
      cursor.getLong(100),
      cursor.getLong(101),
      cursor.getLong(102)!!,
      cursor.getString(103),
      cursor.getString(104),
      cursor.getLong(105)!!,
      cursor.getLong(106),
    )
  }

  /**
   * Passes the GetInstancesBetweenDays constructor as the mapper, so that constructor must take
   * the same 107 values in the same order and with the same nullability; a mismatch stops this
   * line compiling instead of failing at run time. Arguments are forwarded unchanged, so a null
   * startDay or endDay makes its SQL comparison NULL and the query returns no rows.
   */
  public fun getInstancesBetweenDays(
    startDay: Long?,
    endDay: Long?,
    accountKey: Long?,
    visible: Long,
  ): Query<GetInstancesBetweenDays> = getInstancesBetweenDays(startDay, endDay, accountKey,
      visible, ::GetInstancesBetweenDays)

  /**
   * Same row shape and cursor adapter as getInstancesBetweenDays, with mailboxKey added as a
   * filter. The five filter values are stored on GetInstancesOnFolderBetweenDaysQuery and rebound
   * on every execution, so a refresh triggered by a listener reuses the values given here; a
   * different filter needs a new call and a new Query.
   */
  public fun <T : Any> getInstancesOnFolderBetweenDays(
    startDay: Long?,
    endDay: Long?,
    mailboxKey: Long?,
    accountKey: Long?,
    visible: Long,
    mapper: (
      _id: Long,
      eventId: Long?,
      begin: Long?,
      end: Long?,
      startDay: Long?,
      endDay: Long?,
      startMinute: Long?,
      endMinute: Long?,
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
      accountName: String?,
      accountType: String?,
      calendarTimezone: String?,
      calendarDisplayName: String?,
      calendarLocation: String?,
      visible: Long,
      calendarColor: Long?,
      calendarColorIndex: String?,
      calendarAccessLevel: Long?,
      maxReminders: Long?,
      allowedReminders: String?,
      allowedAttendeeTypes: String?,
      allowedAvailability: String?,
      canOrganizerRespond: Long,
      canModifyTimeZone: Long?,
      canPartiallyUpdate: Long?,
      ownerAccount: String?,
      sync_events: Long,
      mailboxKey: Long?,
      accountKey: Long?,
      capabilities: Long?,
      shareFlags: Long,
      sharerName: String?,
      sharerEmailAddress: String?,
      extraFlags: Long,
      display_color: Long?,
    ) -> T,
  ): Query<T> = GetInstancesOnFolderBetweenDaysQuery(startDay, endDay, mailboxKey, accountKey,
      visible) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getLong(2),
      cursor.getLong(3),
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getLong(7),
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getLong(12),
      cursor.getString(13),
      cursor.getLong(14),
      cursor.getLong(15)!!,
      cursor.getLong(16),
      cursor.getLong(17),
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getLong(21)!!,
      cursor.getLong(22)!!,
      cursor.getLong(23)!!,
      cursor.getLong(24)!!,
      cursor.getLong(25)!!,
      cursor.getString(26),
      cursor.getString(27),
      cursor.getString(28),
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31),
      cursor.getLong(32),
      cursor.getLong(33),
      cursor.getLong(34),
      cursor.getLong(35)!!,
      cursor.getLong(36)!!,
      cursor.getLong(37)!!,
      cursor.getString(38),
      cursor.getLong(39)!!,
      cursor.getLong(40)!!,
      cursor.getLong(41)!!,
      cursor.getString(42),
      cursor.getLong(43)!!,
      cursor.getString(44),
      cursor.getString(45),
      cursor.getString(46),
      cursor.getLong(47),
      cursor.getLong(48),
      cursor.getLong(49),
      cursor.getLong(50),
      cursor.getString(51),
      cursor.getString(52),
      cursor.getLong(53),
      cursor.getString(54),
      cursor.getString(55),
      cursor.getLong(56),
      cursor.getLong(57),
      cursor.getLong(58),
      cursor.getString(59),
      cursor.getString(60),
      cursor.getString(61),
      cursor.getString(62),
      cursor.getLong(63),
      cursor.getString(64),
      cursor.getString(65),
      cursor.getString(66),
      cursor.getString(67),
      cursor.getString(68),
      cursor.getString(69),
      cursor.getString(70),
      cursor.getString(71),
      cursor.getString(72),
      cursor.getString(73),
      cursor.getString(74),
      cursor.getString(75),
      cursor.getLong(76)!!,
      cursor.getString(77),
      cursor.getLong(78),
      cursor.getString(79),
      cursor.getLong(80),
      cursor.getString(81),
      cursor.getString(82),
      cursor.getString(83),
      cursor.getString(84),
      cursor.getString(85),
      cursor.getLong(86)!!,
      cursor.getLong(87),
      cursor.getString(88),
      cursor.getLong(89),
      cursor.getLong(90),
      cursor.getString(91),
      cursor.getString(92),
      cursor.getString(93),
      cursor.getLong(94)!!,
      cursor.getLong(95),
      cursor.getLong(96),
      cursor.getString(97),
      cursor.getLong(98)!!,
      cursor.getLong(99),
      cursor.getLong(100),
      cursor.getLong(101),
      cursor.getLong(102)!!,
      cursor.getString(103),
      cursor.getString(104),
      cursor.getLong(105)!!,
      cursor.getLong(106),
    )
  }

  /**
   * Typed form over the GetInstancesOnFolderBetweenDays row class. Both mailboxKey and accountKey
   * may be null, and each null turns its test into IS NULL, so null selects rows whose key is NULL
   * rather than rows for every key.
   */
  public fun getInstancesOnFolderBetweenDays(
    startDay: Long?,
    endDay: Long?,
    mailboxKey: Long?,
    accountKey: Long?,
    visible: Long,
  ): Query<GetInstancesOnFolderBetweenDays> = getInstancesOnFolderBetweenDays(startDay, endDay,
      mailboxKey, accountKey, visible, ::GetInstancesOnFolderBetweenDays)

  /**
   * Filters on Instances.begin and Instances.end instead of day numbers and adds notDeclined, a
   * switch evaluated inside the SQL. notDeclined 0 keeps every row that passes the other tests;
   * any other value drops rows whose selfAttendeeStatus is 2. Example: with notDeclined 1, an
   * instance whose event has selfAttendeeStatus 2 is left out, while one with status 1 stays.
   */
  public fun <T : Any> getInstancesBetween(
    begin: Long?,
    end: Long?,
    visible: Long,
    notDeclined: Long,
    mapper: (
      _id: Long,
      eventId: Long?,
      begin: Long?,
      end: Long?,
      startDay: Long?,
      endDay: Long?,
      startMinute: Long?,
      endMinute: Long?,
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
      accountName: String?,
      accountType: String?,
      calendarTimezone: String?,
      calendarDisplayName: String?,
      calendarLocation: String?,
      visible: Long,
      calendarColor: Long?,
      calendarColorIndex: String?,
      calendarAccessLevel: Long?,
      maxReminders: Long?,
      allowedReminders: String?,
      allowedAttendeeTypes: String?,
      allowedAvailability: String?,
      canOrganizerRespond: Long,
      canModifyTimeZone: Long?,
      canPartiallyUpdate: Long?,
      ownerAccount: String?,
      sync_events: Long,
      mailboxKey: Long?,
      accountKey: Long?,
      capabilities: Long?,
      shareFlags: Long,
      sharerName: String?,
      sharerEmailAddress: String?,
      extraFlags: Long,
      display_color: Long?,
    ) -> T,
  ): Query<T> = GetInstancesBetweenQuery(begin, end, visible, notDeclined) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getLong(2),
      cursor.getLong(3),
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getLong(7),
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getLong(12),
      cursor.getString(13),
      cursor.getLong(14),
      cursor.getLong(15)!!,
      cursor.getLong(16),
      cursor.getLong(17),
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getLong(21)!!,
      cursor.getLong(22)!!,
      cursor.getLong(23)!!,
      cursor.getLong(24)!!,
      cursor.getLong(25)!!,
      cursor.getString(26),
      cursor.getString(27),
      cursor.getString(28),
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31),
      cursor.getLong(32),
      cursor.getLong(33),
      cursor.getLong(34),
      cursor.getLong(35)!!,
      cursor.getLong(36)!!,
      cursor.getLong(37)!!,
      cursor.getString(38),
      cursor.getLong(39)!!,
      cursor.getLong(40)!!,
      cursor.getLong(41)!!,
      cursor.getString(42),
      cursor.getLong(43)!!,
      cursor.getString(44),
      cursor.getString(45),
      cursor.getString(46),
      cursor.getLong(47),
      cursor.getLong(48),
      cursor.getLong(49),
      cursor.getLong(50),
      cursor.getString(51),
      cursor.getString(52),
      cursor.getLong(53),
      cursor.getString(54),
      cursor.getString(55),
      cursor.getLong(56),
      cursor.getLong(57),
      cursor.getLong(58),
      cursor.getString(59),
      cursor.getString(60),
      cursor.getString(61),
      cursor.getString(62),
      cursor.getLong(63),
      cursor.getString(64),
      cursor.getString(65),
      cursor.getString(66),
      cursor.getString(67),
      cursor.getString(68),
      cursor.getString(69),
      cursor.getString(70),
      cursor.getString(71),
      cursor.getString(72),
      cursor.getString(73),
      cursor.getString(74),
      cursor.getString(75),
      cursor.getLong(76)!!,
      cursor.getString(77),
      cursor.getLong(78),
      cursor.getString(79),
      cursor.getLong(80),
      cursor.getString(81),
      cursor.getString(82),
      cursor.getString(83),
      cursor.getString(84),
      cursor.getString(85),
      cursor.getLong(86)!!,
      cursor.getLong(87),
      cursor.getString(88),
      cursor.getLong(89),
      cursor.getLong(90),
      cursor.getString(91),
      cursor.getString(92),
      cursor.getString(93),
      cursor.getLong(94)!!,
      cursor.getLong(95),
      cursor.getLong(96),
      cursor.getString(97),
      cursor.getLong(98)!!,
      cursor.getLong(99),
      cursor.getLong(100),
      cursor.getLong(101),
      cursor.getLong(102)!!,
      cursor.getString(103),
      cursor.getString(104),
      cursor.getLong(105)!!,
      cursor.getLong(106),
    )
  }

  /**
   * Typed overload over the GetInstancesBetween row class. visible and notDeclined are non-null
   * because the SQL compares them with =, while begin and end may be null, and a null bound makes
   * its comparison NULL so no row comes back.
   */
  public fun getInstancesBetween(
    begin: Long?,
    end: Long?,
    visible: Long,
    notDeclined: Long,
  ): Query<GetInstancesBetween> = getInstancesBetween(begin, end, visible, notDeclined,
      ::GetInstancesBetween)

  /**
   * Behaves like getInstancesBetween called with a non-zero notDeclined: the status 2 test is
   * written straight into the SQL, so this form takes one argument fewer and cannot turn the
   * filter off.
   */
  public fun <T : Any> getInstancesBetweenAndNotDeclined(
    begin: Long?,
    end: Long?,
    visible: Long,
    mapper: (
      _id: Long,
      eventId: Long?,
      begin: Long?,
      end: Long?,
      startDay: Long?,
      endDay: Long?,
      startMinute: Long?,
      endMinute: Long?,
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
      accountName: String?,
      accountType: String?,
      calendarTimezone: String?,
      calendarDisplayName: String?,
      calendarLocation: String?,
      visible: Long,
      calendarColor: Long?,
      calendarColorIndex: String?,
      calendarAccessLevel: Long?,
      maxReminders: Long?,
      allowedReminders: String?,
      allowedAttendeeTypes: String?,
      allowedAvailability: String?,
      canOrganizerRespond: Long,
      canModifyTimeZone: Long?,
      canPartiallyUpdate: Long?,
      ownerAccount: String?,
      sync_events: Long,
      mailboxKey: Long?,
      accountKey: Long?,
      capabilities: Long?,
      shareFlags: Long,
      sharerName: String?,
      sharerEmailAddress: String?,
      extraFlags: Long,
      display_color: Long?,
    ) -> T,
  ): Query<T> = GetInstancesBetweenAndNotDeclinedQuery(begin, end, visible) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getLong(2),
      cursor.getLong(3),
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getLong(7),
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getLong(12),
      cursor.getString(13),
      cursor.getLong(14),
      cursor.getLong(15)!!,
      cursor.getLong(16),
      cursor.getLong(17),
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getLong(21)!!,
      cursor.getLong(22)!!,
      cursor.getLong(23)!!,
      cursor.getLong(24)!!,
      cursor.getLong(25)!!,
      cursor.getString(26),
      cursor.getString(27),
      cursor.getString(28),
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31),
      cursor.getLong(32),
      cursor.getLong(33),
      cursor.getLong(34),
      cursor.getLong(35)!!,
      cursor.getLong(36)!!,
      cursor.getLong(37)!!,
      cursor.getString(38),
      cursor.getLong(39)!!,
      cursor.getLong(40)!!,
      cursor.getLong(41)!!,
      cursor.getString(42),
      cursor.getLong(43)!!,
      cursor.getString(44),
      cursor.getString(45),
      cursor.getString(46),
      cursor.getLong(47),
      cursor.getLong(48),
      cursor.getLong(49),
      cursor.getLong(50),
      cursor.getString(51),
      cursor.getString(52),
      cursor.getLong(53),
      cursor.getString(54),
      cursor.getString(55),
      cursor.getLong(56),
      cursor.getLong(57),
      cursor.getLong(58),
      cursor.getString(59),
      cursor.getString(60),
      cursor.getString(61),
      cursor.getString(62),
      cursor.getLong(63),
      cursor.getString(64),
      cursor.getString(65),
      cursor.getString(66),
      cursor.getString(67),
      cursor.getString(68),
      cursor.getString(69),
      cursor.getString(70),
      cursor.getString(71),
      cursor.getString(72),
      cursor.getString(73),
      cursor.getString(74),
      cursor.getString(75),
      cursor.getLong(76)!!,
      cursor.getString(77),
      cursor.getLong(78),
      cursor.getString(79),
      cursor.getLong(80),
      cursor.getString(81),
      cursor.getString(82),
      cursor.getString(83),
      cursor.getString(84),
      cursor.getString(85),
      cursor.getLong(86)!!,
      cursor.getLong(87),
      cursor.getString(88),
      cursor.getLong(89),
      cursor.getLong(90),
      cursor.getString(91),
      cursor.getString(92),
      cursor.getString(93),
      cursor.getLong(94)!!,
      cursor.getLong(95),
      cursor.getLong(96),
      cursor.getString(97),
      cursor.getLong(98)!!,
      cursor.getLong(99),
      cursor.getLong(100),
      cursor.getLong(101),
      cursor.getLong(102)!!,
      cursor.getString(103),
      cursor.getString(104),
      cursor.getLong(105)!!,
      cursor.getLong(106),
    )
  }

  /**
   * Typed form over the GetInstancesBetweenAndNotDeclined row class, whose constructor must accept
   * the same 107 values as the generic mapper.
   */
  public fun getInstancesBetweenAndNotDeclined(
    begin: Long?,
    end: Long?,
    visible: Long,
  ): Query<GetInstancesBetweenAndNotDeclined> = getInstancesBetweenAndNotDeclined(begin, end,
      visible, ::GetInstancesBetweenAndNotDeclined)

  /**
   * Text search over instances in a day range, returning rows sorted by startDay, then rows with
   * allDay 1 before allDay 0, then begin. query feeds every LIKE test and the title and categories
   * terms of the full-text match, while ftsQuery feeds only the content term, so the two may be
   * prepared differently. endDay comes before startDay because the SQL uses endDay as the upper
   * bound on Instances.startDay and startDay as the lower bound on Instances.endDay.
   */
  public fun <T : Any> searchInstances(
    query: String,
    ftsQuery: String,
    endDay: Long?,
    startDay: Long?,
    mapper: (
      _id: Long,
      eventId: Long?,
      begin: Long?,
      end: Long?,
      startDay: Long?,
      endDay: Long?,
      startMinute: Long?,
      endMinute: Long?,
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
      accountName: String?,
      accountType: String?,
      calendarTimezone: String?,
      calendarDisplayName: String?,
      calendarLocation: String?,
      visible: Long,
      calendarColor: Long?,
      calendarColorIndex: String?,
      calendarAccessLevel: Long?,
      maxReminders: Long?,
      allowedReminders: String?,
      allowedAttendeeTypes: String?,
      allowedAvailability: String?,
      canOrganizerRespond: Long,
      canModifyTimeZone: Long?,
      canPartiallyUpdate: Long?,
      ownerAccount: String?,
      sync_events: Long,
      mailboxKey: Long?,
      accountKey: Long?,
      capabilities: Long?,
      shareFlags: Long,
      sharerName: String?,
      sharerEmailAddress: String?,
      extraFlags: Long,
      display_color: Long?,
    ) -> T,
  ): Query<T> = SearchInstancesQuery(query, ftsQuery, endDay, startDay) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getLong(2),
      cursor.getLong(3),
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getLong(7),
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getLong(12),
      cursor.getString(13),
      cursor.getLong(14),
      cursor.getLong(15)!!,
      cursor.getLong(16),
      cursor.getLong(17),
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getLong(21)!!,
      cursor.getLong(22)!!,
      cursor.getLong(23)!!,
      cursor.getLong(24)!!,
      cursor.getLong(25)!!,
      cursor.getString(26),
      cursor.getString(27),
      cursor.getString(28),
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31),
      cursor.getLong(32),
      cursor.getLong(33),
      cursor.getLong(34),
      cursor.getLong(35)!!,
      cursor.getLong(36)!!,
      cursor.getLong(37)!!,
      cursor.getString(38),
      cursor.getLong(39)!!,
      cursor.getLong(40)!!,
      cursor.getLong(41)!!,
      cursor.getString(42),
      cursor.getLong(43)!!,
      cursor.getString(44),
      cursor.getString(45),
      cursor.getString(46),
      cursor.getLong(47),
      cursor.getLong(48),
      cursor.getLong(49),
      cursor.getLong(50),
      cursor.getString(51),
      cursor.getString(52),
      cursor.getLong(53),
      cursor.getString(54),
      cursor.getString(55),
      cursor.getLong(56),
      cursor.getLong(57),
      cursor.getLong(58),
      cursor.getString(59),
      cursor.getString(60),
      cursor.getString(61),
      cursor.getString(62),
      cursor.getLong(63),
      cursor.getString(64),
      cursor.getString(65),
      cursor.getString(66),
      cursor.getString(67),
      cursor.getString(68),
      cursor.getString(69),
      cursor.getString(70),
      cursor.getString(71),
      cursor.getString(72),
      cursor.getString(73),
      cursor.getString(74),
      cursor.getString(75),
      cursor.getLong(76)!!,
      cursor.getString(77),
      cursor.getLong(78),
      cursor.getString(79),
      cursor.getLong(80),
      cursor.getString(81),
      cursor.getString(82),
      cursor.getString(83),
      cursor.getString(84),
      cursor.getString(85),
      cursor.getLong(86)!!,
      cursor.getLong(87),
      cursor.getString(88),
      cursor.getLong(89),
      cursor.getLong(90),
      cursor.getString(91),
      cursor.getString(92),
      cursor.getString(93),
      cursor.getLong(94)!!,
      cursor.getLong(95),
      cursor.getLong(96),
      cursor.getString(97),
      cursor.getLong(98)!!,
      cursor.getLong(99),
      cursor.getLong(100),
      cursor.getLong(101),
      cursor.getLong(102)!!,
      cursor.getString(103),
      cursor.getString(104),
      cursor.getLong(105)!!,
      cursor.getLong(106),
    )
  }

  /**
   * Typed form over the SearchInstances row class; the argument order endDay, startDay is kept
   * from the generic overload, so swapping them at a call site changes which rows match.
   */
  public fun searchInstances(
    query: String,
    ftsQuery: String,
    endDay: Long?,
    startDay: Long?,
  ): Query<SearchInstances> = searchInstances(query, ftsQuery, endDay, startDay,
      ::SearchInstances)

  /**
   * Reads two extra trailing columns, attendeeEmails and attendeeNames, at cursor indexes 107 and
   * 108. Both are nullable strings because group_concat yields NULL for an instance without any
   * Attendees row. ftsExpression goes to EventsFts MATCH unchanged, so the caller must pass a
   * complete full-text expression, unlike searchInstances which builds one from its arguments.
   * hideDecline works like notDeclined in getInstancesBetween: 0 keeps every row, any other value
   * drops selfAttendeeStatus 2.
   */
  public fun <T : Any> searchEventList(
    endDay: Long?,
    startDay: Long?,
    hideDecline: Long,
    query: String,
    ftsExpression: String,
    mapper: (
      _id: Long,
      eventId: Long?,
      begin: Long?,
      end: Long?,
      startDay: Long?,
      endDay: Long?,
      startMinute: Long?,
      endMinute: Long?,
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
      accountName: String?,
      accountType: String?,
      calendarTimezone: String?,
      calendarDisplayName: String?,
      calendarLocation: String?,
      visible: Long,
      calendarColor: Long?,
      calendarColorIndex: String?,
      calendarAccessLevel: Long?,
      maxReminders: Long?,
      allowedReminders: String?,
      allowedAttendeeTypes: String?,
      allowedAvailability: String?,
      canOrganizerRespond: Long,
      canModifyTimeZone: Long?,
      canPartiallyUpdate: Long?,
      ownerAccount: String?,
      sync_events: Long,
      mailboxKey: Long?,
      accountKey: Long?,
      capabilities: Long?,
      shareFlags: Long,
      sharerName: String?,
      sharerEmailAddress: String?,
      extraFlags: Long,
      display_color: Long?,
      attendeeEmails: String?,
      attendeeNames: String?,
    ) -> T,
  ): Query<T> = SearchEventListQuery(endDay, startDay, hideDecline, query, ftsExpression) { cursor
      ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getLong(2),
      cursor.getLong(3),
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getLong(7),
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getLong(12),
      cursor.getString(13),
      cursor.getLong(14),
      cursor.getLong(15)!!,
      cursor.getLong(16),
      cursor.getLong(17),
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getLong(21)!!,
      cursor.getLong(22)!!,
      cursor.getLong(23)!!,
      cursor.getLong(24)!!,
      cursor.getLong(25)!!,
      cursor.getString(26),
      cursor.getString(27),
      cursor.getString(28),
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31),
      cursor.getLong(32),
      cursor.getLong(33),
      cursor.getLong(34),
      cursor.getLong(35)!!,
      cursor.getLong(36)!!,
      cursor.getLong(37)!!,
      cursor.getString(38),
      cursor.getLong(39)!!,
      cursor.getLong(40)!!,
      cursor.getLong(41)!!,
      cursor.getString(42),
      cursor.getLong(43)!!,
      cursor.getString(44),
      cursor.getString(45),
      cursor.getString(46),
      cursor.getLong(47),
      cursor.getLong(48),
      cursor.getLong(49),
      cursor.getLong(50),
      cursor.getString(51),
      cursor.getString(52),
      cursor.getLong(53),
      cursor.getString(54),
      cursor.getString(55),
      cursor.getLong(56),
      cursor.getLong(57),
      cursor.getLong(58),
      cursor.getString(59),
      cursor.getString(60),
      cursor.getString(61),
      cursor.getString(62),
      cursor.getLong(63),
      cursor.getString(64),
      cursor.getString(65),
      cursor.getString(66),
      cursor.getString(67),
      cursor.getString(68),
      cursor.getString(69),
      cursor.getString(70),
      cursor.getString(71),
      cursor.getString(72),
      cursor.getString(73),
      cursor.getString(74),
      cursor.getString(75),
      cursor.getLong(76)!!,
      cursor.getString(77),
      cursor.getLong(78),
      cursor.getString(79),
      cursor.getLong(80),
      cursor.getString(81),
      cursor.getString(82),
      cursor.getString(83),
      cursor.getString(84),
      cursor.getString(85),
      cursor.getLong(86)!!,
      cursor.getLong(87),
      cursor.getString(88),
      cursor.getLong(89),
      cursor.getLong(90),
      cursor.getString(91),
      cursor.getString(92),
      cursor.getString(93),
      cursor.getLong(94)!!,
      cursor.getLong(95),
      cursor.getLong(96),
      cursor.getString(97),
      cursor.getLong(98)!!,
      cursor.getLong(99),
      cursor.getLong(100),
      cursor.getLong(101),
      cursor.getLong(102)!!,
      cursor.getString(103),
      cursor.getString(104),
      cursor.getLong(105)!!,
      cursor.getLong(106),
      cursor.getString(107),
      cursor.getString(108),
    )
  }

  /**
   * Typed form over the SearchEventList row class, whose constructor must therefore take 109
   * values, the usual 107 plus the two attendee lists in that order.
   */
  public fun searchEventList(
    endDay: Long?,
    startDay: Long?,
    hideDecline: Long,
    query: String,
    ftsExpression: String,
  ): Query<SearchEventList> = searchEventList(endDay, startDay, hideDecline, query, ftsExpression,
      ::SearchEventList)

  /**
   * Loads visible instances whose day span overlaps the window: the SQL keeps rows with
   * Instances.startDay <= endDay and Instances.endDay >= startDay, sorted like the search queries.
   * Example: with endDay 20 and startDay 10, an instance spanning days 18 to 25 is returned (18 <=
   * 20, 25 >= 10), and one spanning days 21 to 22 is not (21 > 20). Visibility is fixed at 1
   * inside the SQL, so no visible argument exists.
   */
  public fun <T : Any> loadEventList(
    endDay: Long?,
    startDay: Long?,
    mapper: (
      _id: Long,
      eventId: Long?,
      begin: Long?,
      end: Long?,
      startDay: Long?,
      endDay: Long?,
      startMinute: Long?,
      endMinute: Long?,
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
      accountName: String?,
      accountType: String?,
      calendarTimezone: String?,
      calendarDisplayName: String?,
      calendarLocation: String?,
      visible: Long,
      calendarColor: Long?,
      calendarColorIndex: String?,
      calendarAccessLevel: Long?,
      maxReminders: Long?,
      allowedReminders: String?,
      allowedAttendeeTypes: String?,
      allowedAvailability: String?,
      canOrganizerRespond: Long,
      canModifyTimeZone: Long?,
      canPartiallyUpdate: Long?,
      ownerAccount: String?,
      sync_events: Long,
      mailboxKey: Long?,
      accountKey: Long?,
      capabilities: Long?,
      shareFlags: Long,
      sharerName: String?,
      sharerEmailAddress: String?,
      extraFlags: Long,
      display_color: Long?,
    ) -> T,
  ): Query<T> = LoadEventListQuery(endDay, startDay) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getLong(2),
      cursor.getLong(3),
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getLong(7),
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getLong(12),
      cursor.getString(13),
      cursor.getLong(14),
      cursor.getLong(15)!!,
      cursor.getLong(16),
      cursor.getLong(17),
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getLong(21)!!,
      cursor.getLong(22)!!,
      cursor.getLong(23)!!,
      cursor.getLong(24)!!,
      cursor.getLong(25)!!,
      cursor.getString(26),
      cursor.getString(27),
      cursor.getString(28),
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31),
      cursor.getLong(32),
      cursor.getLong(33),
      cursor.getLong(34),
      cursor.getLong(35)!!,
      cursor.getLong(36)!!,
      cursor.getLong(37)!!,
      cursor.getString(38),
      cursor.getLong(39)!!,
      cursor.getLong(40)!!,
      cursor.getLong(41)!!,
      cursor.getString(42),
      cursor.getLong(43)!!,
      cursor.getString(44),
      cursor.getString(45),
      cursor.getString(46),
      cursor.getLong(47),
      cursor.getLong(48),
      cursor.getLong(49),
      cursor.getLong(50),
      cursor.getString(51),
      cursor.getString(52),
      cursor.getLong(53),
      cursor.getString(54),
      cursor.getString(55),
      cursor.getLong(56),
      cursor.getLong(57),
      cursor.getLong(58),
      cursor.getString(59),
      cursor.getString(60),
      cursor.getString(61),
      cursor.getString(62),
      cursor.getLong(63),
      cursor.getString(64),
      cursor.getString(65),
      cursor.getString(66),
      cursor.getString(67),
      cursor.getString(68),
      cursor.getString(69),
      cursor.getString(70),
      cursor.getString(71),
      cursor.getString(72),
      cursor.getString(73),
      cursor.getString(74),
      cursor.getString(75),
      cursor.getLong(76)!!,
      cursor.getString(77),
      cursor.getLong(78),
      cursor.getString(79),
      cursor.getLong(80),
      cursor.getString(81),
      cursor.getString(82),
      cursor.getString(83),
      cursor.getString(84),
      cursor.getString(85),
      cursor.getLong(86)!!,
      cursor.getLong(87),
      cursor.getString(88),
      cursor.getLong(89),
      cursor.getLong(90),
      cursor.getString(91),
      cursor.getString(92),
      cursor.getString(93),
      cursor.getLong(94)!!,
      cursor.getLong(95),
      cursor.getLong(96),
      cursor.getString(97),
      cursor.getLong(98)!!,
      cursor.getLong(99),
      cursor.getLong(100),
      cursor.getLong(101),
      cursor.getLong(102)!!,
      cursor.getString(103),
      cursor.getString(104),
      cursor.getLong(105)!!,
      cursor.getLong(106),
    )
  }

  /**
   * endDay comes first in both overloads. If the two are swapped at a call site with startDay 20
   * and endDay 10, only instances spanning all of days 10 to 20 would match.
   */
  public fun loadEventList(endDay: Long?, startDay: Long?): Query<LoadEventList> =
      loadEventList(endDay, startDay, ::LoadEventList)

  /**
   * Counterpart of getInstancesOnFolderBetweenDays that compares Instances.begin and Instances.end
   * with the begin and end arguments instead of day numbers, keeping the same mailboxKey,
   * accountKey and visible filters and the same null handling for the two keys.
   */
  public fun <T : Any> getInstancesOnFolderBetween(
    begin: Long?,
    end: Long?,
    mailboxKey: Long?,
    accountKey: Long?,
    visible: Long,
    mapper: (
      _id: Long,
      eventId: Long?,
      begin: Long?,
      end: Long?,
      startDay: Long?,
      endDay: Long?,
      startMinute: Long?,
      endMinute: Long?,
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
      accountName: String?,
      accountType: String?,
      calendarTimezone: String?,
      calendarDisplayName: String?,
      calendarLocation: String?,
      visible: Long,
      calendarColor: Long?,
      calendarColorIndex: String?,
      calendarAccessLevel: Long?,
      maxReminders: Long?,
      allowedReminders: String?,
      allowedAttendeeTypes: String?,
      allowedAvailability: String?,
      canOrganizerRespond: Long,
      canModifyTimeZone: Long?,
      canPartiallyUpdate: Long?,
      ownerAccount: String?,
      sync_events: Long,
      mailboxKey: Long?,
      accountKey: Long?,
      capabilities: Long?,
      shareFlags: Long,
      sharerName: String?,
      sharerEmailAddress: String?,
      extraFlags: Long,
      display_color: Long?,
    ) -> T,
  ): Query<T> = GetInstancesOnFolderBetweenQuery(begin, end, mailboxKey, accountKey, visible) {
      // The Query calls this lambda once per row with the cursor already on that row; it only
      // reads columns and never moves the cursor, because stepping through rows is done by the
      // Query's own execution.
      cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getLong(2),
      cursor.getLong(3),
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getLong(7),
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getLong(12),
      cursor.getString(13),
      cursor.getLong(14),
      cursor.getLong(15)!!,
      cursor.getLong(16),
      cursor.getLong(17),
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getLong(21)!!,
      cursor.getLong(22)!!,
      cursor.getLong(23)!!,
      cursor.getLong(24)!!,
      cursor.getLong(25)!!,
      cursor.getString(26),
      cursor.getString(27),
      cursor.getString(28),
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31),
      cursor.getLong(32),
      cursor.getLong(33),
      cursor.getLong(34),
      cursor.getLong(35)!!,
      cursor.getLong(36)!!,
      cursor.getLong(37)!!,
      cursor.getString(38),
      cursor.getLong(39)!!,
      cursor.getLong(40)!!,
      cursor.getLong(41)!!,
      cursor.getString(42),
      cursor.getLong(43)!!,
      cursor.getString(44),
      cursor.getString(45),
      cursor.getString(46),
      cursor.getLong(47),
      cursor.getLong(48),
      cursor.getLong(49),
      cursor.getLong(50),
      cursor.getString(51),
      cursor.getString(52),
      cursor.getLong(53),
      cursor.getString(54),
      cursor.getString(55),
      cursor.getLong(56),
      cursor.getLong(57),
      cursor.getLong(58),
      cursor.getString(59),
      cursor.getString(60),
      cursor.getString(61),
      cursor.getString(62),
      cursor.getLong(63),
      cursor.getString(64),
      cursor.getString(65),
      cursor.getString(66),
      cursor.getString(67),
      cursor.getString(68),
      cursor.getString(69),
      cursor.getString(70),
      cursor.getString(71),
      cursor.getString(72),
      cursor.getString(73),
      cursor.getString(74),
      cursor.getString(75),
      cursor.getLong(76)!!,
      cursor.getString(77),
      cursor.getLong(78),
      cursor.getString(79),
      cursor.getLong(80),
      cursor.getString(81),
      cursor.getString(82),
      cursor.getString(83),
      cursor.getString(84),
      cursor.getString(85),
      cursor.getLong(86)!!,
      cursor.getLong(87),
      cursor.getString(88),
      cursor.getLong(89),
      cursor.getLong(90),
      cursor.getString(91),
      cursor.getString(92),
      cursor.getString(93),
      cursor.getLong(94)!!,
      cursor.getLong(95),
      cursor.getLong(96),
      cursor.getString(97),
      cursor.getLong(98)!!,
      cursor.getLong(99),
      cursor.getLong(100),
      cursor.getLong(101),
      cursor.getLong(102)!!,
      cursor.getString(103),
      cursor.getString(104),
      cursor.getLong(105)!!,
      cursor.getLong(106),
    )
  }

  /**
   * Typed form over the GetInstancesOnFolderBetween row class; a null begin or end yields no rows,
   * while a null key switches its test to IS NULL.
   */
  public fun getInstancesOnFolderBetween(
    begin: Long?,
    end: Long?,
    mailboxKey: Long?,
    accountKey: Long?,
    visible: Long,
  ): Query<GetInstancesOnFolderBetween> = getInstancesOnFolderBetween(begin, end, mailboxKey,
      accountKey, visible, ::GetInstancesOnFolderBetween)

  /**
   * Returns visible instances overlapping a range and further limits where each one begins: rows
   * with allDay 1 use the utc bounds and rows with allDay 0 use the local bounds. endRange is the
   * upper bound on Instances.begin and startRange the lower bound on Instances.end. There is no
   * ORDER BY, so SQL leaves row order unspecified and callers needing a sequence must sort.
   */
  public fun <T : Any> getUpcomingInstances(
    endRange: Long?,
    startRange: Long?,
    utcStartMin: Long?,
    utcStartMax: Long?,
    localStartMin: Long?,
    localStartMax: Long?,
    mapper: (
      _id: Long,
      eventId: Long?,
      begin: Long?,
      end: Long?,
      startDay: Long?,
      endDay: Long?,
      startMinute: Long?,
      endMinute: Long?,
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
      accountName: String?,
      accountType: String?,
      calendarTimezone: String?,
      calendarDisplayName: String?,
      calendarLocation: String?,
      visible: Long,
      calendarColor: Long?,
      calendarColorIndex: String?,
      calendarAccessLevel: Long?,
      maxReminders: Long?,
      allowedReminders: String?,
      allowedAttendeeTypes: String?,
      allowedAvailability: String?,
      canOrganizerRespond: Long,
      canModifyTimeZone: Long?,
      canPartiallyUpdate: Long?,
      ownerAccount: String?,
      sync_events: Long,
      mailboxKey: Long?,
      accountKey: Long?,
      capabilities: Long?,
      shareFlags: Long,
      sharerName: String?,
      sharerEmailAddress: String?,
      extraFlags: Long,
      display_color: Long?,
    ) -> T,
  ): Query<T> = GetUpcomingInstancesQuery(endRange, startRange, utcStartMin, utcStartMax,
      localStartMin, localStartMax) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getLong(2),
      cursor.getLong(3),
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getLong(7),
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getLong(12),
      cursor.getString(13),
      cursor.getLong(14),
      cursor.getLong(15)!!,
      cursor.getLong(16),
      cursor.getLong(17),
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getLong(21)!!,
      cursor.getLong(22)!!,
      cursor.getLong(23)!!,
      cursor.getLong(24)!!,
      cursor.getLong(25)!!,
      cursor.getString(26),
      cursor.getString(27),
      cursor.getString(28),
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31),
      cursor.getLong(32),
      cursor.getLong(33),
      cursor.getLong(34),
      cursor.getLong(35)!!,
      cursor.getLong(36)!!,
      cursor.getLong(37)!!,
      cursor.getString(38),
      cursor.getLong(39)!!,
      cursor.getLong(40)!!,
      cursor.getLong(41)!!,
      cursor.getString(42),
      cursor.getLong(43)!!,
      cursor.getString(44),
      cursor.getString(45),
      cursor.getString(46),
      cursor.getLong(47),
      cursor.getLong(48),
      cursor.getLong(49),
      cursor.getLong(50),
      cursor.getString(51),
      cursor.getString(52),
      cursor.getLong(53),
      cursor.getString(54),
      cursor.getString(55),
      cursor.getLong(56),
      cursor.getLong(57),
      cursor.getLong(58),
      cursor.getString(59),
      cursor.getString(60),
      cursor.getString(61),
      cursor.getString(62),
      cursor.getLong(63),
      cursor.getString(64),
      cursor.getString(65),
      cursor.getString(66),
      cursor.getString(67),
      cursor.getString(68),
      cursor.getString(69),
      cursor.getString(70),
      cursor.getString(71),
      cursor.getString(72),
      cursor.getString(73),
      cursor.getString(74),
      cursor.getString(75),
      cursor.getLong(76)!!,
      cursor.getString(77),
      cursor.getLong(78),
      cursor.getString(79),
      cursor.getLong(80),
      cursor.getString(81),
      cursor.getString(82),
      cursor.getString(83),
      cursor.getString(84),
      cursor.getString(85),
      cursor.getLong(86)!!,
      cursor.getLong(87),
      cursor.getString(88),
      cursor.getLong(89),
      cursor.getLong(90),
      cursor.getString(91),
      cursor.getString(92),
      cursor.getString(93),
      cursor.getLong(94)!!,
      cursor.getLong(95),
      cursor.getLong(96),
      cursor.getString(97),
      cursor.getLong(98)!!,
      cursor.getLong(99),
      cursor.getLong(100),
      cursor.getLong(101),
      cursor.getLong(102)!!,
      cursor.getString(103),
      cursor.getString(104),
      cursor.getLong(105)!!,
      cursor.getLong(106),
    )
  }

  /**
   * Example: endRange 5000, startRange 1000, utc bounds 1000 to 2000 and local bounds 1500 to
   * 2500. An all-day row beginning at 1800 passes; a timed row beginning at 1800 passes; a timed
   * row beginning at 1200 fails its local lower bound. A row whose allDay is neither 0 nor 1
   * matches neither branch.
   */
  public fun getUpcomingInstances(
    endRange: Long?,
    startRange: Long?,
    utcStartMin: Long?,
    utcStartMax: Long?,
    localStartMin: Long?,
    localStartMax: Long?,
  ): Query<GetUpcomingInstances> = getUpcomingInstances(endRange, startRange, utcStartMin,
      utcStartMax, localStartMin, localStartMax, ::GetUpcomingInstances)

  /**
   * Reads SQLite's last_insert_rowid(), which is kept per connection and is 0 before any insert on
   * it. Run it on the same connection right after an insert, for example inside the same
   * transaction block, or it may report another write's row. It registers no listeners, so it
   * returns ExecutableQuery and cannot be observed.
   */
  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(871203608, driver,
      "Instances.sq", "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Reads SQLite's changes(), the number of rows touched by the latest INSERT, UPDATE or DELETE on
   * the connection. Example: right after deleteByEventId removes three instances of one event,
   * this returns 3. The same per-connection rule as selectLastInsertedRowId applies.
   */
  public fun selectChanges(): ExecutableQuery<Long> = Query(1639018420, driver, "Instances.sq",
      "selectChanges", "SELECT changes()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Removes every Instances row in one statement without a WHERE clause. Events and the other
   * tables are left alone, so the reading queries, which all inner-join Instances, return no rows
   * until instances are written again.
   */
  public fun deleteAllInstances() {
    // The trailing 0 is the parameter count; the fixed identifier lets the driver reuse a prepared
    // statement across calls, and the same number is handed to notifyQueries below.
    driver.execute(1006046651, """DELETE FROM Instances""", 0)
    // Runs after the statement succeeds. Inside a transaction, TransacterImpl collects the emitted
    // table names and calls listeners when the transaction ends; outside one, listeners on
    // Instances are called at once.
    notifyQueries(1006046651) { emit ->
      emit("Instances")
    }
  }

  /**
   * Writes one row with INSERT OR REPLACE: if it breaks a uniqueness constraint on Instances,
   * SQLite deletes the clashing rows and then inserts. _id is not in the column list, so the
   * stored row takes whatever value the table assigns, and a replaced row does not keep its old
   * _id through this statement.
   */
  public fun replaceInstances(
    eventId: Long?,
    begin: Long?,
    end: Long?,
    startDay: Long?,
    endDay: Long?,
    startMinute: Long?,
    endMinute: Long?,
  ) {
    // The SQL text is constant, so it uses a fixed identifier, and 7 declares the number of ?
    // slots that the binder fills.
    driver.execute(-1028050563,
        """
        |INSERT OR REPLACE INTO Instances (
        |    eventId,
        |    begin,
        |    end,
        |    startDay,
        |    endDay,
        |    startMinute,
        |    endMinute
        |) VALUES (?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 7) {
          // Binder indexes are zero-based and follow the order of the ? marks, which follows the
          // column list; bindLong with null writes SQL NULL, so every value here may be null.
          bindLong(0, eventId)
          bindLong(1, begin)
          bindLong(2, end)
          bindLong(3, startDay)
          bindLong(4, endDay)
          bindLong(5, startMinute)
          // endMinute fills the seventh and last slot; adding a column to the INSERT needs a new
          // binding here and a higher parameter count above.
          bindLong(6, endMinute)
        }
    // Emits only "Instances"; queries also listening on Events or Calendars are told of this write
    // through that shared name.
    notifyQueries(-1028050563) { emit ->
      emit("Instances")
    }
  }

  /**
   * Same statement as replaceInstances without OR REPLACE, so a constraint violation makes the
   * driver throw. The exception leaves the method before notifyQueries, so listeners are not told
   * of a write that did not happen.
   */
  public fun insertIntoInstances(
    eventId: Long?,
    begin: Long?,
    end: Long?,
    startDay: Long?,
    endDay: Long?,
    startMinute: Long?,
    endMinute: Long?,
  ) {
    // Shares its SQL text with insert(Instances) but uses a different identifier, so the driver
    // may hold two prepared copies of the same statement.
    driver.execute(-799136366,
        """
        |INSERT INTO Instances (
        |    eventId,
        |    begin,
        |    end,
        |    startDay,
        |    endDay,
        |    startMinute,
        |    endMinute
        |) VALUES (?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 7) {
          // Same slot order as replaceInstances: eventId first and endMinute last, each a nullable
          // Long.
          bindLong(0, eventId)
          bindLong(1, begin)
          bindLong(2, end)
          bindLong(3, startDay)
          bindLong(4, endDay)
          bindLong(5, startMinute)
          bindLong(6, endMinute)
        }
    // Notification uses this method's own identifier, which TransacterImpl uses to key pending
    // notifications.
    notifyQueries(-799136366) { emit ->
      emit("Instances")
    }
  }

  /**
   * Takes a whole Instances row and writes its six value fields and eventId. Its _id is never
   * read, so the table assigns a new one and a row read back and passed here is stored as a fresh
   * row, not an update.
   */
  public fun insert(Instances: Instances) {
    // Same INSERT text as insertIntoInstances; the difference is only where the seven values come
    // from.
    driver.execute(169621964,
        """
        |INSERT INTO Instances (
        |    eventId,
        |    begin,
        |    end,
        |    startDay,
        |    endDay,
        |    startMinute,
        |    endMinute
        |) VALUES (?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 7) {
          // The parameter shares the type's name, so Instances here refers to the argument object,
          // not the class.
          bindLong(0, Instances.eventId)
          bindLong(1, Instances.begin)
          bindLong(2, Instances.end)
          bindLong(3, Instances.startDay)
          bindLong(4, Instances.endDay)
          bindLong(5, Instances.startMinute)
          bindLong(6, Instances.endMinute)
        }
    // Emits "Instances" once per call, so inserting many rows outside a transaction notifies
    // listeners once per row; inside a transaction the notifications are gathered until it ends.
    notifyQueries(169621964) { emit ->
      emit("Instances")
    }
  }

  /**
   * Deletes instances of the event whose _id matches and of events whose originalId matches the
   * second argument. _id is non-null and always compared with =, while originalId picks its
   * operator from whether it is null.
   */
  public fun deleteNotSyncedInstances(_id: Long, originalId: Long?) {
    // SQLite's DELETE has no JOIN, so the join to Events sits in a subquery that gathers
    // Instances._id values first. The SQL text depends on originalId, which is why the identifier
    // is null and the driver prepares the statement for each call.
    driver.execute(null, """
        |DELETE FROM Instances
        |WHERE _id IN (
        |    SELECT Instances._id
        |    FROM Instances
        |    INNER JOIN Events
        |    ON Events._id = Instances.eventId
        |    WHERE Events._id = ? OR Events.originalId ${if (originalId == null) "IS" else "="} ?
        |)
        """.trimMargin(), 2) {
          // _id fills Events._id = ?; its type is non-null Long, so the first test never needs the
          // IS form.
          bindLong(0, _id)
          // Binds SQL NULL when originalId is null, which only the IS operator chosen in the text
          // can match, because = never matches NULL in SQL.
          bindLong(1, originalId)
        }
    // The statement is not cached under an identifier, but notifications still need one, so a
    // fixed number is used here for notifyQueries alone.
    notifyQueries(-1379758801) { emit ->
      emit("Instances")
    }
  }

  /**
   * String-keyed version of deleteNotSyncedInstances: it matches events through _sync_id and
   * originalSyncId, and each of the two picks IS or = from its own nullness, so four SQL texts are
   * possible.
   */
  public fun deleteSyncedInstances(_sync_id: String?, originalSyncId: String?) {
    // Built per call because of those four possible texts, hence the null identifier. Example:
    // _sync_id set and originalSyncId null yields Events._sync_id = ? OR Events.originalSyncId IS
    // ?.
    driver.execute(null, """
        |DELETE FROM Instances
        |WHERE _id IN (
        |    SELECT Instances._id
        |    FROM Instances
        |    INNER JOIN Events ON Events._id = Instances.eventId
        |    WHERE Events._sync_id ${if (_sync_id == null) "IS" else "="} ? OR Events.originalSyncId ${if (originalSyncId == null) "IS" else "="} ?
        |)
        """.trimMargin(), 2) {
          // bindString with null writes SQL NULL into the first slot; the operator before it was
          // chosen from the same value.
          bindString(0, _sync_id)
          // Second slot, for originalSyncId; its operator and this binding must stay derived from
          // the same argument.
          bindString(1, originalSyncId)
        }
    // Fixed notification identifier for this method, separate from the null statement identifier.
    notifyQueries(-1719041402) { emit ->
      emit("Instances")
    }
  }

  /**
   * Deletes the rows whose eventId matches, with no join. Passing null removes rows whose eventId
   * is NULL, because the text switches to IS.
   */
  public fun deleteByEventId(eventId: Long?) {
    // Two possible texts, one for null and one for a value, so no fixed identifier is given to the
    // driver.
    driver.execute(null, """
        |DELETE FROM Instances
        |WHERE eventId ${if (eventId == null) "IS" else "="} ?
        """.trimMargin(), 1) {
          // The only binding; the single ? sits after the operator chosen above.
          bindLong(0, eventId)
        }
    // Listeners on Instances are told even when no row matched, since the statement's change count
    // is not checked.
    notifyQueries(-1607786016) { emit ->
      emit("Instances")
    }
  }

  /**
   * Backs getInstancesBetweenDays. The four filter values are public vals read by execute on every
   * run, so each re-execution after a table change binds the same filter. The constructor's mapper
   * goes to the Query base class, which applies it to each row.
   */
  private inner class GetInstancesBetweenDaysQuery<out T : Any>(
    public val startDay: Long?,
    public val endDay: Long?,
    public val accountKey: Long?,
    public val visible: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers by table name on Instances, Events and Calendars. The SELECT reads ViewEvents,
     * which is not named here, so changes reach this query only when a write emits one of these
     * three names.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("Instances", "Events", "Calendars", listener = listener)
    }

    /**
     * Names the same three tables as addListener, so a listener is detached from exactly the
     * tables it was attached to.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("Instances", "Events", "Calendars", listener = listener)
    }

    /**
     * Builds the SQL on each run because the accountKey test is chosen then, and passes a null
     * identifier since one statement key cannot cover two texts. The mapper received here is the
     * Query machinery's cursor walker, which calls the row mapper given to the constructor.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null,
        """
        |SELECT Instances._id, Instances.eventId, Instances.begin, Instances.end, Instances.startDay, Instances.endDay, Instances.startMinute, Instances.endMinute, ViewEvents._id, ViewEvents.title, ViewEvents.description, ViewEvents.eventLocation, ViewEvents.eventColor, ViewEvents.eventColorIndex, ViewEvents.eventStatus, ViewEvents.selfAttendeeStatus, ViewEvents.dtStart, ViewEvents.dtEnd, ViewEvents.duration, ViewEvents.eventTimezone, ViewEvents.eventEndTimezone, ViewEvents.allDay, ViewEvents.accessLevel, ViewEvents.availability, ViewEvents.hasAlarm, ViewEvents.hasExtendedProperties, ViewEvents.rrule, ViewEvents.rdate, ViewEvents.exrule, ViewEvents.exdate, ViewEvents.originalSyncId, ViewEvents.originalId, ViewEvents.originalInstanceTime, ViewEvents.originalAllDay, ViewEvents.lastDate, ViewEvents.hasAttendeeData, ViewEvents.calendarId, ViewEvents.reconcileDirty, ViewEvents.reconcileId, ViewEvents.guestsCanInviteOthers, ViewEvents.guestsCanModify, ViewEvents.guestsCanSeeGuests, ViewEvents.organizer, ViewEvents.is_organizer, ViewEvents.customAppPackage, ViewEvents.customAppUri, ViewEvents.uid2445, ViewEvents.hasAttachment, ViewEvents.disAllowNewTimeProposal, ViewEvents.responseRequested, ViewEvents.appointmentReplyTime, ViewEvents.categories, ViewEvents.onlineMeetingConfLink, ViewEvents.onlineMeetingFlags, ViewEvents.onlineMeetingExtraData, ViewEvents.onlineMeetingExternalLink, ViewEvents.syncFlags, ViewEvents.bodyType, ViewEvents.localChangeFlags, ViewEvents.snippet, ViewEvents.customUid, ViewEvents.etag, ViewEvents.eventSavedTimeZone, ViewEvents.flags, ViewEvents.extraUserAction, ViewEvents.extendJsonData, ViewEvents.sync_data1, ViewEvents.sync_data2, ViewEvents.sync_data3, ViewEvents.sync_data4, ViewEvents.sync_data5, ViewEvents.sync_data6, ViewEvents.sync_data7, ViewEvents.sync_data8, ViewEvents.sync_data9, ViewEvents.sync_data10, ViewEvents.deleted, ViewEvents._sync_id, ViewEvents.dirty, ViewEvents.mutators, ViewEvents.lastSynced, ViewEvents.accountName, ViewEvents.accountType, ViewEvents.calendarTimezone, ViewEvents.calendarDisplayName, ViewEvents.calendarLocation, ViewEvents.visible, ViewEvents.calendarColor, ViewEvents.calendarColorIndex, ViewEvents.calendarAccessLevel, ViewEvents.maxReminders, ViewEvents.allowedReminders, ViewEvents.allowedAttendeeTypes, ViewEvents.allowedAvailability, ViewEvents.canOrganizerRespond, ViewEvents.canModifyTimeZone, ViewEvents.canPartiallyUpdate, ViewEvents.ownerAccount, ViewEvents.sync_events, ViewEvents.mailboxKey, ViewEvents.accountKey, ViewEvents.capabilities, ViewEvents.shareFlags, ViewEvents.sharerName, ViewEvents.sharerEmailAddress, ViewEvents.extraFlags, ViewEvents.display_color
        |FROM Instances
        |INNER JOIN ViewEvents
        |ON Instances.eventId = ViewEvents._id
        |WHERE Instances.startDay <= ? AND Instances.endDay >= ? AND ViewEvents.accountKey ${if (accountKey == null) "IS" else "="} ? AND ViewEvents.visible = ?
        """.trimMargin(), mapper, 4) {
      // Fills Instances.startDay <= ?, so this argument is the upper bound on a row's startDay; a
      // null makes the test NULL and every row fails.
      bindLong(0, startDay)
      // Fills Instances.endDay >= ?, the lower bound on a row's endDay. Example: called with
      // startDay 12 and endDay 10, a row spanning days 10 to 12 passes because 10 <= 12 and 12 >=
      // 10.
      bindLong(1, endDay)
      // Writes NULL when accountKey is null, which the IS form in the text then matches; the text
      // and this binding both read the same accountKey field, so they stay in step.
      bindLong(2, accountKey)
      // visible comes from the caller here, whereas loadEventList and the search queries fix it at
      // 1 in SQL; passing 0 returns rows whose ViewEvents.visible is 0 instead.
      bindLong(3, visible)
    }

    /**
     * Label shown when the Query is printed, naming the .sq file and the query label.
     */
    override fun toString(): String = "Instances.sq:getInstancesBetweenDays"
  }

  /**
   * Backs getInstancesOnFolderBetweenDays; its five filter values are stored as public vals and
   * read on every execution, so the SQL text and bindings are rebuilt from them each time.
   */
  private inner class GetInstancesOnFolderBetweenDaysQuery<out T : Any>(
    public val startDay: Long?,
    public val endDay: Long?,
    public val mailboxKey: Long?,
    public val accountKey: Long?,
    public val visible: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on the same three tables as the other day and time range queries, because it reads
     * the same join.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("Instances", "Events", "Calendars", listener = listener)
    }

    /**
     * Detaches from the same three tables named in addListener.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("Instances", "Events", "Calendars", listener = listener)
    }

    /**
     * mailboxKey and accountKey each choose IS or = on their own, giving four possible SQL texts,
     * so the statement goes to the driver with a null identifier. Example: mailboxKey 7 and
     * accountKey null yield ViewEvents.mailboxKey = ? and ViewEvents.accountKey IS ?.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null,
        """
        |SELECT Instances._id, Instances.eventId, Instances.begin, Instances.end, Instances.startDay, Instances.endDay, Instances.startMinute, Instances.endMinute, ViewEvents._id, ViewEvents.title, ViewEvents.description, ViewEvents.eventLocation, ViewEvents.eventColor, ViewEvents.eventColorIndex, ViewEvents.eventStatus, ViewEvents.selfAttendeeStatus, ViewEvents.dtStart, ViewEvents.dtEnd, ViewEvents.duration, ViewEvents.eventTimezone, ViewEvents.eventEndTimezone, ViewEvents.allDay, ViewEvents.accessLevel, ViewEvents.availability, ViewEvents.hasAlarm, ViewEvents.hasExtendedProperties, ViewEvents.rrule, ViewEvents.rdate, ViewEvents.exrule, ViewEvents.exdate, ViewEvents.originalSyncId, ViewEvents.originalId, ViewEvents.originalInstanceTime, ViewEvents.originalAllDay, ViewEvents.lastDate, ViewEvents.hasAttendeeData, ViewEvents.calendarId, ViewEvents.reconcileDirty, ViewEvents.reconcileId, ViewEvents.guestsCanInviteOthers, ViewEvents.guestsCanModify, ViewEvents.guestsCanSeeGuests, ViewEvents.organizer, ViewEvents.is_organizer, ViewEvents.customAppPackage, ViewEvents.customAppUri, ViewEvents.uid2445, ViewEvents.hasAttachment, ViewEvents.disAllowNewTimeProposal, ViewEvents.responseRequested, ViewEvents.appointmentReplyTime, ViewEvents.categories, ViewEvents.onlineMeetingConfLink, ViewEvents.onlineMeetingFlags, ViewEvents.onlineMeetingExtraData, ViewEvents.onlineMeetingExternalLink, ViewEvents.syncFlags, ViewEvents.bodyType, ViewEvents.localChangeFlags, ViewEvents.snippet, ViewEvents.customUid, ViewEvents.etag, ViewEvents.eventSavedTimeZone, ViewEvents.flags, ViewEvents.extraUserAction, ViewEvents.extendJsonData, ViewEvents.sync_data1, ViewEvents.sync_data2, ViewEvents.sync_data3, ViewEvents.sync_data4, ViewEvents.sync_data5, ViewEvents.sync_data6, ViewEvents.sync_data7, ViewEvents.sync_data8, ViewEvents.sync_data9, ViewEvents.sync_data10, ViewEvents.deleted, ViewEvents._sync_id, ViewEvents.dirty, ViewEvents.mutators, ViewEvents.lastSynced, ViewEvents.accountName, ViewEvents.accountType, ViewEvents.calendarTimezone, ViewEvents.calendarDisplayName, ViewEvents.calendarLocation, ViewEvents.visible, ViewEvents.calendarColor, ViewEvents.calendarColorIndex, ViewEvents.calendarAccessLevel, ViewEvents.maxReminders, ViewEvents.allowedReminders, ViewEvents.allowedAttendeeTypes, ViewEvents.allowedAvailability, ViewEvents.canOrganizerRespond, ViewEvents.canModifyTimeZone, ViewEvents.canPartiallyUpdate, ViewEvents.ownerAccount, ViewEvents.sync_events, ViewEvents.mailboxKey, ViewEvents.accountKey, ViewEvents.capabilities, ViewEvents.shareFlags, ViewEvents.sharerName, ViewEvents.sharerEmailAddress, ViewEvents.extraFlags, ViewEvents.display_color
        |FROM Instances
        |INNER JOIN ViewEvents
        |ON Instances.eventId = ViewEvents._id
        |WHERE Instances.startDay <= ? AND Instances.endDay >= ?
        |AND ViewEvents.mailboxKey ${if (mailboxKey == null) "IS" else "="} ?
        |AND ViewEvents.accountKey ${if (accountKey == null) "IS" else "="} ?
        |AND ViewEvents.visible = ?
        """.trimMargin(), mapper, 5) {
      // Upper bound on Instances.startDay, as in GetInstancesBetweenDaysQuery.
      bindLong(0, startDay)
      // Lower bound on Instances.endDay; a null here, as with startDay, makes every row fail.
      bindLong(1, endDay)
      // Third slot, the mailboxKey test; the slot order must follow the order of the AND lines in
      // the SQL.
      bindLong(2, mailboxKey)
      // Fourth slot, the accountKey test, matched with IS when the value is null.
      bindLong(3, accountKey)
      // Last slot, compared with = and non-null by type.
      bindLong(4, visible)
    }

    /**
     * Label for printing this Query.
     */
    override fun toString(): String = "Instances.sq:getInstancesOnFolderBetweenDays"
  }

  /**
   * Backs getInstancesBetween; notDeclined is stored with the other filters so the switch keeps
   * its value on every re-execution.
   */
  private inner class GetInstancesBetweenQuery<out T : Any>(
    public val begin: Long?,
    public val end: Long?,
    public val visible: Long,
    public val notDeclined: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Same table set as the day-based queries; a change in selfAttendeeStatus reaches this query
     * only if the write emits Events or Calendars.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("Instances", "Events", "Calendars", listener = listener)
    }

    /**
     * Detaches from the same three tables.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("Instances", "Events", "Calendars", listener = listener)
    }

    /**
     * The SQL text never changes, so it carries a fixed identifier and the driver may reuse one
     * prepared statement. Placing the switch inside the SQL as (? = 0 OR selfAttendeeStatus != 2)
     * lets that one statement serve both filtered and unfiltered calls.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(1758044909,
        """
        |SELECT Instances._id, Instances.eventId, Instances.begin, Instances.end, Instances.startDay, Instances.endDay, Instances.startMinute, Instances.endMinute, ViewEvents._id, ViewEvents.title, ViewEvents.description, ViewEvents.eventLocation, ViewEvents.eventColor, ViewEvents.eventColorIndex, ViewEvents.eventStatus, ViewEvents.selfAttendeeStatus, ViewEvents.dtStart, ViewEvents.dtEnd, ViewEvents.duration, ViewEvents.eventTimezone, ViewEvents.eventEndTimezone, ViewEvents.allDay, ViewEvents.accessLevel, ViewEvents.availability, ViewEvents.hasAlarm, ViewEvents.hasExtendedProperties, ViewEvents.rrule, ViewEvents.rdate, ViewEvents.exrule, ViewEvents.exdate, ViewEvents.originalSyncId, ViewEvents.originalId, ViewEvents.originalInstanceTime, ViewEvents.originalAllDay, ViewEvents.lastDate, ViewEvents.hasAttendeeData, ViewEvents.calendarId, ViewEvents.reconcileDirty, ViewEvents.reconcileId, ViewEvents.guestsCanInviteOthers, ViewEvents.guestsCanModify, ViewEvents.guestsCanSeeGuests, ViewEvents.organizer, ViewEvents.is_organizer, ViewEvents.customAppPackage, ViewEvents.customAppUri, ViewEvents.uid2445, ViewEvents.hasAttachment, ViewEvents.disAllowNewTimeProposal, ViewEvents.responseRequested, ViewEvents.appointmentReplyTime, ViewEvents.categories, ViewEvents.onlineMeetingConfLink, ViewEvents.onlineMeetingFlags, ViewEvents.onlineMeetingExtraData, ViewEvents.onlineMeetingExternalLink, ViewEvents.syncFlags, ViewEvents.bodyType, ViewEvents.localChangeFlags, ViewEvents.snippet, ViewEvents.customUid, ViewEvents.etag, ViewEvents.eventSavedTimeZone, ViewEvents.flags, ViewEvents.extraUserAction, ViewEvents.extendJsonData, ViewEvents.sync_data1, ViewEvents.sync_data2, ViewEvents.sync_data3, ViewEvents.sync_data4, ViewEvents.sync_data5, ViewEvents.sync_data6, ViewEvents.sync_data7, ViewEvents.sync_data8, ViewEvents.sync_data9, ViewEvents.sync_data10, ViewEvents.deleted, ViewEvents._sync_id, ViewEvents.dirty, ViewEvents.mutators, ViewEvents.lastSynced, ViewEvents.accountName, ViewEvents.accountType, ViewEvents.calendarTimezone, ViewEvents.calendarDisplayName, ViewEvents.calendarLocation, ViewEvents.visible, ViewEvents.calendarColor, ViewEvents.calendarColorIndex, ViewEvents.calendarAccessLevel, ViewEvents.maxReminders, ViewEvents.allowedReminders, ViewEvents.allowedAttendeeTypes, ViewEvents.allowedAvailability, ViewEvents.canOrganizerRespond, ViewEvents.canModifyTimeZone, ViewEvents.canPartiallyUpdate, ViewEvents.ownerAccount, ViewEvents.sync_events, ViewEvents.mailboxKey, ViewEvents.accountKey, ViewEvents.capabilities, ViewEvents.shareFlags, ViewEvents.sharerName, ViewEvents.sharerEmailAddress, ViewEvents.extraFlags, ViewEvents.display_color
        |FROM Instances
        |INNER JOIN ViewEvents
        |ON Instances.eventId = ViewEvents._id
        |WHERE Instances.begin <= ? AND Instances.end >= ? AND ViewEvents.visible = ?
        |AND (? = 0 OR selfAttendeeStatus != 2)
        """.trimMargin(), mapper, 4) {
      // Fills Instances.begin <= ?, the upper bound on a row's begin.
      bindLong(0, begin)
      // Fills Instances.end >= ?, the lower bound on a row's end; a row with a NULL end never
      // passes.
      bindLong(1, end)
      // Third slot, compared with =.
      bindLong(2, visible)
      // Fourth slot, the switch: the OR is true for every row when this is 0, and otherwise only
      // for rows whose selfAttendeeStatus is not 2.
      bindLong(3, notDeclined)
    }

    /**
     * Label for printing this Query.
     */
    override fun toString(): String = "Instances.sq:getInstancesBetween"
  }

  /**
   * Backs getInstancesBetweenAndNotDeclined and holds only the three values it binds.
   */
  private inner class GetInstancesBetweenAndNotDeclinedQuery<out T : Any>(
    public val begin: Long?,
    public val end: Long?,
    public val visible: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Same three listened tables as GetInstancesBetweenQuery.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("Instances", "Events", "Calendars", listener = listener)
    }

    /**
     * Detaches from the same three tables.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("Instances", "Events", "Calendars", listener = listener)
    }

    /**
     * Same join and column list as GetInstancesBetweenQuery with the status test written in, so it
     * binds three values and keeps a fixed identifier. In SQL a NULL selfAttendeeStatus would also
     * fail != 2, though the !! on column 15 already assumes that column is never NULL.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(1403667991,
        """
        |SELECT Instances._id, Instances.eventId, Instances.begin, Instances.end, Instances.startDay, Instances.endDay, Instances.startMinute, Instances.endMinute, ViewEvents._id, ViewEvents.title, ViewEvents.description, ViewEvents.eventLocation, ViewEvents.eventColor, ViewEvents.eventColorIndex, ViewEvents.eventStatus, ViewEvents.selfAttendeeStatus, ViewEvents.dtStart, ViewEvents.dtEnd, ViewEvents.duration, ViewEvents.eventTimezone, ViewEvents.eventEndTimezone, ViewEvents.allDay, ViewEvents.accessLevel, ViewEvents.availability, ViewEvents.hasAlarm, ViewEvents.hasExtendedProperties, ViewEvents.rrule, ViewEvents.rdate, ViewEvents.exrule, ViewEvents.exdate, ViewEvents.originalSyncId, ViewEvents.originalId, ViewEvents.originalInstanceTime, ViewEvents.originalAllDay, ViewEvents.lastDate, ViewEvents.hasAttendeeData, ViewEvents.calendarId, ViewEvents.reconcileDirty, ViewEvents.reconcileId, ViewEvents.guestsCanInviteOthers, ViewEvents.guestsCanModify, ViewEvents.guestsCanSeeGuests, ViewEvents.organizer, ViewEvents.is_organizer, ViewEvents.customAppPackage, ViewEvents.customAppUri, ViewEvents.uid2445, ViewEvents.hasAttachment, ViewEvents.disAllowNewTimeProposal, ViewEvents.responseRequested, ViewEvents.appointmentReplyTime, ViewEvents.categories, ViewEvents.onlineMeetingConfLink, ViewEvents.onlineMeetingFlags, ViewEvents.onlineMeetingExtraData, ViewEvents.onlineMeetingExternalLink, ViewEvents.syncFlags, ViewEvents.bodyType, ViewEvents.localChangeFlags, ViewEvents.snippet, ViewEvents.customUid, ViewEvents.etag, ViewEvents.eventSavedTimeZone, ViewEvents.flags, ViewEvents.extraUserAction, ViewEvents.extendJsonData, ViewEvents.sync_data1, ViewEvents.sync_data2, ViewEvents.sync_data3, ViewEvents.sync_data4, ViewEvents.sync_data5, ViewEvents.sync_data6, ViewEvents.sync_data7, ViewEvents.sync_data8, ViewEvents.sync_data9, ViewEvents.sync_data10, ViewEvents.deleted, ViewEvents._sync_id, ViewEvents.dirty, ViewEvents.mutators, ViewEvents.lastSynced, ViewEvents.accountName, ViewEvents.accountType, ViewEvents.calendarTimezone, ViewEvents.calendarDisplayName, ViewEvents.calendarLocation, ViewEvents.visible, ViewEvents.calendarColor, ViewEvents.calendarColorIndex, ViewEvents.calendarAccessLevel, ViewEvents.maxReminders, ViewEvents.allowedReminders, ViewEvents.allowedAttendeeTypes, ViewEvents.allowedAvailability, ViewEvents.canOrganizerRespond, ViewEvents.canModifyTimeZone, ViewEvents.canPartiallyUpdate, ViewEvents.ownerAccount, ViewEvents.sync_events, ViewEvents.mailboxKey, ViewEvents.accountKey, ViewEvents.capabilities, ViewEvents.shareFlags, ViewEvents.sharerName, ViewEvents.sharerEmailAddress, ViewEvents.extraFlags, ViewEvents.display_color
        |FROM Instances
        |INNER JOIN ViewEvents
        |ON Instances.eventId = ViewEvents._id
        |WHERE Instances.begin <= ? AND Instances.end >= ? AND ViewEvents.visible = ? AND selfAttendeeStatus != 2
        """.trimMargin(), mapper, 3) {
      // Upper bound on Instances.begin.
      bindLong(0, begin)
      // Lower bound on Instances.end.
      bindLong(1, end)
      // Third and last slot; no status value is bound because 2 is part of the SQL text.
      bindLong(2, visible)
    }

    /**
     * Label for printing this Query.
     */
    override fun toString(): String = "Instances.sq:getInstancesBetweenAndNotDeclined"
  }

  /**
   * Backs searchInstances. query and ftsQuery are non-null Strings, and query is bound into nine
   * of the eleven slots, so one search term drives every text test apart from the full-text
   * content term.
   */
  private inner class SearchInstancesQuery<out T : Any>(
    public val query: String,
    public val ftsQuery: String,
    public val endDay: Long?,
    public val startDay: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Also listens on EventsFts and Attendees because the SQL reads both, so writes that emit
     * either name re-run the search.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("Instances", "Events", "Calendars", "EventsFts", "Attendees", listener =
          listener)
    }

    /**
     * Detaches from all five tables named in addListener.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("Instances", "Events", "Calendars", "EventsFts", "Attendees", listener
          = listener)
    }

    /**
     * The LEFT JOIN keeps every instance and fills EventsFts.rowid only when the full-text match
     * succeeds, which the final OR tests. Each search term is concatenated with '*' for prefix
     * matching: query "team" with ftsQuery "plan" gives title:team* OR content:plan* OR
     * categories:team*. The LIKE tests use ESCAPE '#', so callers escape % and _ with # to match
     * them literally; the Attendees subquery has no ESCAPE clause, so a # there is matched as
     * itself. DISTINCT collapses rows the join repeats.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(386229251,
        """
        |SELECT DISTINCT
        |    Instances._id, Instances.eventId, Instances.begin, Instances.end, Instances.startDay, Instances.endDay, Instances.startMinute, Instances.endMinute, ViewEvents._id, ViewEvents.title, ViewEvents.description, ViewEvents.eventLocation, ViewEvents.eventColor, ViewEvents.eventColorIndex, ViewEvents.eventStatus, ViewEvents.selfAttendeeStatus, ViewEvents.dtStart, ViewEvents.dtEnd, ViewEvents.duration, ViewEvents.eventTimezone, ViewEvents.eventEndTimezone, ViewEvents.allDay, ViewEvents.accessLevel, ViewEvents.availability, ViewEvents.hasAlarm, ViewEvents.hasExtendedProperties, ViewEvents.rrule, ViewEvents.rdate, ViewEvents.exrule, ViewEvents.exdate, ViewEvents.originalSyncId, ViewEvents.originalId, ViewEvents.originalInstanceTime, ViewEvents.originalAllDay, ViewEvents.lastDate, ViewEvents.hasAttendeeData, ViewEvents.calendarId, ViewEvents.reconcileDirty, ViewEvents.reconcileId, ViewEvents.guestsCanInviteOthers, ViewEvents.guestsCanModify, ViewEvents.guestsCanSeeGuests, ViewEvents.organizer, ViewEvents.is_organizer, ViewEvents.customAppPackage, ViewEvents.customAppUri, ViewEvents.uid2445, ViewEvents.hasAttachment, ViewEvents.disAllowNewTimeProposal, ViewEvents.responseRequested, ViewEvents.appointmentReplyTime, ViewEvents.categories, ViewEvents.onlineMeetingConfLink, ViewEvents.onlineMeetingFlags, ViewEvents.onlineMeetingExtraData, ViewEvents.onlineMeetingExternalLink, ViewEvents.syncFlags, ViewEvents.bodyType, ViewEvents.localChangeFlags, ViewEvents.snippet, ViewEvents.customUid, ViewEvents.etag, ViewEvents.eventSavedTimeZone, ViewEvents.flags, ViewEvents.extraUserAction, ViewEvents.extendJsonData, ViewEvents.sync_data1, ViewEvents.sync_data2, ViewEvents.sync_data3, ViewEvents.sync_data4, ViewEvents.sync_data5, ViewEvents.sync_data6, ViewEvents.sync_data7, ViewEvents.sync_data8, ViewEvents.sync_data9, ViewEvents.sync_data10, ViewEvents.deleted, ViewEvents._sync_id, ViewEvents.dirty, ViewEvents.mutators, ViewEvents.lastSynced, ViewEvents.accountName, ViewEvents.accountType, ViewEvents.calendarTimezone, ViewEvents.calendarDisplayName, ViewEvents.calendarLocation, ViewEvents.visible, ViewEvents.calendarColor, ViewEvents.calendarColorIndex, ViewEvents.calendarAccessLevel, ViewEvents.maxReminders, ViewEvents.allowedReminders, ViewEvents.allowedAttendeeTypes, ViewEvents.allowedAvailability, ViewEvents.canOrganizerRespond, ViewEvents.canModifyTimeZone, ViewEvents.canPartiallyUpdate, ViewEvents.ownerAccount, ViewEvents.sync_events, ViewEvents.mailboxKey, ViewEvents.accountKey, ViewEvents.capabilities, ViewEvents.shareFlags, ViewEvents.sharerName, ViewEvents.sharerEmailAddress, ViewEvents.extraFlags, ViewEvents.display_color
        |FROM Instances
        |INNER JOIN ViewEvents
        |ON Instances.eventId = ViewEvents._id
        |LEFT JOIN EventsFts ON (ViewEvents._id = EventsFts.rowid AND
        |    EventsFts MATCH ('title:' || ? || '* OR content:' || ? || '* OR categories:' || ? || '*'))
        |WHERE
        |    ViewEvents.visible = 1
        |    AND Instances.startDay <= ?
        |    AND Instances.endDay >= ?
        |    AND (
        |        -- Basic text search
        |        ViewEvents.title LIKE ('%' || ? || '%') ESCAPE '#'
        |        OR ViewEvents.snippet LIKE ('%' || ? || '%') ESCAPE '#'
        |        OR ViewEvents.eventLocation LIKE ('%' || ? || '%') ESCAPE '#'
        |        OR ViewEvents.organizer LIKE ('%' || ? || '%') ESCAPE '#'
        |        OR ViewEvents._id IN (
        |            SELECT eventId FROM Attendees
        |            WHERE attendeeEmail LIKE ('%' || ? || '%')
        |            OR attendeeName LIKE ('%' || ? || '%')
        |        )
        |        -- FTS search
        |        OR EventsFts.rowid IS NOT NULL
        |    )
        |ORDER BY
        |    Instances.startDay ASC,
        |    ViewEvents.allDay DESC,
        |    Instances.begin ASC
        """.trimMargin(), mapper, 11) {
      // First slot, the title term of the MATCH expression; the slot order follows the ? marks
      // from top to bottom of the SQL.
      bindString(0, query)
      // Second slot, the only place ftsQuery is used: the content term of the MATCH expression.
      bindString(1, ftsQuery)
      // Third slot, the categories term, reusing query.
      bindString(2, query)
      // endDay bounds Instances.startDay from above.
      bindLong(3, endDay)
      // startDay bounds Instances.endDay from below; with endDay 20 and startDay 10, an instance
      // spanning days 18 to 25 is in range.
      bindLong(4, startDay)
      // Title LIKE test, with query placed between two % wildcards so it matches anywhere in the
      // title.
      bindString(5, query)
      // Snippet LIKE test with the same wildcard wrapping.
      bindString(6, query)
      // Event location LIKE test.
      bindString(7, query)
      // Organizer LIKE test.
      bindString(8, query)
      // Attendee email test inside the subquery that selects eventId from Attendees.
      bindString(9, query)
      // Attendee name test, the eleventh and last slot, matching the parameter count of 11 passed
      // above.
      bindString(10, query)
    }

    /**
     * Label for printing this Query.
     */
    override fun toString(): String = "Instances.sq:searchInstances"
  }

  /**
   * Backs searchEventList. It differs from SearchInstancesQuery in taking hideDecline and a
   * ready-made ftsExpression and in returning grouped attendee lists.
   */
  private inner class SearchEventListQuery<out T : Any>(
    public val endDay: Long?,
    public val startDay: Long?,
    public val hideDecline: Long,
    public val query: String,
    public val ftsExpression: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on Attendees and EventsFts as well, because the result includes attendee text and a
     * full-text subquery.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("Instances", "Events", "Calendars", "Attendees", "EventsFts", listener =
          listener)
    }

    /**
     * Detaches from the same five tables.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("Instances", "Events", "Calendars", "Attendees", "EventsFts", listener
          = listener)
    }

    /**
     * The LEFT OUTER JOIN to Attendees repeats an instance once per attendee, and GROUP BY
     * Instances._id folds those back into one row; group_concat joins the values with commas, so
     * two attendees give "a@x,b@y". The ViewEvents columns are not aggregated, which SQLite
     * allows, and within a group they all come from the same event. The text tests sit in HAVING
     * because they read the group_concat results; the WHERE tests for visibility, day range and
     * hideDecline run before grouping.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(388308957,
        """
        |SELECT
        |    Instances._id, Instances.eventId, Instances.begin, Instances.end, Instances.startDay, Instances.endDay, Instances.startMinute, Instances.endMinute,
        |    ViewEvents._id, ViewEvents.title, ViewEvents.description, ViewEvents.eventLocation, ViewEvents.eventColor, ViewEvents.eventColorIndex, ViewEvents.eventStatus, ViewEvents.selfAttendeeStatus, ViewEvents.dtStart, ViewEvents.dtEnd, ViewEvents.duration, ViewEvents.eventTimezone, ViewEvents.eventEndTimezone, ViewEvents.allDay, ViewEvents.accessLevel, ViewEvents.availability, ViewEvents.hasAlarm, ViewEvents.hasExtendedProperties, ViewEvents.rrule, ViewEvents.rdate, ViewEvents.exrule, ViewEvents.exdate, ViewEvents.originalSyncId, ViewEvents.originalId, ViewEvents.originalInstanceTime, ViewEvents.originalAllDay, ViewEvents.lastDate, ViewEvents.hasAttendeeData, ViewEvents.calendarId, ViewEvents.reconcileDirty, ViewEvents.reconcileId, ViewEvents.guestsCanInviteOthers, ViewEvents.guestsCanModify, ViewEvents.guestsCanSeeGuests, ViewEvents.organizer, ViewEvents.is_organizer, ViewEvents.customAppPackage, ViewEvents.customAppUri, ViewEvents.uid2445, ViewEvents.hasAttachment, ViewEvents.disAllowNewTimeProposal, ViewEvents.responseRequested, ViewEvents.appointmentReplyTime, ViewEvents.categories, ViewEvents.onlineMeetingConfLink, ViewEvents.onlineMeetingFlags, ViewEvents.onlineMeetingExtraData, ViewEvents.onlineMeetingExternalLink, ViewEvents.syncFlags, ViewEvents.bodyType, ViewEvents.localChangeFlags, ViewEvents.snippet, ViewEvents.customUid, ViewEvents.etag, ViewEvents.eventSavedTimeZone, ViewEvents.flags, ViewEvents.extraUserAction, ViewEvents.extendJsonData, ViewEvents.sync_data1, ViewEvents.sync_data2, ViewEvents.sync_data3, ViewEvents.sync_data4, ViewEvents.sync_data5, ViewEvents.sync_data6, ViewEvents.sync_data7, ViewEvents.sync_data8, ViewEvents.sync_data9, ViewEvents.sync_data10, ViewEvents.deleted, ViewEvents._sync_id, ViewEvents.dirty, ViewEvents.mutators, ViewEvents.lastSynced, ViewEvents.accountName, ViewEvents.accountType, ViewEvents.calendarTimezone, ViewEvents.calendarDisplayName, ViewEvents.calendarLocation, ViewEvents.visible, ViewEvents.calendarColor, ViewEvents.calendarColorIndex, ViewEvents.calendarAccessLevel, ViewEvents.maxReminders, ViewEvents.allowedReminders, ViewEvents.allowedAttendeeTypes, ViewEvents.allowedAvailability, ViewEvents.canOrganizerRespond, ViewEvents.canModifyTimeZone, ViewEvents.canPartiallyUpdate, ViewEvents.ownerAccount, ViewEvents.sync_events, ViewEvents.mailboxKey, ViewEvents.accountKey, ViewEvents.capabilities, ViewEvents.shareFlags, ViewEvents.sharerName, ViewEvents.sharerEmailAddress, ViewEvents.extraFlags, ViewEvents.display_color,
        |    group_concat(Attendees.attendeeEmail) AS attendeeEmails,
        |    group_concat(Attendees.attendeeName)  AS attendeeNames
        |FROM Instances
        |    INNER JOIN ViewEvents
        |        ON (Instances.eventId = ViewEvents._id)
        |    LEFT OUTER JOIN Attendees
        |        ON (Attendees.eventId = ViewEvents._id)
        |WHERE
        |    ViewEvents.visible = 1
        |    AND Instances.startDay <= ?    -- ex) 2459987
        |    AND Instances.endDay   >= ?  -- ex) 2461448
        |    AND (? = 0 OR selfAttendeeStatus != 2)
        |GROUP BY
        |    Instances._id
        |HAVING
        |(
        |    -- LIKE 조건
        |    ViewEvents.title          LIKE ('%' || ? || '%') ESCAPE '#'
        | OR ViewEvents.snippet        LIKE ('%' || ? || '%') ESCAPE '#'
        | OR ViewEvents.eventLocation  LIKE ('%' || ? || '%') ESCAPE '#'
        | OR ViewEvents.organizer      LIKE ('%' || ? || '%') ESCAPE '#'
        | OR group_concat(Attendees.attendeeEmail)
        |           LIKE ('%' || ? || '%') ESCAPE '#'
        | OR group_concat(Attendees.attendeeName)
        |           LIKE ('%' || ? || '%') ESCAPE '#'
        |)
        |OR
        |(
        |    ViewEvents._id IN (
        |        SELECT rowid
        |        FROM EventsFts
        |        WHERE EventsFts MATCH ?
        |    )
        |)
        |ORDER BY
        |    Instances.startDay ASC,
        |    ViewEvents.allDay DESC,
        |    Instances.begin ASC
        """.trimMargin(), mapper, 10) {
      // First slot, the upper bound on Instances.startDay.
      bindLong(0, endDay)
      // Second slot, the lower bound on Instances.endDay.
      bindLong(1, startDay)
      // Third slot, the switch for the selfAttendeeStatus 2 filter: 0 turns it off.
      bindLong(2, hideDecline)
      // Title LIKE test in HAVING, the first of six slots that all take query.
      bindString(3, query)
      // Snippet LIKE test.
      bindString(4, query)
      // Event location LIKE test.
      bindString(5, query)
      // Organizer LIKE test.
      bindString(6, query)
      // Tests the comma-joined attendee emails, so a term such as "a@x,b" can match across two
      // attendees.
      bindString(7, query)
      // Tests the comma-joined attendee names in the same way.
      bindString(8, query)
      // Tenth and last slot; ftsExpression is used as the whole MATCH operand, so its syntax is up
      // to the caller.
      bindString(9, ftsExpression)
    }

    /**
     * Label for printing this Query.
     */
    override fun toString(): String = "Instances.sq:searchEventList"
  }

  /**
   * Backs loadEventList and holds only the two day bounds; visibility and sort order are fixed in
   * the SQL.
   */
  private inner class LoadEventListQuery<out T : Any>(
    public val endDay: Long?,
    public val startDay: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers on the same three tables as the other range queries.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("Instances", "Events", "Calendars", listener = listener)
    }

    /**
     * Detaches from the same three tables.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("Instances", "Events", "Calendars", listener = listener)
    }

    /**
     * Fixed text and fixed identifier, since nothing in it depends on null checks. The ORDER BY
     * puts rows by startDay, then allDay 1 before 0, then begin: on one day an all-day instance
     * comes before a timed one that begins at the day's first minute.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(1350186399,
        """
        |SELECT
        |    Instances._id, Instances.eventId, Instances.begin, Instances.end, Instances.startDay, Instances.endDay, Instances.startMinute, Instances.endMinute, ViewEvents._id, ViewEvents.title, ViewEvents.description, ViewEvents.eventLocation, ViewEvents.eventColor, ViewEvents.eventColorIndex, ViewEvents.eventStatus, ViewEvents.selfAttendeeStatus, ViewEvents.dtStart, ViewEvents.dtEnd, ViewEvents.duration, ViewEvents.eventTimezone, ViewEvents.eventEndTimezone, ViewEvents.allDay, ViewEvents.accessLevel, ViewEvents.availability, ViewEvents.hasAlarm, ViewEvents.hasExtendedProperties, ViewEvents.rrule, ViewEvents.rdate, ViewEvents.exrule, ViewEvents.exdate, ViewEvents.originalSyncId, ViewEvents.originalId, ViewEvents.originalInstanceTime, ViewEvents.originalAllDay, ViewEvents.lastDate, ViewEvents.hasAttendeeData, ViewEvents.calendarId, ViewEvents.reconcileDirty, ViewEvents.reconcileId, ViewEvents.guestsCanInviteOthers, ViewEvents.guestsCanModify, ViewEvents.guestsCanSeeGuests, ViewEvents.organizer, ViewEvents.is_organizer, ViewEvents.customAppPackage, ViewEvents.customAppUri, ViewEvents.uid2445, ViewEvents.hasAttachment, ViewEvents.disAllowNewTimeProposal, ViewEvents.responseRequested, ViewEvents.appointmentReplyTime, ViewEvents.categories, ViewEvents.onlineMeetingConfLink, ViewEvents.onlineMeetingFlags, ViewEvents.onlineMeetingExtraData, ViewEvents.onlineMeetingExternalLink, ViewEvents.syncFlags, ViewEvents.bodyType, ViewEvents.localChangeFlags, ViewEvents.snippet, ViewEvents.customUid, ViewEvents.etag, ViewEvents.eventSavedTimeZone, ViewEvents.flags, ViewEvents.extraUserAction, ViewEvents.extendJsonData, ViewEvents.sync_data1, ViewEvents.sync_data2, ViewEvents.sync_data3, ViewEvents.sync_data4, ViewEvents.sync_data5, ViewEvents.sync_data6, ViewEvents.sync_data7, ViewEvents.sync_data8, ViewEvents.sync_data9, ViewEvents.sync_data10, ViewEvents.deleted, ViewEvents._sync_id, ViewEvents.dirty, ViewEvents.mutators, ViewEvents.lastSynced, ViewEvents.accountName, ViewEvents.accountType, ViewEvents.calendarTimezone, ViewEvents.calendarDisplayName, ViewEvents.calendarLocation, ViewEvents.visible, ViewEvents.calendarColor, ViewEvents.calendarColorIndex, ViewEvents.calendarAccessLevel, ViewEvents.maxReminders, ViewEvents.allowedReminders, ViewEvents.allowedAttendeeTypes, ViewEvents.allowedAvailability, ViewEvents.canOrganizerRespond, ViewEvents.canModifyTimeZone, ViewEvents.canPartiallyUpdate, ViewEvents.ownerAccount, ViewEvents.sync_events, ViewEvents.mailboxKey, ViewEvents.accountKey, ViewEvents.capabilities, ViewEvents.shareFlags, ViewEvents.sharerName, ViewEvents.sharerEmailAddress, ViewEvents.extraFlags, ViewEvents.display_color
        |FROM Instances
        |INNER JOIN ViewEvents
        |ON Instances.eventId = ViewEvents._id
        |WHERE
        |    ViewEvents.visible = 1
        |    AND Instances.startDay <= ?
        |    AND Instances.endDay >= ?
        |ORDER BY
        |    Instances.startDay ASC,
        |    ViewEvents.allDay DESC,
        |    Instances.begin ASC
        """.trimMargin(), mapper, 2) {
      // endDay is the upper bound on Instances.startDay; a null here returns no rows.
      bindLong(0, endDay)
      // startDay is the lower bound on Instances.endDay, completing the overlap test.
      bindLong(1, startDay)
    }

    /**
     * Label for printing this Query.
     */
    override fun toString(): String = "Instances.sq:loadEventList"
  }

  /**
   * Backs getInstancesOnFolderBetween, storing two time bounds and three filter values that
   * execute reads on every run.
   */
  private inner class GetInstancesOnFolderBetweenQuery<out T : Any>(
    public val begin: Long?,
    public val end: Long?,
    public val mailboxKey: Long?,
    public val accountKey: Long?,
    public val visible: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Same three listened tables as the day-based folder query.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("Instances", "Events", "Calendars", listener = listener)
    }

    /**
     * Detaches from the same three tables.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("Instances", "Events", "Calendars", listener = listener)
    }

    /**
     * As in GetInstancesOnFolderBetweenDaysQuery, mailboxKey and accountKey each choose IS or =,
     * so four texts are possible and the identifier is null.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null,
        """
        |SELECT Instances._id, Instances.eventId, Instances.begin, Instances.end, Instances.startDay, Instances.endDay, Instances.startMinute, Instances.endMinute, ViewEvents._id, ViewEvents.title, ViewEvents.description, ViewEvents.eventLocation, ViewEvents.eventColor, ViewEvents.eventColorIndex, ViewEvents.eventStatus, ViewEvents.selfAttendeeStatus, ViewEvents.dtStart, ViewEvents.dtEnd, ViewEvents.duration, ViewEvents.eventTimezone, ViewEvents.eventEndTimezone, ViewEvents.allDay, ViewEvents.accessLevel, ViewEvents.availability, ViewEvents.hasAlarm, ViewEvents.hasExtendedProperties, ViewEvents.rrule, ViewEvents.rdate, ViewEvents.exrule, ViewEvents.exdate, ViewEvents.originalSyncId, ViewEvents.originalId, ViewEvents.originalInstanceTime, ViewEvents.originalAllDay, ViewEvents.lastDate, ViewEvents.hasAttendeeData, ViewEvents.calendarId, ViewEvents.reconcileDirty, ViewEvents.reconcileId, ViewEvents.guestsCanInviteOthers, ViewEvents.guestsCanModify, ViewEvents.guestsCanSeeGuests, ViewEvents.organizer, ViewEvents.is_organizer, ViewEvents.customAppPackage, ViewEvents.customAppUri, ViewEvents.uid2445, ViewEvents.hasAttachment, ViewEvents.disAllowNewTimeProposal, ViewEvents.responseRequested, ViewEvents.appointmentReplyTime, ViewEvents.categories, ViewEvents.onlineMeetingConfLink, ViewEvents.onlineMeetingFlags, ViewEvents.onlineMeetingExtraData, ViewEvents.onlineMeetingExternalLink, ViewEvents.syncFlags, ViewEvents.bodyType, ViewEvents.localChangeFlags, ViewEvents.snippet, ViewEvents.customUid, ViewEvents.etag, ViewEvents.eventSavedTimeZone, ViewEvents.flags, ViewEvents.extraUserAction, ViewEvents.extendJsonData, ViewEvents.sync_data1, ViewEvents.sync_data2, ViewEvents.sync_data3, ViewEvents.sync_data4, ViewEvents.sync_data5, ViewEvents.sync_data6, ViewEvents.sync_data7, ViewEvents.sync_data8, ViewEvents.sync_data9, ViewEvents.sync_data10, ViewEvents.deleted, ViewEvents._sync_id, ViewEvents.dirty, ViewEvents.mutators, ViewEvents.lastSynced, ViewEvents.accountName, ViewEvents.accountType, ViewEvents.calendarTimezone, ViewEvents.calendarDisplayName, ViewEvents.calendarLocation, ViewEvents.visible, ViewEvents.calendarColor, ViewEvents.calendarColorIndex, ViewEvents.calendarAccessLevel, ViewEvents.maxReminders, ViewEvents.allowedReminders, ViewEvents.allowedAttendeeTypes, ViewEvents.allowedAvailability, ViewEvents.canOrganizerRespond, ViewEvents.canModifyTimeZone, ViewEvents.canPartiallyUpdate, ViewEvents.ownerAccount, ViewEvents.sync_events, ViewEvents.mailboxKey, ViewEvents.accountKey, ViewEvents.capabilities, ViewEvents.shareFlags, ViewEvents.sharerName, ViewEvents.sharerEmailAddress, ViewEvents.extraFlags, ViewEvents.display_color
        |FROM Instances
        |INNER JOIN ViewEvents
        |ON Instances.eventId = ViewEvents._id
        |WHERE Instances.begin <= ? AND Instances.end >= ?
        |AND ViewEvents.mailboxKey ${if (mailboxKey == null) "IS" else "="} ? AND ViewEvents.accountKey ${if (accountKey == null) "IS" else "="} ? AND ViewEvents.visible = ?
        """.trimMargin(), mapper, 5) {
      // Upper bound on Instances.begin.
      bindLong(0, begin)
      // Lower bound on Instances.end.
      bindLong(1, end)
      // Third slot; NULL when mailboxKey is null, matching the IS form in the text.
      bindLong(2, mailboxKey)
      // Fourth slot; NULL when accountKey is null, matching the IS form.
      bindLong(3, accountKey)
      // Fifth slot, compared with = and non-null by type.
      bindLong(4, visible)
    }

    /**
     * Label for printing this Query.
     */
    override fun toString(): String = "Instances.sq:getInstancesOnFolderBetween"
  }

  /**
   * Backs getUpcomingInstances. All six bounds are nullable, and a null in any of them makes its
   * comparison NULL, which removes every row of the branch it belongs to, or every row for the
   * first two.
   */
  private inner class GetUpcomingInstancesQuery<out T : Any>(
    public val endRange: Long?,
    public val startRange: Long?,
    public val utcStartMin: Long?,
    public val utcStartMax: Long?,
    public val localStartMin: Long?,
    public val localStartMax: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Same three listened tables as the other range queries; visibility is fixed in the SQL.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("Instances", "Events", "Calendars", listener = listener)
    }

    /**
     * Detaches from the same three tables.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("Instances", "Events", "Calendars", listener = listener)
    }

    /**
     * Every row must pass the two range tests and visible = 1, and then one branch chosen by
     * ViewEvents.allDay: value 1 checks begin against the first pair of start bounds, value 0
     * against the second. The text is fixed, so a fixed identifier is used.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-177556001,
        """
        |SELECT Instances._id, Instances.eventId, Instances.begin, Instances.end, Instances.startDay, Instances.endDay, Instances.startMinute, Instances.endMinute, ViewEvents._id, ViewEvents.title, ViewEvents.description, ViewEvents.eventLocation, ViewEvents.eventColor, ViewEvents.eventColorIndex, ViewEvents.eventStatus, ViewEvents.selfAttendeeStatus, ViewEvents.dtStart, ViewEvents.dtEnd, ViewEvents.duration, ViewEvents.eventTimezone, ViewEvents.eventEndTimezone, ViewEvents.allDay, ViewEvents.accessLevel, ViewEvents.availability, ViewEvents.hasAlarm, ViewEvents.hasExtendedProperties, ViewEvents.rrule, ViewEvents.rdate, ViewEvents.exrule, ViewEvents.exdate, ViewEvents.originalSyncId, ViewEvents.originalId, ViewEvents.originalInstanceTime, ViewEvents.originalAllDay, ViewEvents.lastDate, ViewEvents.hasAttendeeData, ViewEvents.calendarId, ViewEvents.reconcileDirty, ViewEvents.reconcileId, ViewEvents.guestsCanInviteOthers, ViewEvents.guestsCanModify, ViewEvents.guestsCanSeeGuests, ViewEvents.organizer, ViewEvents.is_organizer, ViewEvents.customAppPackage, ViewEvents.customAppUri, ViewEvents.uid2445, ViewEvents.hasAttachment, ViewEvents.disAllowNewTimeProposal, ViewEvents.responseRequested, ViewEvents.appointmentReplyTime, ViewEvents.categories, ViewEvents.onlineMeetingConfLink, ViewEvents.onlineMeetingFlags, ViewEvents.onlineMeetingExtraData, ViewEvents.onlineMeetingExternalLink, ViewEvents.syncFlags, ViewEvents.bodyType, ViewEvents.localChangeFlags, ViewEvents.snippet, ViewEvents.customUid, ViewEvents.etag, ViewEvents.eventSavedTimeZone, ViewEvents.flags, ViewEvents.extraUserAction, ViewEvents.extendJsonData, ViewEvents.sync_data1, ViewEvents.sync_data2, ViewEvents.sync_data3, ViewEvents.sync_data4, ViewEvents.sync_data5, ViewEvents.sync_data6, ViewEvents.sync_data7, ViewEvents.sync_data8, ViewEvents.sync_data9, ViewEvents.sync_data10, ViewEvents.deleted, ViewEvents._sync_id, ViewEvents.dirty, ViewEvents.mutators, ViewEvents.lastSynced, ViewEvents.accountName, ViewEvents.accountType, ViewEvents.calendarTimezone, ViewEvents.calendarDisplayName, ViewEvents.calendarLocation, ViewEvents.visible, ViewEvents.calendarColor, ViewEvents.calendarColorIndex, ViewEvents.calendarAccessLevel, ViewEvents.maxReminders, ViewEvents.allowedReminders, ViewEvents.allowedAttendeeTypes, ViewEvents.allowedAvailability, ViewEvents.canOrganizerRespond, ViewEvents.canModifyTimeZone, ViewEvents.canPartiallyUpdate, ViewEvents.ownerAccount, ViewEvents.sync_events, ViewEvents.mailboxKey, ViewEvents.accountKey, ViewEvents.capabilities, ViewEvents.shareFlags, ViewEvents.sharerName, ViewEvents.sharerEmailAddress, ViewEvents.extraFlags, ViewEvents.display_color
        |FROM Instances
        |INNER JOIN ViewEvents ON Instances.eventId = ViewEvents._id
        |WHERE
        |    -- Original getInstancesBetween conditions
        |    Instances.begin <= ?
        |    AND Instances.end >= ?
        |    -- Common conditions for upcoming events
        |    AND ViewEvents.visible = 1
        |    AND (
        |        -- All-day events (UTC time)
        |        (
        |            ViewEvents.allDay = 1
        |            AND Instances.begin >= ?
        |            AND Instances.begin <= ?
        |        )
        |        OR
        |        -- Non-all-day events (local time)
        |        (
        |            ViewEvents.allDay = 0
        |            AND Instances.begin >= ?
        |            AND Instances.begin <= ?
        |        )
        |    )
        """.trimMargin(), mapper, 6) {
      // Upper bound on Instances.begin for every row.
      bindLong(0, endRange)
      // Lower bound on Instances.end for every row.
      bindLong(1, startRange)
      // Lower bound on begin for rows with allDay 1.
      bindLong(2, utcStartMin)
      // Upper bound on begin for rows with allDay 1.
      bindLong(3, utcStartMax)
      // Lower bound on begin for rows with allDay 0.
      bindLong(4, localStartMin)
      // Upper bound on begin for rows with allDay 0, the sixth slot, matching the parameter count
      // of 6.
      bindLong(5, localStartMax)
    }

    /**
     * Label for printing this Query.
     */
    override fun toString(): String = "Instances.sq:getUpcomingInstances"
  }
}
