package app.rendavan.desktop.schema

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.rendavan.desktop.schema.events.SelectCanPartiallyUpdate

public class EventsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(-961_823_100, driver, "Events.sq", "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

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
    driver.execute(1_429_336_399, """
        |INSERT INTO Events (title, description, eventLocation, eventColor, eventColorIndex, eventStatus, selfAttendeeStatus, dtStart, dtEnd, duration, eventTimezone, eventEndTimezone, allDay, accessLevel, availability, hasAlarm, hasExtendedProperties, rrule, rdate, exrule, exdate, originalSyncId, originalId, originalInstanceTime, originalAllDay, lastDate, hasAttendeeData, calendarId, reconcileDirty, reconcileId, guestsCanInviteOthers, guestsCanModify, guestsCanSeeGuests, organizer, is_organizer, customAppPackage, customAppUri, uid2445, hasAttachment, disAllowNewTimeProposal, responseRequested, appointmentReplyTime, categories, onlineMeetingConfLink, onlineMeetingFlags, onlineMeetingExtraData, onlineMeetingExternalLink, syncFlags, bodyType, localChangeFlags, snippet, customUid, etag, eventSavedTimeZone, flags, extraUserAction, extendJsonData, sync_data1, sync_data2, sync_data3, sync_data4, sync_data5, sync_data6, sync_data7, sync_data8, sync_data9, sync_data10, deleted, _sync_id, mutators, lastSynced, dirty)
        |SELECT title, description, eventLocation, eventColor, eventColorIndex, eventStatus, selfAttendeeStatus, dtStart, dtEnd, duration, eventTimezone, eventEndTimezone, allDay, accessLevel, availability, hasAlarm, hasExtendedProperties, rrule, rdate, exrule, exdate, originalSyncId, originalId, originalInstanceTime, originalAllDay, lastDate, hasAttendeeData, calendarId, reconcileDirty, reconcileId, guestsCanInviteOthers, guestsCanModify, guestsCanSeeGuests, organizer, is_organizer, customAppPackage, customAppUri, uid2445, hasAttachment, disAllowNewTimeProposal, responseRequested, appointmentReplyTime, categories, onlineMeetingConfLink, onlineMeetingFlags, onlineMeetingExtraData, onlineMeetingExternalLink, syncFlags, bodyType, localChangeFlags, snippet, customUid, etag, eventSavedTimeZone, flags, extraUserAction, extendJsonData, sync_data1, sync_data2, sync_data3, sync_data4, sync_data5, sync_data6, sync_data7, sync_data8, sync_data9, sync_data10, deleted, _sync_id, mutators, 1, 0 FROM Events WHERE _id = ? AND coalesce(dirty, 0) = 0
        """.trimMargin(), 1) {
      bindLong(0, _id)
    }
    notifyQueries(1_429_336_399) { emit ->
      emit("Events")
    }
  }

  public fun deleteEventById(_id: Long) {
    driver.execute(-932_485_670, """DELETE FROM Events WHERE _id = ?""", 1) {
      bindLong(0, _id)
    }
    notifyQueries(-932_485_670) { emit ->
      emit("Events")
    }
  }

  public fun updateExtendJsonData(extendJsonData: String?, _id: Long) {
    driver.execute(552_332_540, """UPDATE Events SET extendJsonData = ? WHERE _id = ?""", 2) {
      bindString(0, extendJsonData)
      bindLong(1, _id)
    }
    notifyQueries(552_332_540) { emit ->
      emit("Events")
    }
  }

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
    override fun addListener(listener: Listener) {
      driver.addListener("Events", "Calendars", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Events", "Calendars", listener = listener)
    }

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

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-744_149_710, """SELECT _id FROM Events WHERE sync_data2 = ?""", mapper, 1) {
      bindString(0, clientId)
    }

    override fun toString(): String = "Events.sq:findEventIdByClientId"
  }
}
