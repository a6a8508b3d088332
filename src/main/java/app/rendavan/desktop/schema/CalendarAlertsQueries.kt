/*
 * Builds every alert query by handing rows, inherited from RowQueries, a label, one SELECT that
 * joins each alert to its ViewEvents row, and the bound arguments. The variants differ only in
 * their WHERE text and arguments.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.db.SqlDriver

/**
 * The queries of CalendarAlerts: the alerts of events' instances, read with their event's and
 * calendar's columns (ViewEvents).
 */
public class CalendarAlertsQueries(
  driver: SqlDriver,
) : RowQueries(driver, "CalendarAlerts") {
  /**
   * The inner join drops alerts whose eventId has no ViewEvents row. Ordering by alarmTime and
   * then _id keeps alerts with equal times in a fixed order, and ViewEvents columns come before
   * the alert's columns.
   */
  private fun withEvent(label: String, where: String, vararg args: Any?) = rows(label, "SELECT ViewEvents.*, CalendarAlerts.* FROM CalendarAlerts " +
      "INNER JOIN ViewEvents ON CalendarAlerts.eventId = ViewEvents._id WHERE $where ORDER BY CalendarAlerts.alarmTime, CalendarAlerts._id", *args)

  /**
   * "1 = 1" is always true, so every joined alert is returned.
   */
  public fun selectWithEvent() = withEvent("selectWithEvent", "1 = 1")

  public fun selectWithEventByState(state: Long) = withEvent("selectWithEventByState", "CalendarAlerts.state = ?", state)

  /**
   * Both ids must match, so a mismatched eventId and _id pair returns nothing.
   */
  public fun selectWithEventByEventIdAndId(eventId: Long, _id: Long) =
      withEvent("selectWithEventByEventIdAndId", "CalendarAlerts.eventId = ? AND CalendarAlerts._id = ?", eventId, _id)

  /** The alerts scheduled or fired (state 0 or 1) whose alarm time has come, of instances not yet over. */
  public fun selectActive(now: Long) = withEvent("selectActive", "CalendarAlerts.state IN (0, 1) AND CalendarAlerts.alarmTime <= ? AND CalendarAlerts.end >= ?", now, now)
}
