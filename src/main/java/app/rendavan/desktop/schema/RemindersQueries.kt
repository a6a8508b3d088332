package app.rendavan.desktop.schema

import app.cash.sqldelight.db.SqlDriver

/** The queries of Reminders: an event's reminders (minutes before it, method), by RowQueries' reads and writes by columns. */
public class RemindersQueries(
  driver: SqlDriver,
) : RowQueries(driver, "Reminders")
