/*
 * Sets isRevoked on the EasRecipient rows whose _id is in a given set.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class EasRecipientQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  public fun updateRevoked(isRevoked: Long, ids: Collection<Long>) {
    // createArguments builds one placeholder per id; for example, 3 ids give (?, ?, ?). isRevoked
    // takes index 0, so the ids are bound from index 1.
    val idsIndexes = createArguments(count = ids.size)
    driver.execute(null, """UPDATE EasRecipient SET isRevoked = ? WHERE _id IN $idsIndexes""", 1 + ids.size) {
      bindLong(0, isRevoked)
      ids.forEachIndexed { index, ids_ ->
        bindLong(index + 1, ids_)
      }
    }
    notifyQueries(-1_742_303_981) { emit ->
      emit("EasRecipient")
    }
  }
}
