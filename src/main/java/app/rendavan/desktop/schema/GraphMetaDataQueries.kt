/*
 * Offers only TransacterImpl's transaction support over the driver it is given.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class GraphMetaDataQueries(
  driver: SqlDriver,
) : TransacterImpl(driver)
