/*
 * Inserts one MessageReferences row linking accountKey and messageKey to an internetMessageId,
 * then notifies listeners of the MessageReferences table under the same statement identifier.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class MessageReferencesQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  public fun insert(messageReferences: MessageReferences): Unit {
    driver.execute(-269290243, """INSERT INTO MessageReferences (
    |    accountKey , messageKey , internetMessageId
    |) VALUES (?, ?, ?)
    """.trimMargin(), 3) {
      bindLong(0, messageReferences.accountKey)
      bindLong(1, messageReferences.messageKey)
      bindString(2, messageReferences.internetMessageId)
    }
    notifyQueries(-269290243) { emit ->
      emit("MessageReferences")
    }
  }
}
