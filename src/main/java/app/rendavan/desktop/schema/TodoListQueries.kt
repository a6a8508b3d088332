package app.rendavan.desktop.schema

import app.cash.sqldelight.db.SqlDriver

/** The TodoList table: the tasks of the task folders. */
public class TodoListQueries(
  driver: SqlDriver,
) : SyncItemQueries(driver, "TodoList")
