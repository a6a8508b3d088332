package app.rendavan.desktop.schema

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class AccountQueries(
  driver: SqlDriver,
) : TransacterImpl(driver)
