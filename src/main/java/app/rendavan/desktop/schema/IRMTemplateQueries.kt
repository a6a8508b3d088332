/*
 * Adds no queries; it gives TransacterImpl's transaction blocks over its driver.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class IRMTemplateQueries(
  driver: SqlDriver,
) : TransacterImpl(driver)
