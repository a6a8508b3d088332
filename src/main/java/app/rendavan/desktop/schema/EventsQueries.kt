/*
 * Serves the calendar sync's reads and writes on Events. Most reads are SQL text passed to
 * RowQueries' rows, either through view or directly, with the arguments bound in order. Many of
 * them keep coalesce(lastSynced, 0) = 0, so the copies made by insertDuplicateEvent never count as
 * events. The generated statements at the end make and find those copies, delete rows and set
 * extendJsonData, and each emits Events through notifyQueries. selectLastInsertedRowId and
 * selectChanges report on the last write made on the same connection, so they belong right after
 * that write.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.rendavan.desktop.schema.events.SelectCanPartiallyUpdate

/**
 * The queries of Events. The rows a calendar reads are the ViewEvents view's (the event with its
 * calendar's columns) as column maps; the generic writes by columns are RowQueries'.
 */
public class EventsQueries(
  driver: SqlDriver,
) : RowQueries(driver, "Events") {
  /**
   * Every view read sorts by _id. The where text is pasted into the SQL, so values must go in as ?
   * and are filled from args in order. For example, view("viewById", "_id = ?", 7) runs SELECT *
   * FROM ViewEvents WHERE _id = ? ORDER BY _id with 7 bound.
   */
  private fun view(label: String, where: String, vararg args: Any?) =
      rows(label, "SELECT * FROM ViewEvents WHERE $where ORDER BY _id", *args)

  public fun viewById(_id: Long) = view("viewById", "_id = ?", _id)

  /**
   * The condition 1 = 1 fills view's fixed WHERE slot with a test that always holds, so every
   * ViewEvents row is returned.
   */
  public fun viewAll() = view("viewAll", "1 = 1")

  public fun viewByAccount(accountName: String, accountType: String) =
      view("viewByAccount", "accountName = ? AND accountType = ?", accountName, accountType)

  public fun viewByAccountAndCalendar(accountName: String, accountType: String, calendarId: Long) =
      view("viewByAccountAndCalendar", "accountName = ? AND accountType = ? AND calendarId = ?", accountName, accountType, calendarId)

  /** The account's events that have changes for the server. */
  public fun viewDirtyByAccount(accountName: String, accountType: String) =
      view("viewDirtyByAccount", "accountName = ? AND accountType = ? AND dirty = 1", accountName, accountType)

  /** The account's events in calendars that are synced. */
  public fun viewSyncedByAccount(accountName: String, accountType: String) =
      view("viewSyncedByAccount", "accountName = ? AND accountType = ? AND sync_events = 1", accountName, accountType)

  /** The events of a folder's calendar, without the copies kept of their synced state. */
  public fun viewByMailbox(mailboxKey: Long) = view("viewByMailbox", "mailboxKey = ? AND coalesce(lastSynced, 0) = 0", mailboxKey)

  /**
   * The SQL compares _sync_id with =, and in SQL = with NULL is never true. A null argument
   * therefore finds no rows, not the events that lack a server id.
   */
  public fun viewByMailboxAndServerId(mailboxKey: Long, _sync_id: String?) =
      view("viewByMailboxAndServerId", "mailboxKey = ? AND _sync_id = ? AND coalesce(lastSynced, 0) = 0", mailboxKey, _sync_id)

  /**
   * originalId IS NULL leaves out rows linked to a series as changed occurrences, so only the
   * series or single event itself can match the uid.
   */
  public fun viewByAccountAndCustomUid(accountKey: Long, customUid: String) =
      view("viewByAccountAndCustomUid", "accountKey = ? AND customUid = ? AND originalId IS NULL", accountKey, customUid)

  /** The calendar's event of this server id; a deleted one only with [includeDeleted]. */
  public fun selectByServerId(calendarId: Long, _sync_id: String, includeDeleted: Boolean) =
      rows("selectByServerId", "SELECT * FROM Events WHERE calendarId = ? AND _sync_id = ? AND (? OR deleted = 0) AND coalesce(lastSynced, 0) = 0",
          calendarId, _sync_id, includeDeleted)

  /** The changed occurrences of the calendar's series with this server id. */
  public fun selectByOriginalSyncId(calendarId: Long, originalSyncId: String) =
      rows("selectByOriginalSyncId", "SELECT * FROM Events WHERE calendarId = ? AND originalSyncId = ? AND coalesce(lastSynced, 0) = 0 ORDER BY _id",
          calendarId, originalSyncId)

  /** The calendar's events made here and not yet on the server (a changed occurrence goes with its series). */
  public fun selectDirtyNew(calendarId: Long) = rows("selectDirtyNew", "SELECT * FROM Events WHERE calendarId = ? AND dirty = 1 AND " +
      "deleted = 0 AND _sync_id IS NULL AND originalId IS NULL AND originalSyncId IS NULL AND coalesce(lastSynced, 0) = 0 ORDER BY _id", calendarId)

  /** The calendar's series and single events on the server that changed here or whose occurrences did (sync_data8 marks them). */
  public fun selectDirtyOrMarkedChanged(calendarId: Long) = rows("selectDirtyOrMarkedChanged", "SELECT * FROM Events WHERE calendarId = ? AND " +
      "deleted = 0 AND _sync_id IS NOT NULL AND originalSyncId IS NULL AND (dirty = 1 OR sync_data8 = '1') AND coalesce(lastSynced, 0) = 0 ORDER BY _id", calendarId)

  /**
   * Returns the calendar's series and single events that are marked deleted and have a _sync_id,
   * in _id order. A deleted event that never got a server id is not returned, and neither is a
   * changed occurrence (a row with originalSyncId set).
   */
  public fun selectDeleted(calendarId: Long) = rows("selectDeleted", "SELECT * FROM Events WHERE calendarId = ? AND deleted = 1 AND " +
      "_sync_id IS NOT NULL AND originalSyncId IS NULL AND coalesce(lastSynced, 0) = 0 ORDER BY _id", calendarId)

  /** The calendar's changed occurrences of series (dirty, or also marked with [marked]). */
  public fun selectDirtyExceptions(calendarId: Long, marked: Boolean) = rows("selectDirtyExceptions", "SELECT * FROM Events WHERE calendarId = ? " +
      "AND originalSyncId IS NOT NULL AND (dirty = 1 OR (? AND sync_data8 = '1')) AND coalesce(lastSynced, 0) = 0 ORDER BY _id", calendarId, marked)

  /** The events, series and changed occurrences whose instances may fall in [begin, end] (ms). */
  public fun selectToExpand(begin: Long, end: Long) = rows("selectToExpand", "SELECT * FROM Events WHERE deleted = 0 AND " +
      "coalesce(lastSynced, 0) = 0 AND dtStart <= ? AND (rrule IS NOT NULL OR rdate IS NOT NULL OR coalesce(lastDate, dtEnd, dtStart) >= ?)", end, begin)

  /** The first start and the last end of the events. */
  public fun selectDateRange() = rows("selectDateRange", "SELECT min(dtStart) AS first, max(coalesce(lastDate, dtEnd, dtStart)) AS last FROM Events")

  /**
   * Reads the single count row and takes its column n, which the cast expects to be a Long.
   * count(*) always yields one row, so executeAsOne has a value to return; for example, three
   * events of calendar 5 with syncFlags 2 give 3.
   */
  public fun countSyncFlags(calendarId: Long, syncFlags: Long): Long =
      rows("countSyncFlags", "SELECT count(*) AS n FROM Events WHERE calendarId = ? AND syncFlags = ?", calendarId, syncFlags).executeAsOne()["n"] as Long

  /** Sets sync_data8 (the mark that sends a series again) on the calendar's events of this server id or series. */
  public fun updateSyncMark(syncMark: String, originalSyncId: String, calendarId: Long): Long =
      write("UPDATE Events SET sync_data8 = ? WHERE calendarId = ? AND (_sync_id = ? OR originalSyncId = ?)", syncMark, calendarId, originalSyncId, originalSyncId)

  /** Clears the changes of the account's events that went up, and the marks of their occurrences. */
  public fun clearDirtyAndMark(_id: Collection<Long>): Long = if (_id.isEmpty()) 0 else write("UPDATE Events SET dirty = 0, sync_data8 = NULL " +
      "WHERE _id IN (${_id.joinToString { "?" }}) OR originalId IN (${_id.joinToString { "?" }})", *(_id + _id).toTypedArray())

  /**
   * last_insert_rowid() reports the last insert on this connection; after insertDuplicateEvent it
   * gives the copy's _id. If the INSERT … SELECT copied nothing, the value left from an earlier
   * insert is returned instead, so a 0 from selectChanges is what shows that no copy was made.
   */
  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(-961_823_100, driver, "Events.sq", "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * changes() counts the rows touched by the last INSERT, UPDATE or DELETE on this connection.
   * After insertDuplicateEvent it is 0 when the event was dirty or absent and nothing was copied.
   */
  public fun selectChanges(): ExecutableQuery<Long> = Query(-867_808, driver, "Events.sq", "selectChanges", "SELECT changes()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * The synced copy that insertDuplicateEvent made of this event: same _sync_id, lastSynced = 1.
   */
  public fun selectDuplicateEvent(_id: Long): Query<Long> = SelectDuplicateEventQuery(_id) { cursor ->
    cursor.getLong(0)!!
  }

  public fun <T : Any> selectCanPartiallyUpdate(_id: Long, mapper: (
    canPartiallyUpdate: Long?,
  ) -> T): Query<T> = SelectCanPartiallyUpdateQuery(_id) { cursor ->
    mapper(
      cursor.getLong(0)
    )
  }

  public fun selectCanPartiallyUpdate(_id: Long): Query<SelectCanPartiallyUpdate> = selectCanPartiallyUpdate(_id) { canPartiallyUpdate ->
    SelectCanPartiallyUpdate(
      canPartiallyUpdate
    )
  }

  /**
   * The client id of an event created here is kept in sync_data2 until the server assigns a _sync_id.
   */
  public fun findEventIdByClientId(clientId: String): Query<Long> = FindEventIdByClientIdQuery(clientId) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Keeps a copy of a clean event, marked lastSynced = 1, as the last state the server has, so a
   * later change can be sent as a partial update. A dirty event is not copied.
   */
  public fun insertDuplicateEvent(_id: Long) {
    // INSERT … SELECT copies the row's columns by name inside the database and forces lastSynced
    // to 1 and dirty to 0 in the copy. _id is not in the list, so the copy gets a new one.
    // coalesce(dirty, 0) = 0 treats a NULL dirty as clean. When the WHERE fails, nothing is
    // inserted and no error is raised.
    driver.execute(1_429_336_399, """
        |INSERT INTO Events (title, description, eventLocation, eventColor, eventColorIndex, eventStatus, selfAttendeeStatus, dtStart, dtEnd, duration, eventTimezone, eventEndTimezone, allDay, accessLevel, availability, hasAlarm, hasExtendedProperties, rrule, rdate, exrule, exdate, originalSyncId, originalId, originalInstanceTime, originalAllDay, lastDate, hasAttendeeData, calendarId, reconcileDirty, reconcileId, guestsCanInviteOthers, guestsCanModify, guestsCanSeeGuests, organizer, is_organizer, customAppPackage, customAppUri, uid2445, hasAttachment, disAllowNewTimeProposal, responseRequested, appointmentReplyTime, categories, onlineMeetingConfLink, onlineMeetingFlags, onlineMeetingExtraData, onlineMeetingExternalLink, syncFlags, bodyType, localChangeFlags, snippet, customUid, etag, eventSavedTimeZone, flags, extraUserAction, extendJsonData, sync_data1, sync_data2, sync_data3, sync_data4, sync_data5, sync_data6, sync_data7, sync_data8, sync_data9, sync_data10, deleted, _sync_id, mutators, lastSynced, dirty)
        |SELECT title, description, eventLocation, eventColor, eventColorIndex, eventStatus, selfAttendeeStatus, dtStart, dtEnd, duration, eventTimezone, eventEndTimezone, allDay, accessLevel, availability, hasAlarm, hasExtendedProperties, rrule, rdate, exrule, exdate, originalSyncId, originalId, originalInstanceTime, originalAllDay, lastDate, hasAttendeeData, calendarId, reconcileDirty, reconcileId, guestsCanInviteOthers, guestsCanModify, guestsCanSeeGuests, organizer, is_organizer, customAppPackage, customAppUri, uid2445, hasAttachment, disAllowNewTimeProposal, responseRequested, appointmentReplyTime, categories, onlineMeetingConfLink, onlineMeetingFlags, onlineMeetingExtraData, onlineMeetingExternalLink, syncFlags, bodyType, localChangeFlags, snippet, customUid, etag, eventSavedTimeZone, flags, extraUserAction, extendJsonData, sync_data1, sync_data2, sync_data3, sync_data4, sync_data5, sync_data6, sync_data7, sync_data8, sync_data9, sync_data10, deleted, _sync_id, mutators, 1, 0 FROM Events WHERE _id = ? AND coalesce(dirty, 0) = 0
        """.trimMargin(), 1) {
      bindLong(0, _id)
    }
    // Emits Events even when the SELECT copied nothing, so listeners may re-run without a change.
    notifyQueries(1_429_336_399) { emit ->
      emit("Events")
    }
  }

  public fun deleteEventById(_id: Long) {
    // Deletes only this row. The synced copy made by insertDuplicateEvent has its own _id, so it
    // stays unless it is deleted by that id.
    driver.execute(-932_485_670, """DELETE FROM Events WHERE _id = ?""", 1) {
      bindLong(0, _id)
    }
    notifyQueries(-932_485_670) { emit ->
      emit("Events")
    }
  }

  public fun updateExtendJsonData(extendJsonData: String?, _id: Long) {
    // Replaces extendJsonData as a whole; a null argument stores NULL.
    driver.execute(552_332_540, """UPDATE Events SET extendJsonData = ? WHERE _id = ?""", 2) {
      bindString(0, extendJsonData)
      bindLong(1, _id)
    }
    notifyQueries(552_332_540) { emit ->
      emit("Events")
    }
  }

  /**
   * Holds the event id and listens on Events, so a later copy or delete re-runs the query.
   */
  private inner class SelectDuplicateEventQuery<out T : Any>(
    public val _id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("Events", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Events", listener = listener)
    }

    /**
     * The inner SELECT reads the event's _sync_id, and the outer SELECT returns every row that has
     * the same _sync_id and lastSynced = 1. If the event has no _sync_id, the comparison with NULL
     * matches nothing and the result is empty. Several copies of one server id would all be
     * returned.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_895_976_366, """SELECT _id FROM Events WHERE lastSynced = 1 AND _sync_id = (SELECT _sync_id FROM Events WHERE _id = ?)""", mapper, 1) {
      bindLong(0, _id)
    }

    override fun toString(): String = "Events.sq:selectDuplicateEvent"
  }

  private inner class SelectCanPartiallyUpdateQuery<out T : Any>(
    public val _id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on Calendars as well, because ViewEvents carries each event's calendar columns; a
     * write that emits Calendars also re-runs this query.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("Events", "Calendars", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Events", "Calendars", listener = listener)
    }

    /**
     * canPartiallyUpdate comes from ViewEvents and may be NULL. getLong passes a NULL through as
     * null, and selectCanPartiallyUpdate wraps that null.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_254_244_406, """SELECT canPartiallyUpdate FROM ViewEvents WHERE _id = ?""", mapper, 1) {
      bindLong(0, _id)
    }

    override fun toString(): String = "Events.sq:selectCanPartiallyUpdate"
  }

  private inner class FindEventIdByClientIdQuery<out T : Any>(
    public val clientId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("Events", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Events", listener = listener)
    }

    /**
     * Matches sync_data2 across all calendars, so the same client id stored in two calendars
     * returns two ids.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-744_149_710, """SELECT _id FROM Events WHERE sync_data2 = ?""", mapper, 1) {
      bindString(0, clientId)
    }

    override fun toString(): String = "Events.sq:findEventIdByClientId"
  }
}
