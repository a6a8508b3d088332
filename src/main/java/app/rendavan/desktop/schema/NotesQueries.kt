package app.rendavan.desktop.schema

import app.cash.sqldelight.db.SqlDriver

/** The Notes table: the notes of the notes folders. */
public class NotesQueries(
  driver: SqlDriver,
) : SyncItemQueries(driver, "Notes")
