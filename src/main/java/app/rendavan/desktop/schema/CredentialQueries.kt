/*
 * Reads, adds, updates and deletes Credential rows by _id. selectById builds a Credential straight
 * from the cursor. insert leaves _id out, and selectLastInsertedRowId then yields the new id on
 * the same connection. update and deleteById take that _id back. Each write notifies listeners on
 * Credential, so a live selectById re-runs.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * OAuth credentials: a provider's access and refresh tokens, named from HostAuth.credentialKey.
 */
public class CredentialQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Only _id (index 0) and expiration (index 4) are read with !!; providerId and both tokens may
   * come back null.
   */
  public fun selectById(_id: Long): Query<Credential> = SelectByIdQuery(_id) { cursor ->
    Credential(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4)!!
    )
  }

  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(750_792_838,
      driver, "Credential.sq", "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  public fun insert(
    providerId: String?,
    accessToken: String?,
    refreshToken: String?,
    expiration: Long,
  ) {
    // The four values are bound in the order of the column list. _id is absent from that list, so
    // callers learn the new id from selectLastInsertedRowId.
    driver.execute(-688_977_250,
        """INSERT INTO Credential (providerId, accessToken, refreshToken, expiration) VALUES (?, ?, ?, ?)""",
        4) {
      bindString(0, providerId)
      bindString(1, accessToken)
      bindString(2, refreshToken)
      bindLong(3, expiration)
    }
    notifyQueries(-688_977_250) { emit ->
      emit("Credential")
    }
  }

  public fun update(
    providerId: String?,
    accessToken: String?,
    refreshToken: String?,
    expiration: Long,
    _id: Long,
  ) {
    // Overwrites all four fields at once, so a caller changing only one token must pass the other
    // fields as they are. An _id with no row changes nothing.
    driver.execute(-344_031_058,
        """UPDATE Credential SET providerId = ?, accessToken = ?, refreshToken = ?, expiration = ? WHERE _id = ?""",
        5) {
      bindString(0, providerId)
      bindString(1, accessToken)
      bindString(2, refreshToken)
      bindLong(3, expiration)
      bindLong(4, _id)
    }
    notifyQueries(-344_031_058) { emit ->
      emit("Credential")
    }
  }

  public fun deleteById(_id: Long) {
    driver.execute(-1_933_355_646, """DELETE FROM Credential WHERE _id = ?""", 1) {
      bindLong(0, _id)
    }
    notifyQueries(-1_933_355_646) { emit ->
      emit("Credential")
    }
  }

  private inner class SelectByIdQuery<out T : Any>(
    public val _id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("Credential", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Credential", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_058_933_677,
        """SELECT _id, providerId, accessToken, refreshToken, expiration FROM Credential WHERE _id = ?""",
        mapper, 1) {
      bindLong(0, _id)
    }

    override fun toString(): String = "Credential.sq:selectById"
  }
}
