/*
 * Declares no queries of its own and adds only TransacterImpl's transaction support over the
 * driver.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class CalendarStateChangeQueries(
  driver: SqlDriver,
) : TransacterImpl(driver)
