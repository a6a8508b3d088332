/*
 * Reads and writes the OrganizationUser table: a generic selectAll that feeds a caller's mapper, a
 * plain one that builds OrganizationUser objects, an insert and a full delete. Both writes notify
 * "OrganizationUser", the key selectAll listens on.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class OrganizationUserQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Rows are sorted by displayName only; every column is read with !!, so a NULL in any of them
   * throws.
   */
  public fun <T : Any> selectAll(mapper: (
    _id: Long,
    accountKey: Long,
    userId: String,
    displayName: String,
    emails: String,
    `data`: String,
  ) -> T): Query<T> = Query(1_017_734_018, arrayOf("OrganizationUser"), driver, "OrganizationUser.sq", "selectAll",
      "SELECT OrganizationUser._id, OrganizationUser.accountKey, OrganizationUser.userId, OrganizationUser.displayName, OrganizationUser.emails, OrganizationUser.data FROM OrganizationUser ORDER BY displayName") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!
    )
  }

  /**
   * The lambda calls the last argument data_ while the class field stays `data`; the values pass
   * through in column order.
   */
  public fun selectAll(): Query<OrganizationUser> = selectAll { _id, accountKey, userId, displayName, emails, data_ ->
    OrganizationUser(
      _id,
      accountKey,
      userId,
      displayName,
      emails,
      data_
    )
  }

  public fun insert(
    accountKey: Long,
    userId: String,
    displayName: String,
    emails: String,
    `data`: String,
  ) {
    driver.execute(-1_449_560_113, """INSERT INTO OrganizationUser (accountKey, userId, displayName, emails, data) VALUES (?, ?, ?, ?, ?)""", 5) {
      bindLong(0, accountKey)
      bindString(1, userId)
      bindString(2, displayName)
      bindString(3, emails)
      bindString(4, data)
    }
    notifyQueries(-1_449_560_113) { emit ->
      emit("OrganizationUser")
    }
  }

  public fun deleteAll() {
    driver.execute(296_117_405, """DELETE FROM OrganizationUser""", 0)
    notifyQueries(296_117_405) { emit ->
      emit("OrganizationUser")
    }
  }
}
