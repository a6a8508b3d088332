/*
 * Reads and writes rows of the HostAuth table through a SQLDelight SqlDriver. Each of the three
 * parameterized reads returns a Query backed by a private inner class. That class runs its SQL
 * only when executed and registers listeners on the "HostAuth" table. Each write runs its
 * statement and then calls notifyQueries, emitting "HostAuth" so listening queries can re-run.
 * selectLastInsertedRowId and selectChanges read SQLite per-connection state, so they only mean
 * something when run right after a write on the same connection, for example inside one
 * transaction.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Inheriting TransacterImpl gives callers transaction and transactionWithResult, so an insert
 * followed by selectLastInsertedRowId can share one connection.
 */
class HostAuthQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * The mapper receives column 0 of "SELECT serverCert", read as a nullable blob; the Query itself
   * holds no rows until one of its execute methods is called.
   */
  public fun <T : Any> forServerCert(id: Long, mapper: (serverCert: ByteArray?) -> T): Query<T> =
      ForServerCertQuery(id) { cursor ->
    mapper(
      cursor.getBytes(0)
    )
  }

  /**
   * Uses the default mapper, which wraps the single blob in ForServerCert.
   */
  public fun forServerCert(id: Long): Query<ForServerCert> = forServerCert(id) { serverCert ->
    ForServerCert(
      serverCert
    )
  }

  /**
   * The cursor indexes 0 to 22 follow the column order of the SELECT in
   * RestoreHostAuthWithIdQuery, so reordering either side shifts every field; _id and deviceType
   * are forced non-null with !!, so a NULL in either throws NullPointerException.
   */
  public fun <T : Any> restoreHostAuthWithId(id: Long, mapper: (
    _id: Long,
    protocol: String?,
    address: String?,
    port: Long?,
    flags: Long?,
    login: String?,
    password: String?,
    domain: String?,
    accountKey: Long?,
    certAlias: String?,
    serverCert: ByteArray?,
    deviceType: String,
    userAgent: String?,
    userAgentExtra: String?,
    ip: String?,
    type: String?,
    extra1: String?,
    extra2: String?,
    extra3: String?,
    nfalToken: String?,
    graphToken: String?,
    proxyInfo: String?,
    credentialKey: Long?,
  ) -> T): Query<T> = RestoreHostAuthWithIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getLong(3),
      cursor.getLong(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getLong(8),
      cursor.getString(9),
      cursor.getBytes(10),
      cursor.getString(11)!!,
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getString(16),
      cursor.getString(17),
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getLong(22)
    )
  }

  /**
   * Uses the default mapper, which passes all 23 columns positionally into the HostAuth
   * constructor.
   */
  public fun restoreHostAuthWithId(id: Long): Query<HostAuth> = restoreHostAuthWithId(id) {
      _id, protocol, address, port, flags, login, password, domain, accountKey, certAlias, serverCert, deviceType, userAgent, userAgentExtra, ip, type, extra1, extra2, extra3, nfalToken, graphToken, proxyInfo, credentialKey ->
    HostAuth(
      _id,
      protocol,
      address,
      port,
      flags,
      login,
      password,
      domain,
      accountKey,
      certAlias,
      serverCert,
      deviceType,
      userAgent,
      userAgentExtra,
      ip,
      type,
      extra1,
      extra2,
      extra3,
      nfalToken,
      graphToken,
      proxyInfo,
      credentialKey
    )
  }

  /**
   * Yields the _id of every row that matches both values; a null argument matches rows whose
   * column is NULL because the inner query switches to IS.
   */
  public fun selectByProtocolAndAddress(protocol: String?, address: String?): Query<Long> =
      SelectByProtocolAndAddressQuery(protocol, address) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * last_insert_rowid() is the rowid of the most recent successful INSERT on this connection, so
   * calling it after insertItem returns the new row's _id.
   */
  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(2_133_856_724,
      driver, "HostAuth.sq", "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * changes() counts rows touched by the latest INSERT, UPDATE or DELETE on the connection; for
   * example, it is 0 after updateGraphToken with an id that does not exist.
   */
  public fun selectChanges(): ExecutableQuery<Long> = Query(685_242_736, driver, "HostAuth.sq",
      "selectChanges", "SELECT changes()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * _id is left out of the column list so SQLite assigns it; the 22 placeholders are bound by
   * 0-based index in the same order as the listed columns.
   */
  public fun insertItem(HostAuth: HostAuth) {
    driver.execute(256_217_795,
        """
    |INSERT INTO HostAuth(
    |    protocol, address , port , flags , login , password ,
    |    domain , accountKey ,certAlias ,serverCert ,deviceType,
    |    userAgent , userAgentExtra , ip , type , extra1 , extra2 , extra3 , nfalToken ,
    |    graphToken , proxyInfo , credentialKey
    |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 22) {
      bindString(0, HostAuth.protocol)
      bindString(1, HostAuth.address)
      bindLong(2, HostAuth.port)
      bindLong(3, HostAuth.flags)
      bindString(4, HostAuth.login)
      bindString(5, HostAuth.password)
      bindString(6, HostAuth.domain)
      bindLong(7, HostAuth.accountKey)
      bindString(8, HostAuth.certAlias)
      // serverCert is the only blob column, so it is bound with bindBytes rather than bindString.
      bindBytes(9, HostAuth.serverCert)
      bindString(10, HostAuth.deviceType)
      bindString(11, HostAuth.userAgent)
      bindString(12, HostAuth.userAgentExtra)
      bindString(13, HostAuth.ip)
      bindString(14, HostAuth.type)
      bindString(15, HostAuth.extra1)
      bindString(16, HostAuth.extra2)
      bindString(17, HostAuth.extra3)
      bindString(18, HostAuth.nfalToken)
      bindString(19, HostAuth.graphToken)
      bindString(20, HostAuth.proxyInfo)
      bindLong(21, HostAuth.credentialKey)
    }
    // Uses the same identifier as the statement; every listener registered for "HostAuth" is told
    // the table changed, which lets live queries re-execute.
    notifyQueries(256_217_795) { emit ->
      emit("HostAuth")
    }
  }

  /**
   * Touches only graphToken; if no row has this _id, nothing changes and no error is raised.
   */
  public fun updateGraphToken(graphToken: String?, id: Long) {
    driver.execute(-1_416_863_989, """UPDATE HostAuth SET graphToken = ? WHERE _id = ?""", 2) {
      bindString(0, graphToken)
      bindLong(1, id)
    }
    notifyQueries(-1_416_863_989) { emit ->
      emit("HostAuth")
    }
  }

  /**
   * Besides setting type, clears extra1, extra2, extra3 and password in the same statement, so the
   * stored token and password fields do not survive the switch.
   */
  public fun changeBasicToModern(type: String?, id: Long) {
    driver.execute(580_800_129,
        """UPDATE HostAuth SET type = ?, extra1 = "", extra2 = "", extra3 = "", password="" WHERE _id = ?""",
        2) {
      bindString(0, type)
      bindLong(1, id)
    }
    notifyQueries(580_800_129) { emit ->
      emit("HostAuth")
    }
  }

  /**
   * Clears the same four fields as changeBasicToModern and also clears type, so only the id is
   * bound.
   */
  public fun changeModernToBasic(id: Long) {
    driver.execute(596421901,
        """UPDATE HostAuth SET type = "", extra1 = "", extra2 = "", extra3 = "", password="" WHERE _id = ?""",
        1) {
      bindLong(0, id)
    }
    notifyQueries(596421901) { emit ->
      emit("HostAuth")
    }
  }

  /**
   * Writes all three extra columns in one statement, so a caller must pass the values it wants to
   * keep, not just the one that changed.
   */
  public fun updateToken(
    extra1: String?,
    extra2: String?,
    extra3: String?,
    id: Long,
  ) {
    driver.execute(-1107465159,
        """UPDATE HostAuth SET extra1 = ?, extra2 = ?, extra3 = ? WHERE _id = ?""", 4) {
      bindString(0, extra1)
      bindString(1, extra2)
      bindString(2, extra3)
      bindLong(3, id)
    }
    notifyQueries(-1107465159) { emit ->
      emit("HostAuth")
    }
  }

  /**
   * Changes only address and proxyInfo; port and flags are left as stored, unlike
   * updateRedirectUrl.
   */
  public fun updateHostInfo(
    address: String?,
    proxyInfo: String?,
    _id: Long,
  ) {
    driver.execute(-2_047_745_994,
        """UPDATE HostAuth SET address = ?, proxyInfo = ? WHERE _id = ?""", 3) {
      bindString(0, address)
      bindString(1, proxyInfo)
      bindLong(2, _id)
    }
    notifyQueries(-2_047_745_994) { emit ->
      emit("HostAuth")
    }
  }

  /**
   * Overwrites every column except _id and serverCert; there are 22 placeholders, with _id bound
   * last at index 21 for the WHERE clause.
   */
  public fun updateHostAllInfo(
    protocol: String?,
    address: String?,
    port: Long?,
    flags: Long?,
    login: String?,
    password: String?,
    domain: String?,
    accountKey: Long?,
    certAlias: String?,
    deviceType: String,
    userAgent: String?,
    userAgentExtra: String?,
    ip: String?,
    type: String?,
    extra1: String?,
    extra2: String?,
    extra3: String?,
    nfalToken: String?,
    graphToken: String?,
    proxyInfo: String?,
    credentialKey: Long?,
    _id: Long,
  ) {
    driver.execute(-1_543_237_273,
        """
    |UPDATE HostAuth SET
    |    protocol=?,
    |    address=?,
    |    port=?,
    |    flags=?,
    |    login=?,
    |    password=?,
    |    domain=?,
    |    accountKey=?,
    |    certAlias=?,
    |    deviceType=?,
    |    userAgent=?,
    |    userAgentExtra=?,
    |    ip=?,
    |    type=?,
    |    extra1=?,
    |    extra2=?,
    |    extra3=?,
    |    nfalToken=?,
    |    graphToken=?,
    |    proxyInfo=?,
    |    credentialKey=?
    |WHERE _id = ?
    """.trimMargin(), 22) {
      bindString(0, protocol)
      bindString(1, address)
      bindLong(2, port)
      bindLong(3, flags)
      bindString(4, login)
      bindString(5, password)
      bindString(6, domain)
      bindLong(7, accountKey)
      bindString(8, certAlias)
      bindString(9, deviceType)
      bindString(10, userAgent)
      bindString(11, userAgentExtra)
      bindString(12, ip)
      bindString(13, type)
      bindString(14, extra1)
      bindString(15, extra2)
      bindString(16, extra3)
      bindString(17, nfalToken)
      bindString(18, graphToken)
      bindString(19, proxyInfo)
      bindLong(20, credentialKey)
      bindLong(21, _id)
    }
    notifyQueries(-1_543_237_273) { emit ->
      emit("HostAuth")
    }
  }

  /**
   * Writes extra3 alone and leaves extra1 and extra2 as they are.
   */
  public fun updateExtra3(extra3: String?, id: Long) {
    driver.execute(-392_526_877, """UPDATE HostAuth SET extra3 = ? WHERE _id = ?""", 2) {
      bindString(0, extra3)
      bindLong(1, id)
    }
    notifyQueries(-392_526_877) { emit ->
      emit("HostAuth")
    }
  }

  /**
   * Passing null stores NULL, which forServerCert then reports as a null serverCert.
   */
  public fun updateServerCert(serverCert: ByteArray?, id: Long) {
    driver.execute(-1_219_393_081, """UPDATE HostAuth SET serverCert = ? WHERE _id = ?""", 2) {
      bindBytes(0, serverCert)
      bindLong(1, id)
    }
    notifyQueries(-1_219_393_081) { emit ->
      emit("HostAuth")
    }
  }

  /**
   * Rewrites address, flags and port together for one row.
   */
  public fun updateRedirectUrl(
    address: String?,
    flags: Long?,
    port: Long?,
    id: Long,
  ) {
    driver.execute(-686228941,
        """
    |UPDATE HostAuth SET
    |    address = ?,
    |    flags = ?,
    |    port = ?
    |WHERE _id = ?
    """.trimMargin(), 4) {
      bindString(0, address)
      bindLong(1, flags)
      bindLong(2, port)
      bindLong(3, id)
    }
    notifyQueries(-686228941) { emit ->
      emit("HostAuth")
    }
  }

  /**
   * Deletes at most one row, since _id is the row key.
   */
  public fun deleteById(id: Long) {
    driver.execute(1_305_823_451, """DELETE FROM HostAuth WHERE _id = ?""", 1) {
      bindLong(0, id)
    }
    notifyQueries(1_305_823_451) { emit ->
      emit("HostAuth")
    }
  }

  /**
   * Removes every row whose accountKey matches, so it can delete several rows or none.
   */
  public fun deleteByAccountKey(accountKey: Long) {
    driver.execute(1_910_197_426, """DELETE FROM HostAuth WHERE accountKey = ?""", 1) {
      bindLong(0, accountKey)
    }
    notifyQueries(1_910_197_426) { emit ->
      emit("HostAuth")
    }
  }

  /**
   * As an inner class it uses the outer driver; listeners are keyed on "HostAuth", so any write in
   * this class notifies them.
   */
  private inner class ForServerCertQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("HostAuth", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("HostAuth", listener = listener)
    }

    /**
     * Runs a fresh SELECT each time it is executed, binding the id captured at construction.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-2_018_173_703,
        """SELECT serverCert FROM HostAuth WHERE _id = ?""", mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "HostAuth.sq:forServerCert"
  }

  /**
   * It shares listener handling with ForServerCertQuery but selects all 23 columns in the order
   * the public mapper reads them.
   */
  private inner class RestoreHostAuthWithIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("HostAuth", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("HostAuth", listener = listener)
    }

    /**
     * Filters on _id, so the result has at most one row.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_494_329_480,
        """
    |SELECT HostAuth._id, HostAuth.protocol, HostAuth.address, HostAuth.port, HostAuth.flags, HostAuth.login, HostAuth.password, HostAuth.domain, HostAuth.accountKey, HostAuth.certAlias, HostAuth.serverCert, HostAuth.deviceType, HostAuth.userAgent, HostAuth.userAgentExtra, HostAuth.ip, HostAuth.type, HostAuth.extra1, HostAuth.extra2, HostAuth.extra3, HostAuth.nfalToken, HostAuth.graphToken, HostAuth.proxyInfo, HostAuth.credentialKey FROM HostAuth WHERE _id = ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, id)
    }

    override fun toString(): String = "HostAuth.sq:restoreHostAuthWithId"
  }

  /**
   * protocol and address are kept as fields because execute chooses the SQL text from their
   * nullness.
   */
  private inner class SelectByProtocolAndAddressQuery<out T : Any>(
    public val protocol: String?,
    public val address: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("HostAuth", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("HostAuth", listener = listener)
    }

    /**
     * Passes null as the identifier because the SQL text varies; for example, protocol "imap" with
     * a null address gives "protocol = ? AND address IS ?". A NULL compared with "=" never
     * matches, which is why IS is used for null arguments.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT _id FROM HostAuth WHERE protocol ${ if (protocol == null)  "IS"  else  "=" } ? AND address ${
        if (address == null) "IS " else "="}?
    """.trimMargin(), mapper, 2) {
      bindString(0, protocol)
      bindString(1, address)
    }

    override fun toString(): String = "HostAuth.sq:selectByProtocolAndAddress"
  }
}
