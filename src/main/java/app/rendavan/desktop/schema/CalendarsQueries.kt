/*
 * Turns each SQL statement on the Calendars table into a typed Kotlin call over a SqlDriver. Reads
 * return Query objects whose cursor lambdas convert every row into either a caller-supplied mapper
 * result or a Calendars or projection value. Writes run one statement and then announce the tables
 * they touched through notifyQueries. Listenable reads register on the table name "Calendars", so
 * any write here that emits that name makes them re-run, and deletes also emit "Events" and
 * "EventsSearch". Statements with fixed SQL text pass a numeric identifier to the driver, while
 * statements whose text changes with the arguments pass null.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.rendavan.desktop.schema.calendars.GetUnlinkedAccountKey

/**
 * The constructor parameter is not a property, so every method below uses the driver inherited
 * from RowQueries, which receives this same driver and the table name "Calendars".
 */
class CalendarsQueries(
    driver: SqlDriver,
) : RowQueries(driver, "Calendars") {
    /**
     * SQLite's last_insert_rowid() is tied to the connection and reports the rowid of its most
     * recent successful insert, or 0 if there has been none. Call this right after insert or
     * insertCalendar, on the same connection and before any other insert, for example inside one
     * transaction. It is built without table names, so it cannot be listened to and only runs when
     * executed. The !! holds because the function always returns a number.
     */
    public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(1727971905, driver, "Calendars.sq", "selectLastInsertedRowId", """
  |SELECT last_insert_rowid()
  """.trimMargin()) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * SQLite's changes() returns the number of rows changed by the most recent INSERT, UPDATE or
   * DELETE on this connection. The write methods here return Unit, so this is how a caller learns
   * how many rows a write matched. For example, if updateSyncFolderByMailboxKey matched three
   * rows, this yields 3 when read next. An unmatched key yields 0. It is not listenable.
   */
  public fun selectChanges(): ExecutableQuery<Long> = Query(1550245405, driver, "Calendars.sq", "selectChanges", """
  |SELECT changes()
  """.trimMargin()) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Reads all 32 columns of every row and passes them to mapper by position. Each cursor index has
   * to match the column order in the SELECT and the order of the mapper's parameters, so adding or
   * moving a column means changing the SQL, the indices and the lambda together. Indices 0, 14,
   * 15, 20, 27, 28 and 31 are read with !!, so a NULL in _id, visible, sync_events,
   * canOrganizerRespond, deleted, shareFlags or extraFlags throws NullPointerException while
   * mapping. The query listens on "Calendars".
   */
  public fun <T : Any> getCalendars(mapper: (
    _id: Long,
    accountName: String?,
    accountType: String?,
    _sync_id: String?,
    mailboxKey: Long?,
    accountKey: Long?,
    capabilities: Long?,
    dirty: Long?,
    mutators: String?,
    name: String?,
    calendarDisplayName: String?,
    calendarColor: Long?,
    calendarColorIndex: String?,
    calendarAccessLevel: Long?,
    visible: Long,
    sync_events: Long,
    calendarLocation: String?,
    calendarTimezone: String?,
    ownerAccount: String?,
    isPrimary: Long?,
    canOrganizerRespond: Long,
    canModifyTimeZone: Long?,
    canPartiallyUpdate: Long?,
    maxReminders: Long?,
    allowedReminders: String?,
    allowedAvailability: String?,
    allowedAttendeeTypes: String?,
    deleted: Long,
    shareFlags: Long,
    sharerName: String?,
    sharerEmailAddress: String?,
    extraFlags: Long,
  ) -> T): Query<T> = Query(-1239868535, arrayOf("Calendars"), driver, "Calendars.sq", "getCalendars", """
  |SELECT Calendars._id, Calendars.accountName, Calendars.accountType, Calendars._sync_id, Calendars.mailboxKey, Calendars.accountKey, Calendars.capabilities, Calendars.dirty, Calendars.mutators, Calendars.name, Calendars.calendarDisplayName, Calendars.calendarColor, Calendars.calendarColorIndex, Calendars.calendarAccessLevel, Calendars.visible, Calendars.sync_events, Calendars.calendarLocation, Calendars.calendarTimezone, Calendars.ownerAccount, Calendars.isPrimary, Calendars.canOrganizerRespond, Calendars.canModifyTimeZone, Calendars.canPartiallyUpdate, Calendars.maxReminders, Calendars.allowedReminders, Calendars.allowedAvailability, Calendars.allowedAttendeeTypes, Calendars.deleted, Calendars.shareFlags, Calendars.sharerName, Calendars.sharerEmailAddress, Calendars.extraFlags FROM Calendars
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getLong(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getLong(11),
      cursor.getString(12),
      cursor.getLong(13),
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getString(16),
      cursor.getString(17),
      cursor.getString(18),
      cursor.getLong(19),
      cursor.getLong(20)!!,
      cursor.getLong(21),
      cursor.getLong(22),
      cursor.getLong(23),
      cursor.getString(24),
      cursor.getString(25),
      cursor.getString(26),
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31)!!
    )
  }

  /**
   * Forwards all 32 mapped values unchanged into the Calendars constructor, in the same order as
   * the SELECT. This gives callers whole-row objects without writing their own mapper.
   */
  public fun getCalendars(): Query<Calendars> = getCalendars { _id, accountName, accountType,
      _sync_id, mailboxKey, accountKey, capabilities, dirty, mutators, name, calendarDisplayName,
      calendarColor, calendarColorIndex, calendarAccessLevel, visible, sync_events,
      calendarLocation, calendarTimezone, ownerAccount, isPrimary, canOrganizerRespond,
      canModifyTimeZone, canPartiallyUpdate, maxReminders, allowedReminders, allowedAvailability,
      allowedAttendeeTypes, deleted, shareFlags, sharerName, sharerEmailAddress, extraFlags ->
    Calendars(
      _id,
      accountName,
      accountType,
      _sync_id,
      mailboxKey,
      accountKey,
      capabilities,
      dirty,
      mutators,
      name,
      calendarDisplayName,
      calendarColor,
      calendarColorIndex,
      calendarAccessLevel,
      visible,
      sync_events,
      calendarLocation,
      calendarTimezone,
      ownerAccount,
      isPrimary,
      canOrganizerRespond,
      canModifyTimeZone,
      canPartiallyUpdate,
      maxReminders,
      allowedReminders,
      allowedAvailability,
      allowedAttendeeTypes,
      deleted,
      shareFlags,
      sharerName,
      sharerEmailAddress,
      extraFlags
    )
  }

  /**
   * Uses the same 32-column mapping as getCalendars, but execution goes through
   * GetCalendarByIdQuery, which binds _id each time the query runs. An _id with no matching row
   * gives an empty result rather than an error.
   */
  public fun <T : Any> getCalendarById(_id: Long, mapper: (
    _id: Long,
    accountName: String?,
    accountType: String?,
    _sync_id: String?,
    mailboxKey: Long?,
    accountKey: Long?,
    capabilities: Long?,
    dirty: Long?,
    mutators: String?,
    name: String?,
    calendarDisplayName: String?,
    calendarColor: Long?,
    calendarColorIndex: String?,
    calendarAccessLevel: Long?,
    visible: Long,
    sync_events: Long,
    calendarLocation: String?,
    calendarTimezone: String?,
    ownerAccount: String?,
    isPrimary: Long?,
    canOrganizerRespond: Long,
    canModifyTimeZone: Long?,
    canPartiallyUpdate: Long?,
    maxReminders: Long?,
    allowedReminders: String?,
    allowedAvailability: String?,
    allowedAttendeeTypes: String?,
    deleted: Long,
    shareFlags: Long,
    sharerName: String?,
    sharerEmailAddress: String?,
    extraFlags: Long,
  ) -> T): Query<T> = GetCalendarByIdQuery(_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getLong(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getLong(11),
      cursor.getString(12),
      cursor.getLong(13),
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getString(16),
      cursor.getString(17),
      cursor.getString(18),
      cursor.getLong(19),
      cursor.getLong(20)!!,
      cursor.getLong(21),
      cursor.getLong(22),
      cursor.getLong(23),
      cursor.getString(24),
      cursor.getString(25),
      cursor.getString(26),
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31)!!
    )
  }

  /**
   * Builds Calendars objects from the by-id mapper. The lambda's _id shadows the method parameter,
   * but both hold the same value because the row was selected by it.
   */
  public fun getCalendarById(_id: Long): Query<Calendars> = getCalendarById(_id) { _id,
      accountName, accountType, _sync_id, mailboxKey, accountKey, capabilities, dirty, mutators,
      name, calendarDisplayName, calendarColor, calendarColorIndex, calendarAccessLevel, visible,
      sync_events, calendarLocation, calendarTimezone, ownerAccount, isPrimary,
      canOrganizerRespond, canModifyTimeZone, canPartiallyUpdate, maxReminders, allowedReminders,
      allowedAvailability, allowedAttendeeTypes, deleted, shareFlags, sharerName, sharerEmailAddress,
      extraFlags ->
    Calendars(
      _id,
      accountName,
      accountType,
      _sync_id,
      mailboxKey,
      accountKey,
      capabilities,
      dirty,
      mutators,
      name,
      calendarDisplayName,
      calendarColor,
      calendarColorIndex,
      calendarAccessLevel,
      visible,
      sync_events,
      calendarLocation,
      calendarTimezone,
      ownerAccount,
      isPrimary,
      canOrganizerRespond,
      canModifyTimeZone,
      canPartiallyUpdate,
      maxReminders,
      allowedReminders,
      allowedAvailability,
      allowedAttendeeTypes,
      deleted,
      shareFlags,
      sharerName,
      sharerEmailAddress,
      extraFlags
    )
  }

  /**
   * Only rows whose visible column equals exactly 1 pass the filter. A row stored with visible = 2
   * is left out even though it is not 0, so any code that writes visible must use 1 for rows that
   * this query should return. The SQL text is fixed, so the statement has a numeric identifier and
   * lives directly in a Query call.
   */
  public fun <T : Any> getVisibleCallendar(mapper: (
    _id: Long,
    accountName: String?,
    accountType: String?,
    _sync_id: String?,
    mailboxKey: Long?,
    accountKey: Long?,
    capabilities: Long?,
    dirty: Long?,
    mutators: String?,
    name: String?,
    calendarDisplayName: String?,
    calendarColor: Long?,
    calendarColorIndex: String?,
    calendarAccessLevel: Long?,
    visible: Long,
    sync_events: Long,
    calendarLocation: String?,
    calendarTimezone: String?,
    ownerAccount: String?,
    isPrimary: Long?,
    canOrganizerRespond: Long,
    canModifyTimeZone: Long?,
    canPartiallyUpdate: Long?,
    maxReminders: Long?,
    allowedReminders: String?,
    allowedAvailability: String?,
    allowedAttendeeTypes: String?,
    deleted: Long,
    shareFlags: Long,
    sharerName: String?,
    sharerEmailAddress: String?,
    extraFlags: Long,
  ) -> T): Query<T> = Query(1536175432, arrayOf("Calendars"), driver, "Calendars.sq",
      "getVisibleCallendar", """
  |SELECT Calendars._id, Calendars.accountName, Calendars.accountType, Calendars._sync_id, Calendars.mailboxKey, Calendars.accountKey, Calendars.capabilities, Calendars.dirty, Calendars.mutators, Calendars.name, Calendars.calendarDisplayName, Calendars.calendarColor, Calendars.calendarColorIndex, Calendars.calendarAccessLevel, Calendars.visible, Calendars.sync_events, Calendars.calendarLocation, Calendars.calendarTimezone, Calendars.ownerAccount, Calendars.isPrimary, Calendars.canOrganizerRespond, Calendars.canModifyTimeZone, Calendars.canPartiallyUpdate, Calendars.maxReminders, Calendars.allowedReminders, Calendars.allowedAvailability, Calendars.allowedAttendeeTypes, Calendars.deleted, Calendars.shareFlags, Calendars.sharerName, Calendars.sharerEmailAddress, Calendars.extraFlags FROM Calendars WHERE visible = 1
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getLong(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getLong(11),
      cursor.getString(12),
      cursor.getLong(13),
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getString(16),
      cursor.getString(17),
      cursor.getString(18),
      cursor.getLong(19),
      cursor.getLong(20)!!,
      cursor.getLong(21),
      cursor.getLong(22),
      cursor.getLong(23),
      cursor.getString(24),
      cursor.getString(25),
      cursor.getString(26),
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31)!!
    )
  }

  /**
   * Wraps each visible row in a Calendars object through the generic overload above.
   */
  public fun getVisibleCallendar(): Query<Calendars> = getVisibleCallendar { _id, accountName,
      accountType, _sync_id, mailboxKey, accountKey, capabilities, dirty, mutators, name,
      calendarDisplayName, calendarColor, calendarColorIndex, calendarAccessLevel, visible,
      sync_events, calendarLocation, calendarTimezone, ownerAccount, isPrimary, canOrganizerRespond,
      canModifyTimeZone, canPartiallyUpdate, maxReminders, allowedReminders, allowedAvailability,
      allowedAttendeeTypes, deleted, shareFlags, sharerName, sharerEmailAddress, extraFlags ->
    Calendars(
      _id,
      accountName,
      accountType,
      _sync_id,
      mailboxKey,
      accountKey,
      capabilities,
      dirty,
      mutators,
      name,
      calendarDisplayName,
      calendarColor,
      calendarColorIndex,
      calendarAccessLevel,
      visible,
      sync_events,
      calendarLocation,
      calendarTimezone,
      ownerAccount,
      isPrimary,
      canOrganizerRespond,
      canModifyTimeZone,
      canPartiallyUpdate,
      maxReminders,
      allowedReminders,
      allowedAvailability,
      allowedAttendeeTypes,
      deleted,
      shareFlags,
      sharerName,
      sharerEmailAddress,
      extraFlags
    )
  }

  /**
   * Returns one single-column row per matching calendar. mailboxKey is read without !!, so a
   * calendar with no mailbox yields a row holding null. That differs from an unknown _id, which
   * yields no row at all, and callers that need to tell the two apart must check both cases.
   */
  public fun <T : Any> getMailBoxKeyById(_id: Long, mapper: (mailboxKey: Long?) -> T):
      Query<T> = GetMailBoxKeyByIdQuery(_id) { cursor ->
    mapper(
      cursor.getLong(0)
    )
  }

  /**
   * Wraps the possibly null key in a GetMailBoxKeyById value.
   */
  public fun getMailBoxKeyById(_id: Long): Query<GetMailBoxKeyById> = getMailBoxKeyById(_id) { mailboxKey ->
    GetMailBoxKeyById(
      mailboxKey
    )
  }

  /**
   * Has no mapper overload: the lambda reads column 0, the _id, as a non-null Long. A null name or
   * type is compared with IS, so (null, null) returns the ids of rows whose accountName and
   * accountType are both NULL, instead of nothing.
   */
  public fun getIdsByAccount(accountName: String?, accountType: String?): Query<Long> = GetIdsByAccountQuery(accountName, accountType) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Requires both the _id and the account pair to match. A calendar with the right _id but a
   * different accountName or accountType gives an empty result, so this also checks that the
   * calendar belongs to the given account.
   */
  public fun <T : Any> getCalendarsByAccountAndId(
    accountName: String?,
    accountType: String?,
    _id: Long,
    mapper: (
      _id: Long,
      accountName: String?,
      accountType: String?,
      _sync_id: String?,
      mailboxKey: Long?,
      accountKey: Long?,
      capabilities: Long?,
      dirty: Long?,
      mutators: String?,
      name: String?,
      calendarDisplayName: String?,
      calendarColor: Long?,
      calendarColorIndex: String?,
      calendarAccessLevel: Long?,
      visible: Long,
      sync_events: Long,
      calendarLocation: String?,
      calendarTimezone: String?,
      ownerAccount: String?,
      isPrimary: Long?,
      canOrganizerRespond: Long,
      canModifyTimeZone: Long?,
      canPartiallyUpdate: Long?,
      maxReminders: Long?,
      allowedReminders: String?,
      allowedAvailability: String?,
      allowedAttendeeTypes: String?,
      deleted: Long,
      shareFlags: Long,
      sharerName: String?,
      sharerEmailAddress: String?,
      extraFlags: Long,
    ) -> T,
  ): Query<T> = GetCalendarsByAccountAndIdQuery(accountName, accountType, _id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getLong(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getLong(11),
      cursor.getString(12),
      cursor.getLong(13),
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getString(16),
      cursor.getString(17),
      cursor.getString(18),
      cursor.getLong(19),
      cursor.getLong(20)!!,
      cursor.getLong(21),
      cursor.getLong(22),
      cursor.getLong(23),
      cursor.getString(24),
      cursor.getString(25),
      cursor.getString(26),
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31)!!
    )
  }

  /**
   * Maps the account-and-id result into Calendars objects. The lambda's own parameters shadow the
   * method's accountName, accountType and _id.
   */
  public fun getCalendarsByAccountAndId(
    accountName: String?,
    accountType: String?,
    _id: Long,
  ): Query<Calendars> = getCalendarsByAccountAndId(accountName, accountType, _id) { _id,
      accountName, accountType, _sync_id, mailboxKey, accountKey, capabilities, dirty, mutators,
      name, calendarDisplayName, calendarColor, calendarColorIndex, calendarAccessLevel, visible,
      sync_events, calendarLocation, calendarTimezone, ownerAccount, isPrimary,
      canOrganizerRespond, canModifyTimeZone, canPartiallyUpdate, maxReminders, allowedReminders,
      allowedAvailability, allowedAttendeeTypes, deleted, shareFlags, sharerName, sharerEmailAddress,
      extraFlags ->
    Calendars(
      _id,
      accountName,
      accountType,
      _sync_id,
      mailboxKey,
      accountKey,
      capabilities,
      dirty,
      mutators,
      name,
      calendarDisplayName,
      calendarColor,
      calendarColorIndex,
      calendarAccessLevel,
      visible,
      sync_events,
      calendarLocation,
      calendarTimezone,
      ownerAccount,
      isPrimary,
      canOrganizerRespond,
      canModifyTimeZone,
      canPartiallyUpdate,
      maxReminders,
      allowedReminders,
      allowedAvailability,
      allowedAttendeeTypes,
      deleted,
      shareFlags,
      sharerName,
      sharerEmailAddress,
      extraFlags
    )
  }

  /**
   * Finds the local _id and the sync_events flag of the calendars matching an account pair and a
   * _sync_id. Each of the three filters switches to IS when its argument is null. Both columns are
   * read with !!, so a NULL in either would throw while mapping.
   */
  public fun <T : Any> getNativeCalendarId(
    accountName: String?,
    accountType: String?,
    _sync_id: String?,
    mapper: (
      _id: Long,
      sync_events: Long,
    ) -> T,
  ): Query<T> = GetNativeCalendarIdQuery(accountName, accountType, _sync_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!
    )
  }

  /**
   * Packs each (_id, sync_events) pair into a GetNativeCalendarId value.
   */
  public fun getNativeCalendarId(
    accountName: String?,
    accountType: String?,
    _sync_id: String?,
  ): Query<GetNativeCalendarId> = getNativeCalendarId(accountName, accountType, _sync_id) { _id,
      sync_events ->
    GetNativeCalendarId(
      _id,
      sync_events
    )
  }

  /**
   * Reads both keys as nullable, so a row may return null for either key independently. An unknown
   * _id returns no row.
   */
  public fun <T : Any> getAccountAndMailboxKeyById(_id: Long, mapper: (
    accountKey: Long?,
    mailboxKey: Long?,
  ) -> T): Query<T> = GetAccountAndMailboxKeyByIdQuery(_id) { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getLong(1)
    )
  }

  /**
   * Wraps the two nullable keys in a GetAccountAndMailboxKeyById value.
   */
  public fun getAccountAndMailboxKeyById(_id: Long): Query<GetAccountAndMailboxKeyById> = getAccountAndMailboxKeyById(_id) { accountKey, mailboxKey ->
    GetAccountAndMailboxKeyById(
      accountKey,
      mailboxKey
    )
  }

  /**
   * Selects the same column with the same _id filter as getMailBoxKeyById, but through its own
   * statement and identifier. The two give equal results, so changing one without the other makes
   * them diverge.
   */
  public fun <T : Any> getMailboxKeyByCalendarId(_id: Long, mapper: (mailboxKey: Long?) -> T):
      Query<T> = GetMailboxKeyByCalendarIdQuery(_id) { cursor ->
    mapper(
      cursor.getLong(0)
    )
  }

  /**
   * Wraps the nullable key in a GetMailboxKeyByCalendarId value.
   */
  public fun getMailboxKeyByCalendarId(_id: Long): Query<GetMailboxKeyByCalendarId> = getMailboxKeyByCalendarId(_id) { mailboxKey ->
    GetMailboxKeyByCalendarId(
      mailboxKey
    )
  }

  /**
   * Reads ownerAccount as a nullable string, so a calendar without an owner gives a row with null,
   * not an empty result.
   */
  public fun <T : Any> getOwnerAccountByCalendarId(_id: Long, mapper: (ownerAccount: String?) -> T):
      Query<T> = GetOwnerAccountByCalendarIdQuery(_id) { cursor ->
    mapper(
      cursor.getString(0)
    )
  }

  /**
   * Wraps the nullable owner in a GetOwnerAccountByCalendarId value.
   */
  public fun getOwnerAccountByCalendarId(_id: Long): Query<GetOwnerAccountByCalendarId> = getOwnerAccountByCalendarId(_id) { ownerAccount ->
    GetOwnerAccountByCalendarId(
      ownerAccount
    )
  }

  /**
   * Accepts a null mailboxKey. GetCalendarByMailboxIdQuery turns that into an IS comparison, so
   * passing null returns every calendar whose mailboxKey is NULL.
   */
  public fun <T : Any> getCalendarByMailboxId(
    mailboxKey: Long?,
    mapper: (
      _id: Long,
      accountName: String?,
      accountType: String?,
      _sync_id: String?,
      mailboxKey: Long?,
      accountKey: Long?,
      capabilities: Long?,
      dirty: Long?,
      mutators: String?,
      name: String?,
      calendarDisplayName: String?,
      calendarColor: Long?,
      calendarColorIndex: String?,
      calendarAccessLevel: Long?,
      visible: Long,
      sync_events: Long,
      calendarLocation: String?,
      calendarTimezone: String?,
      ownerAccount: String?,
      isPrimary: Long?,
      canOrganizerRespond: Long,
      canModifyTimeZone: Long?,
      canPartiallyUpdate: Long?,
      maxReminders: Long?,
      allowedReminders: String?,
      allowedAvailability: String?,
      allowedAttendeeTypes: String?,
      deleted: Long,
      shareFlags: Long,
      sharerName: String?,
      sharerEmailAddress: String?,
      extraFlags: Long,
    ) -> T,
  ): Query<T> = GetCalendarByMailboxIdQuery(mailboxKey) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getLong(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getLong(11),
      cursor.getString(12),
      cursor.getLong(13),
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getString(16),
      cursor.getString(17),
      cursor.getString(18),
      cursor.getLong(19),
      cursor.getLong(20)!!,
      cursor.getLong(21),
      cursor.getLong(22),
      cursor.getLong(23),
      cursor.getString(24),
      cursor.getString(25),
      cursor.getString(26),
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31)!!
    )
  }

  /**
   * The fifth mapped value is named mailboxKey_ because the method parameter already uses the name
   * mailboxKey. It is the column value read from the row that reaches the Calendars constructor.
   */
  public fun getCalendarByMailboxId(mailboxKey: Long?): Query<Calendars> = getCalendarByMailboxId(mailboxKey) { _id,
      accountName, accountType, _sync_id, mailboxKey_, accountKey, capabilities, dirty, mutators,
      name, calendarDisplayName, calendarColor, calendarColorIndex, calendarAccessLevel, visible,
      sync_events, calendarLocation, calendarTimezone, ownerAccount, isPrimary, canOrganizerRespond,
      canModifyTimeZone, canPartiallyUpdate, maxReminders, allowedReminders, allowedAvailability,
      allowedAttendeeTypes, deleted, shareFlags, sharerName, sharerEmailAddress, extraFlags ->
    Calendars(
      _id,
      accountName,
      accountType,
      _sync_id,
      mailboxKey_,
      accountKey,
      capabilities,
      dirty,
      mutators,
      name,
      calendarDisplayName,
      calendarColor,
      calendarColorIndex,
      calendarAccessLevel,
      visible,
      sync_events,
      calendarLocation,
      calendarTimezone,
      ownerAccount,
      isPrimary,
      canOrganizerRespond,
      canModifyTimeZone,
      canPartiallyUpdate,
      maxReminders,
      allowedReminders,
      allowedAvailability,
      allowedAttendeeTypes,
      deleted,
      shareFlags,
      sharerName,
      sharerEmailAddress,
      extraFlags
    )
  }

  /**
   * Takes a collection of non-null keys. IN compares with =, so rows with a NULL mailboxKey never
   * match, even when the caller means to include them. The placeholders are rebuilt from the
   * collection's size every time the query runs, so a collection changed after this call affects
   * later executions.
   */
  public fun <T : Any> getCalendarByMailboxIds(mailboxKey: Collection<Long>, mapper: (
    _id: Long,
    accountName: String?,
    accountType: String?,
    _sync_id: String?,
    mailboxKey: Long?,
    accountKey: Long?,
    capabilities: Long?,
    dirty: Long?,
    mutators: String?,
    name: String?,
    calendarDisplayName: String?,
    calendarColor: Long?,
    calendarColorIndex: String?,
    calendarAccessLevel: Long?,
    visible: Long,
    sync_events: Long,
    calendarLocation: String?,
    calendarTimezone: String?,
    ownerAccount: String?,
    isPrimary: Long?,
    canOrganizerRespond: Long,
    canModifyTimeZone: Long?,
    canPartiallyUpdate: Long?,
    maxReminders: Long?,
    allowedReminders: String?,
    allowedAvailability: String?,
    allowedAttendeeTypes: String?,
    deleted: Long,
    shareFlags: Long,
    sharerName: String?,
    sharerEmailAddress: String?,
    extraFlags: Long,
  ) -> T): Query<T> = GetCalendarByMailboxIdsQuery(mailboxKey) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getLong(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getLong(11),
      cursor.getString(12),
      cursor.getLong(13),
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getString(16),
      cursor.getString(17),
      cursor.getString(18),
      cursor.getLong(19),
      cursor.getLong(20)!!,
      cursor.getLong(21),
      cursor.getLong(22),
      cursor.getLong(23),
      cursor.getString(24),
      cursor.getString(25),
      cursor.getString(26),
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getString(29),
      cursor.getString(30),
      cursor.getLong(31)!!
    )
  }

  /**
   * Maps each matched row into Calendars, again using mailboxKey_ to avoid clashing with the
   * collection parameter.
   */
  public fun getCalendarByMailboxIds(mailboxKey: Collection<Long>): Query<Calendars> =
      getCalendarByMailboxIds(mailboxKey) { _id, accountName, accountType, _sync_id, mailboxKey_,
      accountKey, capabilities, dirty, mutators, name, calendarDisplayName, calendarColor,
      calendarColorIndex, calendarAccessLevel, visible, sync_events, calendarLocation,
      calendarTimezone, ownerAccount, isPrimary, canOrganizerRespond, canModifyTimeZone,
      canPartiallyUpdate, maxReminders, allowedReminders, allowedAvailability, allowedAttendeeTypes,
      deleted, shareFlags, sharerName, sharerEmailAddress, extraFlags ->
    Calendars(
      _id,
      accountName,
      accountType,
      _sync_id,
      mailboxKey_,
      accountKey,
      capabilities,
      dirty,
      mutators,
      name,
      calendarDisplayName,
      calendarColor,
      calendarColorIndex,
      calendarAccessLevel,
      visible,
      sync_events,
      calendarLocation,
      calendarTimezone,
      ownerAccount,
      isPrimary,
      canOrganizerRespond,
      canModifyTimeZone,
      canPartiallyUpdate,
      maxReminders,
      allowedReminders,
      allowedAvailability,
      allowedAttendeeTypes,
      deleted,
      shareFlags,
      sharerName,
      sharerEmailAddress,
      extraFlags
    )
  }

  /**
   * GROUP BY gives one row for each distinct accountKey in the table, and SQL puts all NULLs in
   * one group. With keys 3, 3, 5 and NULL, the result is 3, 5 and null. There is no ORDER BY, so
   * the row order is not fixed.
   */
  public fun <T : Any> getUnlinkedAccountKey(mapper: (accountKey: Long?) -> T): Query<T> =
      Query(-329352080, arrayOf("Calendars"), driver, "Calendars.sq", "getUnlinkedAccountKey", """
  |SELECT accountKey FROM Calendars GROUP BY accountKey
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)
    )
  }

  /**
   * Wraps each distinct key, possibly null, in a GetUnlinkedAccountKey value.
   */
  public fun getUnlinkedAccountKey(): Query<GetUnlinkedAccountKey> = getUnlinkedAccountKey { accountKey ->
    GetUnlinkedAccountKey(
      accountKey
    )
  }

  /**
   * Sets visible and sync_events on every row that shares the given mailboxKey, which may be
   * several rows. It has the same SQL effect as updateSyncAndVisibleByMailBoKey.
   */
  public fun updateCalendarVisibilityAndSyncEventsByMailboxKey(
    visible: Long,
    sync_events: Long,
    mailboxKey: Long?,
  ) {
    // The identifier is null because the statement text changes with the argument. In SQL, = NULL
    // is never true, so a null key switches the operator to IS. For example, mailboxKey = null
    // produces WHERE mailboxKey IS ? with NULL bound, which updates the rows that have no mailbox.
    driver.execute(null, """
        |UPDATE Calendars
        |SET visible = ?, sync_events = ?
        |WHERE mailboxKey ${ if (mailboxKey == null) "IS" else "=" } ?
        """.trimMargin(), 3) {
          bindLong(0, visible)
          bindLong(1, sync_events)
          // bindLong accepts a nullable Long and binds SQL NULL for null, which the IS comparison
          // above then matches.
          bindLong(2, mailboxKey)
        }
    // Runs only after execute returns, so a statement that throws notifies nobody. Emitting
    // "Calendars" makes every listenable read in this class re-run.
    notifyQueries(442691210) { emit ->
      emit("Calendars")
    }
  }

  /**
   * Updates a single calendar by _id. The text never varies, so the statement has a fixed
   * identifier, and the same number tags its notification.
   */
  public fun updateCalendarVisibilityAndSyncEventsById(
    visible: Long,
    sync_events: Long,
    _id: Long,
  ) {
    driver.execute(-1889699430, """
    |UPDATE Calendars
    |SET visible = ?, sync_events = ?
    |WHERE _id = ?
    """.trimMargin(), 3) {
      bindLong(0, visible)
      bindLong(1, sync_events)
      bindLong(2, _id)
    }
    notifyQueries(-1889699430) { emit ->
      emit("Calendars")
    }
  }

  /**
   * Binds 31 of the 32 fields and never binds the passed object's _id. The new row's id is
   * therefore chosen by the database, and calling this never updates an existing row. Read the new
   * id with selectLastInsertedRowId on the same connection. The parameter is named Calendars, so
   * inside this body Calendars.x means the parameter's field, not the type.
   */
  public fun insert(Calendars: Calendars) {
    driver.execute(352206723, """
    |INSERT INTO Calendars (
    |    accountName,
    |    accountType,
    |    _sync_id,
    |    mailboxKey,
    |    accountKey,
    |    capabilities,
    |    dirty,
    |    mutators,
    |    name,
    |    calendarDisplayName,
    |    calendarColor,
    |    calendarColorIndex,
    |    calendarAccessLevel,
    |    visible,
    |    sync_events,
    |    calendarLocation,
    |    calendarTimezone,
    |    ownerAccount,
    |    isPrimary,
    |    canOrganizerRespond,
    |    canModifyTimeZone,
    |    canPartiallyUpdate,
    |    maxReminders,
    |    allowedReminders,
    |    allowedAvailability,
    |    allowedAttendeeTypes,
    |    deleted,
    |    shareFlags,
    |    sharerName,
    |    sharerEmailAddress,
    |    extraFlags
    |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 31) {
      // Bind positions 0 to 30 follow the column list in the INSERT. A shifted index would put
      // values in the wrong columns without any error wherever the types happen to match.
      bindString(0, Calendars.accountName)
      bindString(1, Calendars.accountType)
      bindString(2, Calendars._sync_id)
      bindLong(3, Calendars.mailboxKey)
      bindLong(4, Calendars.accountKey)
      bindLong(5, Calendars.capabilities)
      bindLong(6, Calendars.dirty)
      bindString(7, Calendars.mutators)
      bindString(8, Calendars.name)
      bindString(9, Calendars.calendarDisplayName)
      bindLong(10, Calendars.calendarColor)
      bindString(11, Calendars.calendarColorIndex)
      bindLong(12, Calendars.calendarAccessLevel)
      // visible and sync_events are non-null in Calendars, just like the other fields read with !!
      // by the mappers above.
      bindLong(13, Calendars.visible)
      bindLong(14, Calendars.sync_events)
      bindString(15, Calendars.calendarLocation)
      bindString(16, Calendars.calendarTimezone)
      bindString(17, Calendars.ownerAccount)
      bindLong(18, Calendars.isPrimary)
      bindLong(19, Calendars.canOrganizerRespond)
      bindLong(20, Calendars.canModifyTimeZone)
      bindLong(21, Calendars.canPartiallyUpdate)
      bindLong(22, Calendars.maxReminders)
      bindString(23, Calendars.allowedReminders)
      bindString(24, Calendars.allowedAvailability)
      bindString(25, Calendars.allowedAttendeeTypes)
      bindLong(26, Calendars.deleted)
      bindLong(27, Calendars.shareFlags)
      bindString(28, Calendars.sharerName)
      bindString(29, Calendars.sharerEmailAddress)
      bindLong(30, Calendars.extraFlags)
    }
    // Insertions emit only "Calendars". Listeners on Events tables are not told about new
    // calendars.
    notifyQueries(352206723) { emit ->
      emit("Calendars")
    }
  }

  /**
   * Runs the same INSERT as insert, but takes each field as a separate argument and has its own
   * identifier. A change to the column list has to be made in both statements and both bind
   * blocks.
   */
  public fun insertCalendar(
    accountName: String?,
    accountType: String?,
    _sync_id: String?,
    mailboxKey: Long?,
    accountKey: Long?,
    capabilities: Long?,
    dirty: Long?,
    mutators: String?,
    name: String?,
    calendarDisplayName: String?,
    calendarColor: Long?,
    calendarColorIndex: String?,
    calendarAccessLevel: Long?,
    visible: Long,
    sync_events: Long,
    calendarLocation: String?,
    calendarTimezone: String?,
    ownerAccount: String?,
    isPrimary: Long?,
    canOrganizerRespond: Long,
    canModifyTimeZone: Long?,
    canPartiallyUpdate: Long?,
    maxReminders: Long?,
    allowedReminders: String?,
    allowedAvailability: String?,
    allowedAttendeeTypes: String?,
    deleted: Long,
    shareFlags: Long,
    sharerName: String?,
    sharerEmailAddress: String?,
    extraFlags: Long,
  ) {
    driver.execute(-426939423, """
    |INSERT INTO Calendars (
    |    accountName,
    |    accountType,
    |    _sync_id,
    |    mailboxKey,
    |    accountKey,
    |    capabilities,
    |    dirty,
    |    mutators,
    |    name,
    |    calendarDisplayName,
    |    calendarColor,
    |    calendarColorIndex,
    |    calendarAccessLevel,
    |    visible,
    |    sync_events,
    |    calendarLocation,
    |    calendarTimezone,
    |    ownerAccount,
    |    isPrimary,
    |    canOrganizerRespond,
    |    canModifyTimeZone,
    |    canPartiallyUpdate,
    |    maxReminders,
    |    allowedReminders,
    |    allowedAvailability,
    |    allowedAttendeeTypes,
    |    deleted,
    |    shareFlags,
    |    sharerName,
    |    sharerEmailAddress,
    |    extraFlags
    |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 31) {
      // As in insert, the argument order, the column list and the bind indices 0 to 30 must stay
      // in step.
      bindString(0, accountName)
      bindString(1, accountType)
      bindString(2, _sync_id)
      bindLong(3, mailboxKey)
      bindLong(4, accountKey)
      bindLong(5, capabilities)
      bindLong(6, dirty)
      bindString(7, mutators)
      bindString(8, name)
      bindString(9, calendarDisplayName)
      bindLong(10, calendarColor)
      bindString(11, calendarColorIndex)
      bindLong(12, calendarAccessLevel)
      // visible, sync_events, canOrganizerRespond, deleted, shareFlags and extraFlags are non-null
      // Long parameters. So rows written here cannot make the !! reads in the mappers throw.
      bindLong(13, visible)
      bindLong(14, sync_events)
      bindString(15, calendarLocation)
      bindString(16, calendarTimezone)
      bindString(17, ownerAccount)
      bindLong(18, isPrimary)
      bindLong(19, canOrganizerRespond)
      bindLong(20, canModifyTimeZone)
      bindLong(21, canPartiallyUpdate)
      bindLong(22, maxReminders)
      bindString(23, allowedReminders)
      bindString(24, allowedAvailability)
      bindString(25, allowedAttendeeTypes)
      bindLong(26, deleted)
      bindLong(27, shareFlags)
      bindString(28, sharerName)
      bindString(29, sharerEmailAddress)
      bindLong(30, extraFlags)
    }
    notifyQueries(-426939423) { emit ->
      emit("Calendars")
    }
  }

  /**
   * Overwrites all 31 non-key columns of the row with the given _id. Every nullable argument
   * passed as null stores NULL, and there is no partial form, so callers must pass the current
   * values of any fields they want to keep. The statement takes 32 arguments: 31 SET values
   * followed by _id.
   */
  public fun updateCalendarById(
    accountName: String?,
    accountType: String?,
    _sync_id: String?,
    mailboxKey: Long?,
    accountKey: Long?,
    capabilities: Long?,
    dirty: Long?,
    mutators: String?,
    name: String?,
    calendarDisplayName: String?,
    calendarColor: Long?,
    calendarColorIndex: String?,
    calendarAccessLevel: Long?,
    visible: Long,
    sync_events: Long,
    calendarLocation: String?,
    calendarTimezone: String?,
    ownerAccount: String?,
    isPrimary: Long?,
    canOrganizerRespond: Long,
    canModifyTimeZone: Long?,
    canPartiallyUpdate: Long?,
    maxReminders: Long?,
    allowedReminders: String?,
    allowedAvailability: String?,
    allowedAttendeeTypes: String?,
    deleted: Long,
    shareFlags: Long,
    sharerName: String?,
    sharerEmailAddress: String?,
    extraFlags: Long,
    _id: Long,
  ) {
    // The text is fixed, so the statement has an identifier, unlike updateCalendarByMailboxKey,
    // whose WHERE text varies.
    driver.execute(-878624413, """
    |UPDATE Calendars
    |SET
    |    accountName = ?,
    |    accountType = ?,
    |    _sync_id = ?,
    |    mailboxKey = ?,
    |    accountKey = ?,
    |    capabilities = ?,
    |    dirty = ?,
    |    mutators = ?,
    |    name = ?,
    |    calendarDisplayName = ?,
    |    calendarColor = ?,
    |    calendarColorIndex = ?,
    |    calendarAccessLevel = ?,
    |    visible = ?,
    |    sync_events = ?,
    |    calendarLocation = ?,
    |    calendarTimezone = ?,
    |    ownerAccount = ?,
    |    isPrimary = ?,
    |    canOrganizerRespond = ?,
    |    canModifyTimeZone = ?,
    |    canPartiallyUpdate = ?,
    |    maxReminders = ?,
    |    allowedReminders = ?,
    |    allowedAvailability = ?,
    |    allowedAttendeeTypes = ?,
    |    deleted = ?,
    |    shareFlags = ?,
    |    sharerName = ?,
    |    sharerEmailAddress = ?,
    |    extraFlags = ?
    |WHERE _id = ?
    """.trimMargin(), 32) {
      bindString(0, accountName)
      bindString(1, accountType)
      bindString(2, _sync_id)
      bindLong(3, mailboxKey)
      bindLong(4, accountKey)
      bindLong(5, capabilities)
      bindLong(6, dirty)
      bindString(7, mutators)
      bindString(8, name)
      bindString(9, calendarDisplayName)
      bindLong(10, calendarColor)
      bindString(11, calendarColorIndex)
      bindLong(12, calendarAccessLevel)
      bindLong(13, visible)
      bindLong(14, sync_events)
      bindString(15, calendarLocation)
      bindString(16, calendarTimezone)
      bindString(17, ownerAccount)
      bindLong(18, isPrimary)
      bindLong(19, canOrganizerRespond)
      bindLong(20, canModifyTimeZone)
      bindLong(21, canPartiallyUpdate)
      bindLong(22, maxReminders)
      bindString(23, allowedReminders)
      bindString(24, allowedAvailability)
      bindString(25, allowedAttendeeTypes)
      bindLong(26, deleted)
      bindLong(27, shareFlags)
      bindString(28, sharerName)
      bindString(29, sharerEmailAddress)
      bindLong(30, extraFlags)
      // _id is bound last, at index 31, matching the single placeholder in WHERE after the 31
      // placeholders in SET.
      bindLong(31, _id)
    }
    notifyQueries(-878624413) { emit ->
      emit("Calendars")
    }
  }

  /**
   * Works like updateCalendarById, but mailboxKey is the filter and is left out of SET, so it
   * cannot change here. Every row sharing the key receives identical values, _sync_id and the
   * display name included. Only 31 values are bound because mailboxKey appears once.
   */
  public fun updateCalendarByMailboxKey(
    accountName: String?,
    accountType: String?,
    _sync_id: String?,
    accountKey: Long?,
    capabilities: Long?,
    dirty: Long?,
    mutators: String?,
    name: String?,
    calendarDisplayName: String?,
    calendarColor: Long?,
    calendarColorIndex: String?,
    calendarAccessLevel: Long?,
    visible: Long,
    sync_events: Long,
    calendarLocation: String?,
    calendarTimezone: String?,
    ownerAccount: String?,
    isPrimary: Long?,
    canOrganizerRespond: Long,
    canModifyTimeZone: Long?,
    canPartiallyUpdate: Long?,
    maxReminders: Long?,
    allowedReminders: String?,
    allowedAvailability: String?,
    allowedAttendeeTypes: String?,
    deleted: Long,
    shareFlags: Long,
    sharerName: String?,
    sharerEmailAddress: String?,
    extraFlags: Long,
    mailboxKey: Long?,
  ) {
    // The identifier is null because the WHERE clause switches between IS and = depending on
    // whether mailboxKey is null.
    driver.execute(null, """
        |UPDATE Calendars
        |SET
        |    accountName = ?,
        |    accountType = ?,
        |    _sync_id = ?,
        |    accountKey = ?,
        |    capabilities = ?,
        |    dirty = ?,
        |    mutators = ?,
        |    name = ?,
        |    calendarDisplayName = ?,
        |    calendarColor = ?,
        |    calendarColorIndex = ?,
        |    calendarAccessLevel = ?,
        |    visible = ?,
        |    sync_events = ?,
        |    calendarLocation = ?,
        |    calendarTimezone = ?,
        |    ownerAccount = ?,
        |    isPrimary = ?,
        |    canOrganizerRespond = ?,
        |    canModifyTimeZone = ?,
        |    canPartiallyUpdate = ?,
        |    maxReminders = ?,
        |    allowedReminders = ?,
        |    allowedAvailability = ?,
        |    allowedAttendeeTypes = ?,
        |    deleted = ?,
        |    shareFlags = ?,
        |    sharerName = ?,
        |    sharerEmailAddress = ?,
        |    extraFlags = ?
        |WHERE  mailboxKey ${ if (mailboxKey == null) "IS" else "=" } ?
        """.trimMargin(), 31) {
          bindString(0, accountName)
          bindString(1, accountType)
          bindString(2, _sync_id)
          bindLong(3, accountKey)
          bindLong(4, capabilities)
          bindLong(5, dirty)
          bindString(6, mutators)
          bindString(7, name)
          bindString(8, calendarDisplayName)
          bindLong(9, calendarColor)
          bindString(10, calendarColorIndex)
          bindLong(11, calendarAccessLevel)
          bindLong(12, visible)
          bindLong(13, sync_events)
          bindString(14, calendarLocation)
          bindString(15, calendarTimezone)
          bindString(16, ownerAccount)
          bindLong(17, isPrimary)
          bindLong(18, canOrganizerRespond)
          bindLong(19, canModifyTimeZone)
          bindLong(20, canPartiallyUpdate)
          bindLong(21, maxReminders)
          bindString(22, allowedReminders)
          bindString(23, allowedAvailability)
          bindString(24, allowedAttendeeTypes)
          bindLong(25, deleted)
          bindLong(26, shareFlags)
          bindString(27, sharerName)
          bindString(28, sharerEmailAddress)
          bindLong(29, extraFlags)
          // mailboxKey is bound at index 30, after the 30 SET values. A null key matches rows
          // whose mailboxKey is NULL.
          bindLong(30, mailboxKey)
        }
    notifyQueries(-5579437) { emit ->
      emit("Calendars")
    }
  }

  /**
   * Changes dirty, mutators, visible and sync_events of one row by _id and leaves every other
   * column alone. A null dirty stores NULL.
   */
  public fun updateSyncFolderById(
    dirty: Long?,
    mutators: String?,
    visible: Long,
    sync_events: Long,
    _id: Long,
  ) {
    driver.execute(-923370802, """
    |UPDATE Calendars
    |SET
    |    dirty = ?,
    |    mutators = ?,
    |    visible = ?,
    |    sync_events = ?
    |WHERE _id = ?
    """.trimMargin(), 5) {
      bindLong(0, dirty)
      bindString(1, mutators)
      bindLong(2, visible)
      bindLong(3, sync_events)
      bindLong(4, _id)
    }
    notifyQueries(-923370802) { emit ->
      emit("Calendars")
    }
  }

  /**
   * Updates only dirty and mutators of one row, leaving visibility and syncing untouched.
   */
  public fun updateFolderById(
    dirty: Long?,
    mutators: String?,
    _id: Long,
  ) {
    // The text is fixed, so a numeric identifier is passed. The 5 arguments are four SET values
    // followed by _id.
    driver.execute(-730793133, """
    |UPDATE Calendars
    |SET
    |    dirty = ?,
    |    mutators = ?
    |WHERE _id = ?
    """.trimMargin(), 3) {
      bindLong(0, dirty)
      bindString(1, mutators)
      bindLong(2, _id)
    }
    notifyQueries(-730793133) { emit ->
      emit("Calendars")
    }
  }

  /**
   * Like updateSyncFolderById, but it applies to every row with the given mailboxKey, and a null
   * key selects the rows without a mailbox.
   */
  public fun updateSyncFolderByMailboxKey(
    dirty: Long?,
    mutators: String?,
    visible: Long,
    sync_events: Long,
    mailboxKey: Long?,
  ) {
    // The identifier is null because the SQL text depends on whether mailboxKey is null.
    driver.execute(null, """
        |UPDATE Calendars
        |SET
        |    dirty = ?,
        |    mutators = ?,
        |    visible = ?,
        |    sync_events = ?
        |WHERE mailboxKey ${ if (mailboxKey == null) "IS" else "=" } ?
        """.trimMargin(), 5) {
          bindLong(0, dirty)
          bindString(1, mutators)
          bindLong(2, visible)
          bindLong(3, sync_events)
          bindLong(4, mailboxKey)
        }
    notifyQueries(223443902) { emit ->
      emit("Calendars")
    }
  }

  /**
   * Runs the same statement as updateCalendarVisibilityAndSyncEventsByMailboxKey with the same
   * argument order. Only the notification number differs, and both emit "Calendars".
   */
  public fun updateSyncAndVisibleByMailBoKey(
    visible: Long,
    sync_events: Long,
    mailboxKey: Long?,
  ) {
    driver.execute(null, """
        |UPDATE Calendars
        |SET
        |    visible = ?,
        |    sync_events = ?
        |WHERE mailboxKey ${ if (mailboxKey == null) "IS" else "=" } ?
        """.trimMargin(), 3) {
          bindLong(0, visible)
          bindLong(1, sync_events)
          bindLong(2, mailboxKey)
        }
    notifyQueries(295209211) { emit ->
      emit("Calendars")
    }
  }

  /**
   * Applies the same four values to every row whose _id is in the collection. Duplicate ids add
   * extra placeholders but still update each row once.
   */
  public fun updateSyncFolderByIds(
    dirty: Long?,
    mutators: String?,
    visible: Long,
    sync_events: Long,
    _id: Collection<Long>,
  ) {
    // createArguments returns a parenthesised list with one ? per element, so the SQL text depends
    // on the collection size. That is why execute gets a null identifier.
    val _idIndexes = createArguments(count = _id.size)
    // The argument count is the four SET values plus one per id. For _id = [7, 9], the WHERE
    // clause becomes an IN list of two placeholders and 6 arguments are declared.
    driver.execute(null, """
        |UPDATE Calendars
        |SET
        |    dirty = ?,
        |    mutators = ?,
        |    visible = ?,
        |    sync_events = ?
        |WHERE _id IN $_idIndexes
        """.trimMargin(), 4 + _id.size) {
          bindLong(0, dirty)
          bindString(1, mutators)
          bindLong(2, visible)
          bindLong(3, sync_events)
          // Ids are bound from index 4 onward, after the four SET values. In the [7, 9] example, 7
          // is bound at 4 and 9 at 5.
          _id.forEachIndexed { index, _id_ ->
              bindLong(index + 4, _id_)
          }
        }
    notifyQueries(1440276325) { emit ->
      emit("Calendars")
    }
  }

  /**
   * The same update as updateSyncFolderByIds, but it selects rows by mailboxKey. Rows with a NULL
   * mailboxKey never match an IN list, so they stay unchanged.
   */
  public fun updateSyncFolderByMailboxKeys(
    dirty: Long?,
    mutators: String?,
    visible: Long,
    sync_events: Long,
    mailboxKey: Collection<Long>,
  ) {
    // Placeholder count equals mailboxKey.size, so the statement text, and therefore caching,
    // depends on the collection's size.
    val mailboxKeyIndexes = createArguments(count = mailboxKey.size)
    driver.execute(null, """
        |UPDATE Calendars
        |SET
        |    dirty = ?,
        |    mutators = ?,
        |    visible = ?,
        |    sync_events = ?
        |WHERE mailboxKey IN $mailboxKeyIndexes
        """.trimMargin(), 4 + mailboxKey.size) {
          bindLong(0, dirty)
          bindString(1, mutators)
          bindLong(2, visible)
          bindLong(3, sync_events)
          // Keys start at index 4, after dirty, mutators, visible and sync_events. Keys [4, 8]
          // bind at 4 and 5.
          mailboxKey.forEachIndexed { index, mailboxKey_ ->
              bindLong(index + 4, mailboxKey_)
          }
        }
    notifyQueries(-1663173515) { emit ->
      emit("Calendars")
    }
  }

  /**
   * Writes the same values into every row matching the account pair, including mailboxKey and
   * _sync_id. For an account with several calendars, all of them end up with the same values in
   * those columns. accountName and accountType are the filter and are not changed.
   */
  public fun updateCalendarsByAccount(
    _sync_id: String?,
    mailboxKey: Long?,
    accountKey: Long?,
    capabilities: Long?,
    dirty: Long?,
    mutators: String?,
    name: String?,
    calendarDisplayName: String?,
    calendarColor: Long?,
    calendarColorIndex: String?,
    calendarAccessLevel: Long?,
    visible: Long,
    sync_events: Long,
    calendarLocation: String?,
    calendarTimezone: String?,
    ownerAccount: String?,
    isPrimary: Long?,
    canOrganizerRespond: Long,
    canModifyTimeZone: Long?,
    canPartiallyUpdate: Long?,
    maxReminders: Long?,
    allowedReminders: String?,
    allowedAvailability: String?,
    allowedAttendeeTypes: String?,
    deleted: Long,
    shareFlags: Long,
    sharerName: String?,
    sharerEmailAddress: String?,
    extraFlags: Long,
    accountName: String?,
    accountType: String?,
  ) {
    // Each of the two filters chooses IS or = independently, giving four possible statement texts,
    // so no fixed identifier is used.
    driver.execute(null, """
        |UPDATE Calendars
        |SET
        |    _sync_id = ?,
        |    mailboxKey = ?,
        |    accountKey = ?,
        |    capabilities = ?,
        |    dirty = ?,
        |    mutators = ?,
        |    name = ?,
        |    calendarDisplayName = ?,
        |    calendarColor = ?,
        |    calendarColorIndex = ?,
        |    calendarAccessLevel = ?,
        |    visible = ?,
        |    sync_events = ?,
        |    calendarLocation = ?,
        |    calendarTimezone = ?,
        |    ownerAccount = ?,
        |    isPrimary = ?,
        |    canOrganizerRespond = ?,
        |    canModifyTimeZone = ?,
        |    canPartiallyUpdate = ?,
        |    maxReminders = ?,
        |    allowedReminders = ?,
        |    allowedAvailability = ?,
        |    allowedAttendeeTypes = ?,
        |    deleted = ?,
        |    shareFlags = ?,
        |    sharerName = ?,
        |    sharerEmailAddress = ?,
        |    extraFlags = ?
        |WHERE accountName ${ if (accountName == null) "IS" else "=" } ? AND accountType ${ if (accountType == null) "IS" else "=" } ?
        """.trimMargin(), 31) {
          bindString(0, _sync_id)
          bindLong(1, mailboxKey)
          bindLong(2, accountKey)
          bindLong(3, capabilities)
          bindLong(4, dirty)
          bindString(5, mutators)
          bindString(6, name)
          bindString(7, calendarDisplayName)
          bindLong(8, calendarColor)
          bindString(9, calendarColorIndex)
          bindLong(10, calendarAccessLevel)
          bindLong(11, visible)
          bindLong(12, sync_events)
          bindString(13, calendarLocation)
          bindString(14, calendarTimezone)
          bindString(15, ownerAccount)
          bindLong(16, isPrimary)
          bindLong(17, canOrganizerRespond)
          bindLong(18, canModifyTimeZone)
          bindLong(19, canPartiallyUpdate)
          bindLong(20, maxReminders)
          bindString(21, allowedReminders)
          bindString(22, allowedAvailability)
          bindString(23, allowedAttendeeTypes)
          bindLong(24, deleted)
          bindLong(25, shareFlags)
          bindString(26, sharerName)
          bindString(27, sharerEmailAddress)
          bindLong(28, extraFlags)
          // The account pair is bound at 29 and 30, after the 29 SET values, in the same order as
          // the two filter placeholders.
          bindString(29, accountName)
          bindString(30, accountType)
        }
    notifyQueries(-1918525612) { emit ->
      emit("Calendars")
    }
  }

  /**
   * Updates the sync-related columns together with the color pair of one row by _id. calendarColor
   * and calendarColorIndex may be null and then store NULL.
   */
  public fun updateCalendarSyncById(
    visible: Long,
    sync_events: Long,
    dirty: Long?,
    mutators: String?,
    calendarColor: Long?,
    calendarColorIndex: String?,
    _id: Long,
  ) {
    driver.execute(-776676834, """
    |UPDATE Calendars
    |SET visible = ?, sync_events = ?, dirty = ?, mutators = ?, calendarColor = ?, calendarColorIndex = ?
    |WHERE _id = ?
    """.trimMargin(), 7) {
      bindLong(0, visible)
      bindLong(1, sync_events)
      bindLong(2, dirty)
      bindString(3, mutators)
      bindLong(4, calendarColor)
      bindString(5, calendarColorIndex)
      bindLong(6, _id)
    }
    notifyQueries(-776676834) { emit ->
      emit("Calendars")
    }
  }

  /**
   * Updates the same columns as updateCalendarSyncById on every row sharing the mailboxKey. The
   * key is bound last, at index 6.
   */
  public fun updateCalendarSyncByMailboxKey(
    visible: Long,
    sync_events: Long,
    dirty: Long?,
    mutators: String?,
    calendarColor: Long?,
    calendarColorIndex: String?,
    mailboxKey: Long?,
  ) {
    driver.execute(null, """
        |UPDATE Calendars
        |SET visible = ?, sync_events = ?, dirty = ?, mutators = ?, calendarColor = ?, calendarColorIndex = ?
        |WHERE mailboxKey ${ if (mailboxKey == null) "IS" else "=" } ?
        """.trimMargin(), 7) {
          bindLong(0, visible)
          bindLong(1, sync_events)
          bindLong(2, dirty)
          bindString(3, mutators)
          bindLong(4, calendarColor)
          bindString(5, calendarColorIndex)
          bindLong(6, mailboxKey)
        }
    notifyQueries(849578766) { emit ->
      emit("Calendars")
    }
  }

  /**
   * Deletes one calendar by _id. Deleting an id that does not exist changes nothing but still
   * notifies listeners.
   */
  public fun deleteById(_id: Long) {
    driver.execute(347312103, """DELETE FROM Calendars WHERE _id = ?""", 1) {
      bindLong(0, _id)
    }
    // Deletes also notify listeners on "Events" and "EventsSearch", so queries over those tables
    // re-run after a calendar row goes away. Dropping these emits would leave such queries holding
    // their earlier results.
    notifyQueries(347312103) { emit ->
      emit("Calendars")
      emit("Events")
      emit("EventsSearch")
    }
  }

  /**
   * There are no SET values, so ids are bound from index 0 and the declared argument count equals
   * the collection size.
   */
  public fun deleteByIds(_id: Collection<Long>) {
    val _idIndexes = createArguments(count = _id.size)
    // The identifier is null because the IN list length follows the collection. An empty
    // collection declares zero arguments and binds nothing.
    driver.execute(null, """DELETE FROM Calendars WHERE _id IN $_idIndexes""", _id.size) {
          _id.forEachIndexed { index, _id_ ->
              bindLong(index, _id_)
          }
        }
    notifyQueries(-2118226580) { emit ->
      emit("Calendars")
      emit("Events")
      emit("EventsSearch")
    }
  }

  /**
   * Removes every row. It has no arguments, so no binder block is passed.
   */
  public fun deleteAllCalendar() {
    driver.execute(-30629302, """DELETE FROM Calendars""", 0)
    // Notifies the Calendars and Events listeners even when the table was already empty.
    notifyQueries(-30629302) { emit ->
      emit("Calendars")
      emit("Events")
      emit("EventsSearch")
    }
  }

  /**
   * Deletes all calendars of an account pair. A null name or type matches rows with NULL in that
   * column through IS.
   */
  public fun deleteByAccount(accountName: String?, accountType: String?) {
    // The IS/= choice for each of the two columns makes the text vary, so it is not cached under a
    // number.
    driver.execute(null, """DELETE FROM Calendars WHERE accountName ${ if (accountName == null) "IS" else "=" } ? AND accountType ${ if (accountType == null) "IS" else "=" } ?""", 2) {
          bindString(0, accountName)
          bindString(1, accountType)
        }
    notifyQueries(-820123935) { emit ->
      emit("Calendars")
      emit("Events")
      emit("EventsSearch")
    }
  }

  /**
   * Deletes by accountKey. Passing null removes every row whose accountKey is NULL, not nothing.
   */
  public fun deleteByAccountId(accountKey: Long?) {
    driver.execute(null, """DELETE FROM Calendars WHERE accountKey ${ if (accountKey == null) "IS" else "=" } ?""", 1) {
          bindLong(0, accountKey)
        }
    notifyQueries(2134883292) { emit ->
      emit("Calendars")
      emit("Events")
      emit("EventsSearch")
    }
  }

  /**
   * Sets calendarColor on every row of the account whose calendarColorIndex matches. For example,
   * index "5" in account (a, t) recolors each calendar of that account using index "5". All three
   * filters switch to IS on null.
   */
  public fun updateCalendarColor(
    calendarColor: Long?,
    accountName: String?,
    accountType: String?,
    calendarColorIndex: String?,
  ) {
    // Three nullable filters give up to eight statement texts, so the identifier is null.
    driver.execute(null, """
        |UPDATE Calendars
        |SET calendarColor = ?
        |WHERE accountName ${ if (accountName == null) "IS" else "=" } ? AND accountType ${ if (accountType == null) "IS" else "=" } ? AND calendarColorIndex ${ if (calendarColorIndex == null) "IS" else "=" } ?
        """.trimMargin(), 4) {
          // Bind order is the new color first, then the three filter values in the order they
          // appear in WHERE.
          bindLong(0, calendarColor)
          bindString(1, accountName)
          bindString(2, accountType)
          bindString(3, calendarColorIndex)
        }
    notifyQueries(-1466893326) { emit ->
      emit("Calendars")
    }
  }

  /**
   * Updates dirty, mutators, the color pair and visible on one row by _id. Note that
   * calendarColorIndex comes before calendarColor in both the parameters and the bind order,
   * unlike most methods here.
   */
  public fun updateCalendarsById(
    dirty: Long?,
    mutators: String?,
    calendarColorIndex: String?,
    calendarColor: Long?,
    visible: Long,
    _id: Long,
  ) {
    driver.execute(-1423893612, """
    |UPDATE Calendars
    |SET
    |    dirty = ?,
    |    mutators = ?,
    |    calendarColorIndex = ?,
    |    calendarColor = ?,
    |    visible = ?
    |WHERE _id = ?
    """.trimMargin(), 6) {
      bindLong(0, dirty)
      bindString(1, mutators)
      bindString(2, calendarColorIndex)
      bindLong(3, calendarColor)
      bindLong(4, visible)
      bindLong(5, _id)
    }
    notifyQueries(-1423893612) { emit ->
      emit("Calendars")
    }
  }

  /**
   * visible is the new value and visible_ selects the rows to change. With visible = 0 and
   * visible_ = 1, every currently visible calendar becomes hidden, and all of them receive the
   * same dirty, mutators and color values.
   */
  public fun updateCalendarsByVisibility(
    dirty: Long?,
    mutators: String?,
    calendarColorIndex: String?,
    calendarColor: Long?,
    visible: Long,
    visible_: Long,
  ) {
    driver.execute(1078061195, """
    |UPDATE Calendars
    |SET
    |    dirty = ?,
    |    mutators = ?,
    |    calendarColorIndex = ?,
    |    calendarColor = ?,
    |    visible = ?
    |WHERE visible = ?
    """.trimMargin(), 6) {
      bindLong(0, dirty)
      bindString(1, mutators)
      bindString(2, calendarColorIndex)
      bindLong(3, calendarColor)
      bindLong(4, visible)
      // The filter value is bound last, at index 5. Swapping it with index 4 would select rows by
      // the new value instead.
      bindLong(5, visible_)
    }
    notifyQueries(1078061195) { emit ->
      emit("Calendars")
    }
  }

  /**
   * Deletes every calendar sharing the mailboxKey, or every calendar without one when the argument
   * is null. It notifies the same three tables as the other deletes.
   */
  public fun deleteByMailboxId(mailboxKey: Long?) {
    driver.execute(null, """DELETE FROM Calendars WHERE mailboxKey ${ if (mailboxKey == null) "IS" else "=" } ?""", 1) {
          bindLong(0, mailboxKey)
        }
    notifyQueries(-638700381) { emit ->
      emit("Calendars")
      emit("Events")
      emit("EventsSearch")
    }
  }

  /**
   * Updates five descriptive columns on every row with the given mailboxKey. The SQL is a one-line
   * string, so no trimMargin is applied.
   */
  public fun updateCalendarInfo(
    _sync_id: String?,
    calendarDisplayName: String?,
    isPrimary: Long?,
    calendarAccessLevel: Long?,
    calendarColor: Long?,
    mailboxKey: Long?,
  ) {
    // The identifier is null because the WHERE operator depends on whether mailboxKey is null. The
    // key is bound last, at index 5.
    driver.execute(null, "UPDATE Calendars SET _sync_id = ?, calendarDisplayName = ?, isPrimary = ?, calendarAccessLevel = ?, calendarColor = ? WHERE mailboxKey ${ if (mailboxKey == null) "IS" else "=" } ?", 6) {
          bindString(0, _sync_id)
          bindString(1, calendarDisplayName)
          bindLong(2, isPrimary)
          bindLong(3, calendarAccessLevel)
          bindLong(4, calendarColor)
          bindLong(5, mailboxKey)
        }
    notifyQueries(-878425537) { emit ->
      emit("Calendars")
    }
  }

  /**
   * Sets the access level on rows matching both _sync_id and accountKey. Each filter switches to
   * IS on null, so (null, null) updates rows where both columns are NULL.
   */
  public fun updateAccessLevelByServerId(
    calendarAccessLevel: Long?,
    _sync_id: String?,
    accountKey: Long?,
  ) {
    // The IS branch carries a trailing space and the = branch does not. The text differs only in
    // whitespace, and SQL treats the two the same.
    driver.execute(null, "UPDATE Calendars SET calendarAccessLevel = ? WHERE _sync_id ${ if (_sync_id == null) "IS" else "=" } ? AND accountKey ${ if (accountKey == null) "IS " else "=" }?", 3) {
          bindLong(0, calendarAccessLevel)
          bindString(1, _sync_id)
          bindLong(2, accountKey)
        }
    notifyQueries(1928557058) { emit ->
      emit("Calendars")
    }
  }

  /**
   * Deletes every row whose accountKey is in the collection. The collection holds non-null Long,
   * so the nullable keys from getUnlinkedAccountKey must have their nulls removed before being
   * passed here, and rows with a NULL accountKey are never deleted by this method.
   */
  public fun deleteUnlinkedCalendars(accountKey: Collection<Long>) {
    val accountKeyIndexes = createArguments(count = accountKey.size)
    // The argument count equals the collection size and binding starts at index 0. With an empty
    // collection nothing is bound.
    driver.execute(null, "DELETE FROM Calendars WHERE accountKey IN $accountKeyIndexes", accountKey.size) {
          accountKey.forEachIndexed { index, accountKey_ ->
              bindLong(index, accountKey_)
          }
        }
    notifyQueries(587420974) { emit ->
      emit("Calendars")
      emit("Events")
      emit("EventsSearch")
    }
  }

  /**
   * Keeps the bound _id so execute can rebind it on every run, including re-runs after a
   * notification. Its listener hooks use the same table name that the writes emit.
   */
  private inner class GetAccountAndMailboxKeyByIdQuery<out T : Any>(
    public val _id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registering under "Calendars" is what connects this query to every notifyQueries call above
     * that emits "Calendars".
     */
    override fun addListener(listener: Listener) {
      driver.addListener("Calendars", listener = listener)
    }

    /**
     * Removal must name the same table as addListener, otherwise the listener would stay
     * registered with the driver.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("Calendars", listener = listener)
    }

    /**
     * The text is fixed, so the statement is passed a numeric identifier. The single argument is
     * the stored _id.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-574353037, """
    |SELECT accountKey, mailboxKey
    |FROM Calendars
    |WHERE _id = ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, _id)
    }

    /**
     * The label combines the file name and query name given to the driver.
     */
    override fun toString(): String = "Calendars.sq:getAccountAndMailboxKeyById"
  }

  /**
   * Backs both getCalendarById overloads. Rows are turned into values by the mapper given to the
   * constructor, while execute receives the library's cursor-reading function.
   */
  private inner class GetCalendarByIdQuery<out T : Any>(
    public val _id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Re-runs for this query come only from writes that emit "Calendars".
     */
    override fun addListener(listener: Listener) {
      driver.addListener("Calendars", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Calendars", listener = listener)
    }

    /**
     * The statement is fixed and one line long, so no trimMargin is needed, and it is passed a
     * numeric identifier.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-206121700, """SELECT Calendars._id, Calendars.accountName, Calendars.accountType, Calendars._sync_id, Calendars.mailboxKey, Calendars.accountKey, Calendars.capabilities, Calendars.dirty, Calendars.mutators, Calendars.name, Calendars.calendarDisplayName, Calendars.calendarColor, Calendars.calendarColorIndex, Calendars.calendarAccessLevel, Calendars.visible, Calendars.sync_events, Calendars.calendarLocation, Calendars.calendarTimezone, Calendars.ownerAccount, Calendars.isPrimary, Calendars.canOrganizerRespond, Calendars.canModifyTimeZone, Calendars.canPartiallyUpdate, Calendars.maxReminders, Calendars.allowedReminders, Calendars.allowedAvailability, Calendars.allowedAttendeeTypes, Calendars.deleted, Calendars.shareFlags, Calendars.sharerName, Calendars.sharerEmailAddress, Calendars.extraFlags FROM Calendars WHERE _id = ?""",
            mapper, 1) {
      bindLong(0, _id)
    }

    override fun toString(): String = "Calendars.sq:getCalendarById"
  }

  /**
   * Stores a nullable key, so each execution decides again between IS and = from the stored value.
   */
  private inner class GetCalendarByMailboxIdQuery<out T : Any>(
    public val mailboxKey: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on "Calendars", so any update by mailbox key elsewhere in this class re-runs it.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("Calendars", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Calendars", listener = listener)
    }

    /**
     * The identifier is null because the operator depends on whether mailboxKey is null. A null
     * key is bound as NULL and matched with IS.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """SELECT Calendars._id, Calendars.accountName, Calendars.accountType, Calendars._sync_id, Calendars.mailboxKey, Calendars.accountKey, Calendars.capabilities, Calendars.dirty, Calendars.mutators, Calendars.name, Calendars.calendarDisplayName, Calendars.calendarColor, Calendars.calendarColorIndex, Calendars.calendarAccessLevel, Calendars.visible, Calendars.sync_events, Calendars.calendarLocation, Calendars.calendarTimezone, Calendars.ownerAccount, Calendars.isPrimary, Calendars.canOrganizerRespond, Calendars.canModifyTimeZone, Calendars.canPartiallyUpdate, Calendars.maxReminders, Calendars.allowedReminders, Calendars.allowedAvailability, Calendars.allowedAttendeeTypes, Calendars.deleted, Calendars.shareFlags, Calendars.sharerName, Calendars.sharerEmailAddress, Calendars.extraFlags FROM Calendars WHERE mailboxKey ${ if (mailboxKey == null) "IS" else "=" } ?""",
            mapper, 1) {
      bindLong(0, mailboxKey)
    }

    override fun toString(): String = "Calendars.sq:getCalendarByMailboxId"
  }

  /**
   * Keeps a reference to the caller's collection, not a snapshot of it, so its contents and size
   * are read again on each execution.
   */
  private inner class GetCalendarByMailboxIdsQuery<out T : Any>(
    public val mailboxKey: Collection<Long>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registered on "Calendars" like the other listenable reads.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("Calendars", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Calendars", listener = listener)
    }

    /**
     * The placeholder list is rebuilt inside execute, so the SQL text always matches the
     * collection's current size when the query runs.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      val mailboxKeyIndexes = createArguments(count = mailboxKey.size)
      // The identifier is null because the statement text varies with the number of keys. The
      // argument count equals mailboxKey.size.
      return driver.executeQuery(null, """SELECT Calendars._id, Calendars.accountName, Calendars.accountType, Calendars._sync_id, Calendars.mailboxKey, Calendars.accountKey, Calendars.capabilities, Calendars.dirty, Calendars.mutators, Calendars.name, Calendars.calendarDisplayName, Calendars.calendarColor, Calendars.calendarColorIndex, Calendars.calendarAccessLevel, Calendars.visible, Calendars.sync_events, Calendars.calendarLocation, Calendars.calendarTimezone, Calendars.ownerAccount, Calendars.isPrimary, Calendars.canOrganizerRespond, Calendars.canModifyTimeZone, Calendars.canPartiallyUpdate, Calendars.maxReminders, Calendars.allowedReminders, Calendars.allowedAvailability, Calendars.allowedAttendeeTypes, Calendars.deleted, Calendars.shareFlags, Calendars.sharerName, Calendars.sharerEmailAddress, Calendars.extraFlags FROM Calendars WHERE mailboxKey IN $mailboxKeyIndexes""",
          mapper, mailboxKey.size) {
        // Keys are bound from index 0, one per placeholder, in the collection's iteration order.
        mailboxKey.forEachIndexed { index, mailboxKey_ ->
          bindLong(index, mailboxKey_)
        }
      }
    }

    override fun toString(): String = "Calendars.sq:getCalendarByMailboxIds"
  }

  /**
   * Stores the account pair and _id so that repeated executions rebind the same three values.
   */
  private inner class GetCalendarsByAccountAndIdQuery<out T : Any>(
    public val accountName: String?,
    public val accountType: String?,
    public val _id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on "Calendars" so account updates or deletes above trigger a re-run.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("Calendars", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Calendars", listener = listener)
    }

    /**
     * The identifier is null because each of the two account filters may use IS. _id is always
     * compared with =, because it is non-null.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT Calendars._id, Calendars.accountName, Calendars.accountType, Calendars._sync_id, Calendars.mailboxKey, Calendars.accountKey, Calendars.capabilities, Calendars.dirty, Calendars.mutators, Calendars.name, Calendars.calendarDisplayName, Calendars.calendarColor, Calendars.calendarColorIndex, Calendars.calendarAccessLevel, Calendars.visible, Calendars.sync_events, Calendars.calendarLocation, Calendars.calendarTimezone, Calendars.ownerAccount, Calendars.isPrimary, Calendars.canOrganizerRespond, Calendars.canModifyTimeZone, Calendars.canPartiallyUpdate, Calendars.maxReminders, Calendars.allowedReminders, Calendars.allowedAvailability, Calendars.allowedAttendeeTypes, Calendars.deleted, Calendars.shareFlags, Calendars.sharerName, Calendars.sharerEmailAddress, Calendars.extraFlags FROM Calendars
    |WHERE accountName ${ if (accountName == null) "IS" else "=" } ? AND accountType ${ if (accountType == null) "IS" else "=" } ? AND _id = ?
    """.trimMargin(), mapper, 3) {
      bindString(0, accountName)
      bindString(1, accountType)
      bindLong(2, _id)
    }

    override fun toString(): String = "Calendars.sq:getCalendarsByAccountAndId"
  }

  /**
   * Stores the nullable account pair that getIdsByAccount filters on.
   */
  private inner class GetIdsByAccountQuery<out T : Any>(
    public val accountName: String?,
    public val accountType: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registered on "Calendars".
     */
    override fun addListener(listener: Listener) {
      driver.addListener("Calendars", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Calendars", listener = listener)
    }

    /**
     * There are two nullable filters, so up to four statement texts exist and the identifier is
     * null. Only _id is selected.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT _id FROM Calendars
    |WHERE accountName ${ if (accountName == null) "IS" else "=" } ? AND accountType ${ if (accountType == null) "IS" else "=" } ?
    """.trimMargin(), mapper, 2) {
      bindString(0, accountName)
      bindString(1, accountType)
    }

    override fun toString(): String = "Calendars.sq:getIdsByAccount"
  }

  /**
   * Backs getMailBoxKeyById and stores the _id to bind on each run.
   */
  private inner class GetMailBoxKeyByIdQuery<out T : Any>(
    public val _id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registered on "Calendars".
     */
    override fun addListener(listener: Listener) {
      driver.addListener("Calendars", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Calendars", listener = listener)
    }

    /**
     * The text is fixed and one line long, so it has a numeric identifier and no trimMargin.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1822691959, """SELECT mailboxKey FROM Calendars WHERE _id = ?""",
            mapper, 1) {
      bindLong(0, _id)
    }

    override fun toString(): String = "Calendars.sq:getMailBoxKeyById"
  }

  /**
   * Backs getMailboxKeyByCalendarId. Its SQL matches GetMailBoxKeyByIdQuery apart from line breaks
   * and identifier.
   */
  private inner class GetMailboxKeyByCalendarIdQuery<out T : Any>(
    public val _id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registered on "Calendars".
     */
    override fun addListener(listener: Listener) {
      driver.addListener("Calendars", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Calendars", listener = listener)
    }

    /**
     * The statement is fixed, so it is passed a numeric identifier. The only argument is the
     * stored _id.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1252852551, """
    |SELECT mailboxKey
    |FROM Calendars
    |WHERE _id = ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, _id)
    }

    override fun toString(): String = "Calendars.sq:getMailboxKeyByCalendarId"
  }

  /**
   * Stores the account pair and _sync_id, all nullable, for the native-id lookup.
   */
  private inner class GetNativeCalendarIdQuery<out T : Any>(
    public val accountName: String?,
    public val accountType: String?,
    public val _sync_id: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registered on "Calendars".
     */
    override fun addListener(listener: Listener) {
      driver.addListener("Calendars", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Calendars", listener = listener)
    }

    /**
     * Three independent IS/= choices give up to eight statement texts, so the identifier is null.
     * The binds follow the filter order: name, type, then _sync_id.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT _id, sync_events
    |FROM Calendars
    |WHERE accountName ${ if (accountName == null) "IS" else "=" } ? AND accountType ${ if (accountType == null) "IS" else "=" } ? AND _sync_id ${ if (_sync_id == null) "IS" else "=" } ?
    """.trimMargin(), mapper, 3) {
      bindString(0, accountName)
      bindString(1, accountType)
      bindString(2, _sync_id)
    }

    override fun toString(): String = "Calendars.sq:getNativeCalendarId"
  }

  /**
   * Backs getOwnerAccountByCalendarId and stores the _id to bind on each run.
   */
  private inner class GetOwnerAccountByCalendarIdQuery<out T : Any>(
    public val _id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registered on "Calendars".
     */
    override fun addListener(listener: Listener) {
      driver.addListener("Calendars", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Calendars", listener = listener)
    }

    /**
     * The statement is fixed, so it is passed a numeric identifier. It returns only ownerAccount,
     * which may be NULL.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1928997046, """
    |SELECT ownerAccount
    |FROM Calendars
    |WHERE _id = ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, _id)
    }

    /**
     * The label names the file and the query, in the same form as the other toString overrides
     * here.
     */
    override fun toString(): String = "Calendars.sq:getOwnerAccountByCalendarId"
  }
}
