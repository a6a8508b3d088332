/*
 * Holds two operations on RecentOutgoingContacts: selectRecent, an observable read through
 * TableQuery, and upsert, which adds a contact or refreshes its time.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * The addresses each account has sent to, one row an account and address, with the time of the
 * last send. Every write notifies "RecentOutgoingContacts".
 */
public class RecentOutgoingContactsQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Maps SELECT * by position, so the table must keep the column order _id, accountId,
   * displayName, emailAddress, timestamp.
   */
  private fun row(cursor: SqlCursor) = RecentOutgoingContacts(
    cursor.getLong(0)!!, cursor.getLong(1)!!, cursor.getString(2), cursor.getString(3), cursor.getLong(4)!!
  )

  /**
   * The contacts of [accountId] (all accounts when null), newest first.
   */
  public fun selectRecent(accountId: Long?, limit: Long): Query<RecentOutgoingContacts> =
      TableQuery(driver, "RecentOutgoingContacts", "selectRecent",
      "SELECT * FROM RecentOutgoingContacts WHERE ? IS NULL OR accountId = ? ORDER BY timestamp DESC, _id DESC LIMIT ?",
      3, {
        // accountId is bound twice because the WHERE uses it twice; null makes "? IS NULL" true
        // for every row, e.g. null with limit 10 gives the ten newest contacts of all accounts.
        bindLong(0, accountId)
        bindLong(1, accountId)
        bindLong(2, limit)
      }, ::row)

  public fun upsert(accountId: Long, displayName: String?, emailAddress: String, timestamp: Long) {
    // ON CONFLICT needs a unique constraint on (accountId, emailAddress). On a repeat send the row
    // keeps its _id and takes the new timestamp, and it keeps its old displayName when the new one
    // is null.
    driver.execute(1_266_830_514, """
        |INSERT INTO RecentOutgoingContacts(accountId, displayName, emailAddress, timestamp) VALUES (?, ?, ?, ?)
        |ON CONFLICT(accountId, emailAddress) DO UPDATE SET timestamp = excluded.timestamp,
        |    displayName = coalesce(excluded.displayName, displayName)
        """.trimMargin(), 4) {
      bindLong(0, accountId)
      bindString(1, displayName)
      bindString(2, emailAddress)
      bindLong(3, timestamp)
    }
    notifyQueries(1_266_830_514) { emit -> emit("RecentOutgoingContacts") }
  }
}
