/*
 * Reads and writes rows of the ExtendedProperties table, where each row has an _id, a nullable
 * eventId, a name and a value, using the SQLDelight driver inherited from RowQueries. Reads return
 * Query objects whose cursor mapper turns the selected columns into a caller-supplied type, or
 * into ExtendedProperties by default. Writes run a statement through the driver and then call
 * notifyQueries with the table name. Queries that registered listeners under that name can then
 * re-run. Statements whose SQL text depends on null arguments or collection sizes are built on
 * every call and passed a null cache identifier. selectLastInsertedRowId and selectChanges read
 * per-connection state, so they must follow the write they describe on the same connection.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.rendavan.desktop.schema.extendedProperties.GetExtendedPropertiesValueByEventIdAndName

/**
 * Each read comes as a pair: a generic method taking a mapper over the cursor columns, and an
 * overload that builds ExtendedProperties. Column 0 (_id) is read with getLong(0)!!, so a NULL
 * there would throw. eventId, name and value stay nullable and pass through unchanged.
 */
public class ExtendedPropertiesQueries(
  driver: SqlDriver,
) : RowQueries(driver, "ExtendedProperties") {
  /**
   * last_insert_rowid() reports the rowid of the most recent successful INSERT on this connection.
   * Run it right after insert, insertExtendedProperty or duplicateExtendedProperties; otherwise it
   * reports some other statement's row. It is built without a table list, so no listener re-runs
   * it when the table changes.
   */
  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(140075960, driver,
      "ExtendedProperties.sq", "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * changes() counts the rows touched by the latest INSERT, UPDATE or DELETE on the connection.
   * For example, after deleteByEventId on an event holding four rows it yields 4, and after a
   * statement matching nothing it yields 0.
   */
  public fun selectChanges(): ExecutableQuery<Long> = Query(1690277972, driver,
      "ExtendedProperties.sq", "selectChanges", "SELECT changes()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Unlike the two queries above, this one is registered against the ExtendedProperties table. Any
   * write here that emits that name re-triggers it. It returns every row with no ORDER BY, so row
   * order is whatever SQLite produces.
   */
  public fun <T : Any> handleExtendedPropertiesQuery(mapper: (
    _id: Long,
    eventId: Long?,
    name: String?,
    value_: String?,
  ) -> T): Query<T> = Query(-468312639, arrayOf("ExtendedProperties"), driver,
      "ExtendedProperties.sq", "handleExtendedPropertiesQuery",
      """SELECT ExtendedProperties._id, ExtendedProperties.eventId, ExtendedProperties.name, ExtendedProperties.value FROM ExtendedProperties""") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2),
      cursor.getString(3)
    )
  }

  /**
   * Maps the four columns positionally into ExtendedProperties as _id, eventId, name, value;
   * reordering the constructor would silently swap fields.
   */
  public fun handleExtendedPropertiesQuery(): Query<ExtendedProperties> =
      handleExtendedPropertiesQuery { _id, eventId, name, value_ ->
    ExtendedProperties(
      _id,
      eventId,
      name,
      value_
    )
  }

  /**
   * Looks up rows by _id through HandleExtendedPropertyByIdQueryQuery, whose SQL never changes and
   * therefore carries a fixed cache identifier. An id with no row yields an empty result.
   */
  public fun <T : Any> handleExtendedPropertyByIdQuery(_id: Long, mapper: (
    _id: Long,
    eventId: Long?,
    name: String?,
    value_: String?,
  ) -> T): Query<T> = HandleExtendedPropertyByIdQueryQuery(_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2),
      cursor.getString(3)
    )
  }

  public fun handleExtendedPropertyByIdQuery(_id: Long): Query<ExtendedProperties> =
      handleExtendedPropertyByIdQuery(_id) { _id_, eventId, name, value_ ->
    ExtendedProperties(
      _id_,
      eventId,
      name,
      value_
    )
  }

  /**
   * Issues the same SELECT ... WHERE _id = ? as handleExtendedPropertyByIdQuery, but through
   * QueryByIdQuery with its own identifier and label. Callers of either get identical rows.
   */
  public fun <T : Any> queryById(_id: Long, mapper: (
    _id: Long,
    eventId: Long?,
    name: String?,
    value_: String?,
  ) -> T): Query<T> = QueryByIdQuery(_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2),
      cursor.getString(3)
    )
  }

  public fun queryById(_id: Long): Query<ExtendedProperties> = queryById(_id) { _id_, eventId,
      name, value_ ->
    ExtendedProperties(
      _id_,
      eventId,
      name,
      value_
    )
  }

  /**
   * A null eventId selects rows whose eventId is NULL, because QueryByEventIdQuery writes "IS"
   * instead of "=" for null. In SQL, eventId = NULL is never true, so without the switch a null
   * argument would match nothing.
   */
  public fun <T : Any> queryByEventId(eventId: Long?, mapper: (
    _id: Long,
    eventId: Long?,
    name: String?,
    value_: String?,
  ) -> T): Query<T> = QueryByEventIdQuery(eventId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2),
      cursor.getString(3)
    )
  }

  /**
   * The lambda names its second parameter eventId_ so it does not shadow the method's eventId
   * argument.
   */
  public fun queryByEventId(eventId: Long?): Query<ExtendedProperties> = queryByEventId(eventId) {
      _id, eventId_, name, value_ ->
    ExtendedProperties(
      _id,
      eventId_,
      name,
      value_
    )
  }

  /**
   * Get extended properties by event ID and a set of names.
   */
  public fun <T : Any> getExtendedPropertiesByEventIdAndNames(eventId: Long?, names: Collection<String>, mapper: (
    _id: Long,
    eventId: Long?,
    name: String?,
    value_: String?,
  ) -> T): Query<T> = GetExtendedPropertiesByEventIdAndNamesQuery(eventId, names) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2),
      cursor.getString(3)
    )
  }

  /**
   * Get extended properties by event ID and a set of names.
   */
  public fun getExtendedPropertiesByEventIdAndNames(eventId: Long?, names: Collection<String>):
      Query<ExtendedProperties> = getExtendedPropertiesByEventIdAndNames(eventId, names) {
      _id, eventId_, name, value_ ->
    ExtendedProperties(
      _id,
      eventId_,
      name,
      value_
    )
  }

  /**
   * Returns one _id per matching row. Nothing here limits the result to one row, so if the same
   * eventId and name pair is stored twice, both ids come back and executeAsOne would throw.
   */
  public fun getExtendedPropertyId(eventId: Long?, name: String?): Query<Long> =
      GetExtendedPropertyIdQuery(eventId, name) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Filters on eventId and name like getExtendedPropertyId but returns whole rows. The arguments
   * are ordered (eventId, name) even though the method name lists name first.
   */
  public fun <T : Any> selectExtendedPropertyByNameAndEventId(eventId: Long?, name: String?, mapper: (
    _id: Long,
    eventId: Long?,
    name: String?,
    value_: String?,
  ) -> T): Query<T> = SelectExtendedPropertyByNameAndEventIdQuery(eventId, name) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2),
      cursor.getString(3)
    )
  }

  public fun selectExtendedPropertyByNameAndEventId(eventId: Long?, name: String?):
      Query<ExtendedProperties> = selectExtendedPropertyByNameAndEventId(eventId, name) { _id,
      eventId_, name_, value_ ->
    ExtendedProperties(
      _id,
      eventId_,
      name_,
      value_
    )
  }

  /**
   * Selects only the value column, so the mapper receives a single nullable String read from
   * cursor index 0.
   */
  public fun <T : Any> getExtendedPropertiesValueByEventIdAndName(
    eventId: Long?,
    name: String?,
    mapper: (value_: String?) -> T,
  ): Query<T> = GetExtendedPropertiesValueByEventIdAndNameQuery(eventId, name) { cursor ->
    mapper(
      cursor.getString(0)
    )
  }

  /**
   * Wraps each value in GetExtendedPropertiesValueByEventIdAndName. A row whose value is NULL
   * still yields an object holding null, which differs from an empty result when no row matches.
   */
  public fun getExtendedPropertiesValueByEventIdAndName(eventId: Long?, name: String?):
      Query<GetExtendedPropertiesValueByEventIdAndName> =
      getExtendedPropertiesValueByEventIdAndName(eventId, name) { value_ ->
    GetExtendedPropertiesValueByEventIdAndName(
      value_
    )
  }

  /**
   * Despite the "Value" in its name, this returns full rows. Its SQL is the same as
   * queryByEventId, including IS for a null eventId.
   */
  public fun <T : Any> getExtendedPropertiesValueByEventId(eventId: Long?, mapper: (
    _id: Long,
    eventId: Long?,
    name: String?,
    value_: String?,
  ) -> T): Query<T> = GetExtendedPropertiesValueByEventIdQuery(eventId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2),
      cursor.getString(3)
    )
  }

  public fun getExtendedPropertiesValueByEventId(eventId: Long?): Query<ExtendedProperties> =
      getExtendedPropertiesValueByEventId(eventId) { _id, eventId_, name, value_ ->
    ExtendedProperties(
      _id,
      eventId_,
      name,
      value_
    )
  }

  /**
   * The collection parameter is named eventId. Every element becomes one IN placeholder, so three
   * ids produce three bound parameters.
   */
  public fun <T : Any> getExtendedPropertiesValueByEventIds(eventId: Collection<Long>, mapper: (
    _id: Long,
    eventId: Long?,
    name: String?,
    value_: String?,
  ) -> T): Query<T> = GetExtendedPropertiesValueByEventIdsQuery(eventId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2),
      cursor.getString(3)
    )
  }

  public fun getExtendedPropertiesValueByEventIds(eventId: Collection<Long>):
      Query<ExtendedProperties> = getExtendedPropertiesValueByEventIds(eventId) { _id, eventId_,
      name, value_ ->
    ExtendedProperties(
      _id,
      eventId_,
      name,
      value_
    )
  }

  /**
   * Each argument switches its comparison independently. For example, name = "color" with value_ =
   * null becomes WHERE name = ? AND value IS ?, which matches color rows with no value.
   */
  public fun <T : Any> getExtendedPropertiesByNameAndValue(
    name: String?,
    value_: String?,
    mapper: (
      _id: Long,
      eventId: Long?,
      name: String?,
      value_: String?,
    ) -> T,
  ): Query<T> = GetExtendedPropertiesByNameAndValueQuery(name, value_) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2),
      cursor.getString(3)
    )
  }

  public fun getExtendedPropertiesByNameAndValue(name: String?, value_: String?):
      Query<ExtendedProperties> = getExtendedPropertiesByNameAndValue(name, value_) { _id, eventId,
      name_, value__ ->
    ExtendedProperties(
      _id,
      eventId,
      name_,
      value__
    )
  }

  /**
   * Only eventId, name and value_ are written; the argument's _id is ignored and the database
   * assigns the key, which selectLastInsertedRowId can then read.
   */
  public fun insert(ExtendedProperties: ExtendedProperties) {
    driver.execute(-895187668, """
        |INSERT INTO ExtendedProperties (eventId, name, value)
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
          bindLong(0, ExtendedProperties.eventId)
          bindString(1, ExtendedProperties.name)
          bindString(2, ExtendedProperties.value_)
        }
    // Runs after execute so that listening queries re-read a table that already holds the new row.
    // Emitting "ExtendedProperties" matches the name every query here passes to
    // driver.addListener.
    notifyQueries(-895187668) { emit ->
      emit("ExtendedProperties")
    }
  }

  /**
   * Copies every row of the source event eventId_ to the target event eventId in one INSERT ...
   * SELECT, keeping name and value and getting new _id values. For example, source 7 holding (a,1)
   * and (b,2) with target 9 adds (9,a,1) and (9,b,2). The identifier is null because the WHERE
   * text changes with the source's nullness.
   */
  public fun duplicateExtendedProperties(eventId: Long?, eventId_: Long?) {
    driver.execute(null, """
        |INSERT INTO ExtendedProperties (eventId, name, value)
        |SELECT ?, name, value
        |FROM ExtendedProperties
        |WHERE eventId ${ if (eventId_ == null) "IS" else "=" } ?
        """.trimMargin(), 2) {
          // Binding order follows the SQL text: the target id fills the SELECT's ?, and the source
          // id fills the WHERE, so swapping the arguments copies in the wrong direction.
          bindLong(0, eventId)
          bindLong(1, eventId_)
        }
    // The fixed number given to notifyQueries is separate from the statement's null cache
    // identifier; it only tags this notification.
    notifyQueries(1453830948) { emit ->
      emit("ExtendedProperties")
    }
  }

  /**
   * Runs the same INSERT as insert and insertExtendedProperty, taking the three columns as
   * separate arguments instead of an ExtendedProperties.
   */
  public fun insertExtendedProperties(
    eventId: Long?,
    name: String?,
    value_: String?,
  ) {
    driver.execute(-422039144, """
        |INSERT INTO ExtendedProperties (
        |    eventId, name, value
        |) VALUES (
        |    ?, ?, ?
        |)
        """.trimMargin(), 3) {
          bindLong(0, eventId)
          bindString(1, name)
          bindString(2, value_)
        }
    notifyQueries(-422039144) { emit ->
      emit("ExtendedProperties")
    }
  }

  /**
   * Overwrites both name and value of the row with this _id; a null argument stores NULL rather
   * than keeping the old value. The same statement is issued by updateById.
   */
  public fun updateExtendedProperties(
    name: String?,
    value_: String?,
    _id: Long,
  ) {
    driver.execute(-111393880, """
        |UPDATE ExtendedProperties
        |SET name = ?, value = ?
        |WHERE _id = ?
        """.trimMargin(), 3) {
          bindString(0, name)
          bindString(1, value_)
          bindLong(2, _id)
        }
    notifyQueries(-111393880) { emit ->
      emit("ExtendedProperties")
    }
  }

  public fun updateById(
    name: String?,
    value_: String?,
    _id: Long,
  ) {
    driver.execute(-500445906, """
        |UPDATE ExtendedProperties
        |SET name = ?, value = ?
        |WHERE _id = ?
        """.trimMargin(), 3) {
          bindString(0, name)
          bindString(1, value_)
          bindLong(2, _id)
        }
    notifyQueries(-500445906) { emit ->
      emit("ExtendedProperties")
    }
  }

  /**
   * Sets the same name and value on every row belonging to any listed event. The identifier is
   * null because the SQL text grows with the collection size.
   */
  public fun updateByEventIds(
    name: String?,
    value_: String?,
    eventId: Collection<Long>,
  ) {
    // createArguments returns a parenthesised list of count "?" markers. For example, three ids
    // give "(?, ?, ?)" and a parameter count of 2 + 3 = 5.
    val eventIdIndexes = createArguments(count = eventId.size)
    driver.execute(null, """
        |UPDATE ExtendedProperties
        |SET name = ?, value = ?
        |WHERE eventId IN $eventIdIndexes
        """.trimMargin(), 2 + eventId.size) {
          bindString(0, name)
          bindString(1, value_)
          // The ids start at index 2 because indexes 0 and 1 hold name and value. With three ids
          // they bind at 2, 3 and 4; starting at 0 would overwrite the SET values.
          eventId.forEachIndexed { index, eventId_ ->
                                      bindLong(index + 2, eventId_)
                                  }
        }
    notifyQueries(365457) { emit ->
      emit("ExtendedProperties")
    }
  }

  /**
   * Runs the same DELETE ... WHERE _id = ? as deleteExtendedProperty and deleteById. An _id with
   * no row changes nothing.
   */
  public fun deleteExtendedPropertiesById(_id: Long) {
    driver.execute(1343264508, """
        |DELETE FROM ExtendedProperties
        |WHERE _id = ?
        """.trimMargin(), 1) {
          bindLong(0, _id)
        }
    notifyQueries(1343264508) { emit ->
      emit("ExtendedProperties")
    }
  }

  /**
   * A null eventId deletes the rows whose eventId is NULL, through the IS switch, rather than
   * deleting nothing. deleteByEventId runs the same statement.
   */
  public fun deleteExtendedPropertiesByEventId(eventId: Long?) {
    driver.execute(null, """
        |DELETE FROM ExtendedProperties
        |WHERE eventId ${ if (eventId == null) "IS" else "=" } ?
        """.trimMargin(), 1) {
          bindLong(0, eventId)
        }
    notifyQueries(801355796) { emit ->
      emit("ExtendedProperties")
    }
  }

  /**
   * Runs the same INSERT as insert and insertExtendedProperties.
   */
  public fun insertExtendedProperty(
    eventId: Long?,
    name: String?,
    value_: String?,
  ) {
    driver.execute(160454522, """
        |INSERT INTO ExtendedProperties (eventId, name, value)
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
          bindLong(0, eventId)
          bindString(1, name)
          bindString(2, value_)
        }
    notifyQueries(160454522) { emit ->
      emit("ExtendedProperties")
    }
  }

  /**
   * Changes only value, on every row matching both eventId and name, not just the first. Each key
   * switches to IS when null. Parameters bind as value 0, eventId 1, name 2, in the order they
   * appear in the SQL.
   */
  public fun updateExtendedProperty(
    value_: String?,
    eventId: Long?,
    name: String?,
  ) {
    driver.execute(null, """
        |UPDATE ExtendedProperties
        |SET value = ?
        |WHERE eventId ${ if (eventId == null) "IS" else "=" } ? AND name ${ if (name == null) "IS" else "=" } ?
        """.trimMargin(), 3) {
          bindString(0, value_)
          bindLong(1, eventId)
          bindString(2, name)
        }
    notifyQueries(1997647242) { emit ->
      emit("ExtendedProperties")
    }
  }

  /**
   * Runs the same DELETE by _id as deleteExtendedPropertiesById and deleteById.
   */
  public fun deleteExtendedProperty(_id: Long) {
    driver.execute(1901459052, """
        |DELETE FROM ExtendedProperties
        |WHERE _id = ?
        """.trimMargin(), 1) {
          bindLong(0, _id)
        }
    notifyQueries(1901459052) { emit ->
      emit("ExtendedProperties")
    }
  }

  /**
   * Removes all rows matching the eventId and name pair, with NULL matched through IS. The
   * statement is rebuilt per call, so its identifier is null.
   */
  public fun deleteExtendedPropertyByEventIdAndName(eventId: Long?, name: String?) {
    driver.execute(null, """
        |DELETE FROM ExtendedProperties
        |WHERE eventId ${ if (eventId == null) "IS" else "=" } ? AND name ${ if (name == null) "IS" else "=" } ?
        """.trimMargin(), 2) {
          bindLong(0, eventId)
          bindString(1, name)
        }
    notifyQueries(-1682170704) { emit ->
      emit("ExtendedProperties")
    }
  }

  /**
   * Runs the same DELETE by _id as deleteExtendedPropertiesById and deleteExtendedProperty.
   */
  public fun deleteById(_id: Long) {
    driver.execute(1560074512, """
        |DELETE FROM ExtendedProperties
        |WHERE _id = ?
        """.trimMargin(), 1) {
          bindLong(0, _id)
        }
    notifyQueries(1560074512) { emit ->
      emit("ExtendedProperties")
    }
  }

  /**
   * Runs the same statement as deleteExtendedPropertiesByEventId, including the IS switch for a
   * null eventId.
   */
  public fun deleteByEventId(eventId: Long?) {
    driver.execute(null, """
        |DELETE FROM ExtendedProperties
        |WHERE eventId ${ if (eventId == null) "IS" else "=" } ?
        """.trimMargin(), 1) {
          bindLong(0, eventId)
        }
    notifyQueries(408003200) { emit ->
      emit("ExtendedProperties")
    }
  }

  /**
   * The SQL is a single constant line, so it needs no trimMargin and keeps a fixed identifier. The
   * new value binds at 0 and the _id at 1.
   */
  public fun updateExtendedPropertyValueById(value_: String?, _id: Long) {
    driver.execute(-2032251271, """UPDATE ExtendedProperties SET value = ? WHERE _id = ?""", 2) {
          bindString(0, value_)
          bindLong(1, _id)
        }
    notifyQueries(-2032251271) { emit ->
      emit("ExtendedProperties")
    }
  }

  /**
   * Deletes only rows matching all three columns. For example, (5, "k", null) builds WHERE eventId
   * = ? AND name = ? AND value IS ?, so a row (5, "k", "x") survives.
   */
  public fun deleteExtendedPropertyByEventIdAndNameAndValue(
    eventId: Long?,
    name: String?,
    value_: String?,
  ) {
    driver.execute(null, """DELETE FROM ExtendedProperties WHERE eventId ${ if (eventId == null)
        "IS" else "=" } ? AND name ${ if (name == null) "IS" else "=" } ? AND value ${ if (value_
        == null) "IS" else "=" } ?""", 3) {
          bindLong(0, eventId)
          bindString(1, name)
          bindString(2, value_)
        }
    notifyQueries(1435797162) { emit ->
      emit("ExtendedProperties")
    }
  }

  /**
   * Builds its SQL inside execute because both the IN list length and the IS/= choice depend on
   * its fields. It is an inner class, so it uses the outer driver and createArguments. Like every
   * query class here, it attaches listeners under "ExtendedProperties", the name the write methods
   * emit.
   */
  private inner class GetExtendedPropertiesByEventIdAndNamesQuery<out T : Any>(
    public val eventId: Long?,
    public val names: Collection<String>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registering under the table name means any notifyQueries emitting "ExtendedProperties" tells
     * this query's listener that results may have changed.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ExtendedProperties", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ExtendedProperties", listener = listener)
    }

    /**
     * eventId binds at 0 and the names follow from 1. For example, names {"a","b"} yield "name IN
     * (?, ?)" with 3 parameters; an empty collection binds only eventId.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      val namesIndexes = createArguments(count = names.size)
      return driver.executeQuery(null, """
      |SELECT ExtendedProperties._id, ExtendedProperties.eventId, ExtendedProperties.name, ExtendedProperties.value
      |FROM ExtendedProperties
      |WHERE eventId ${ if (eventId == null) "IS" else "=" } ? AND name IN $namesIndexes
      """.trimMargin(), mapper, 1 + names.size) {
        bindLong(0, eventId)
        names.forEachIndexed { index, names_ ->
                                   bindString(index + 1, names_)
                               }
      }
    }

    /**
     * The "file:label" string identifies this query when it is printed.
     */
    override fun toString(): String = "ExtendedProperties.sq:getExtendedPropertiesByEventIdAndNames"
  }

  private inner class GetExtendedPropertiesByNameAndValueQuery<out T : Any>(
    public val name: String?,
    public val value_: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ExtendedProperties", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ExtendedProperties", listener = listener)
    }

    /**
     * Rebuilt on each execute because name and value_ each pick IS or = from their own nullness,
     * so the identifier is null.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null,
        """SELECT ExtendedProperties._id, ExtendedProperties.eventId, ExtendedProperties.name, ExtendedProperties.value FROM ExtendedProperties WHERE name ${ if (name == null)
        "IS" else "=" } ? AND value ${ if (value_ == null) "IS" else "=" } ?""", mapper, 2) {
      bindString(0, name)
      bindString(1, value_)
    }

    override fun toString(): String = "ExtendedProperties.sq:getExtendedPropertiesByNameAndValue"
  }

  private inner class GetExtendedPropertiesValueByEventIdAndNameQuery<out T : Any>(
    public val eventId: Long?,
    public val name: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ExtendedProperties", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ExtendedProperties", listener = listener)
    }

    /**
     * Returns only the value column; the mapper built by the outer method reads it at index 0.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null, """
    |SELECT value FROM ExtendedProperties
    |WHERE eventId ${ if (eventId == null) "IS" else "=" } ? AND name ${ if (name == null) "IS" else "="} ?
    """.trimMargin(), mapper, 2) {
      bindLong(0, eventId)
      bindString(1, name)
    }

    override fun toString(): String =
        "ExtendedProperties.sq:getExtendedPropertiesValueByEventIdAndName"
  }

  private inner class GetExtendedPropertiesValueByEventIdQuery<out T : Any>(
    public val eventId: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ExtendedProperties", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ExtendedProperties", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null, """
    |SELECT ExtendedProperties._id, ExtendedProperties.eventId, ExtendedProperties.name, ExtendedProperties.value FROM ExtendedProperties
    |WHERE eventId ${ if (eventId == null) "IS" else "=" } ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, eventId)
    }

    override fun toString(): String = "ExtendedProperties.sq:getExtendedPropertiesValueByEventId"
  }

  private inner class GetExtendedPropertiesValueByEventIdsQuery<out T : Any>(
    public val eventId: Collection<Long>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ExtendedProperties", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ExtendedProperties", listener = listener)
    }

    /**
     * The ids bind from index 0 because no other parameter precedes the IN list, unlike
     * updateByEventIds.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      val eventIdIndexes = createArguments(count = eventId.size)
      return driver.executeQuery(null, """SELECT ExtendedProperties._id, ExtendedProperties.eventId, ExtendedProperties.name, ExtendedProperties.value FROM ExtendedProperties WHERE eventId IN $eventIdIndexes""",
          mapper, eventId.size) {
        eventId.forEachIndexed { index, eventId_ ->
                                    bindLong(index, eventId_)
                                }
      }
    }

    override fun toString(): String = "ExtendedProperties.sq:getExtendedPropertiesValueByEventIds"
  }

  private inner class GetExtendedPropertyIdQuery<out T : Any>(
    public val eventId: Long?,
    public val name: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ExtendedProperties", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ExtendedProperties", listener = listener)
    }

    /**
     * Selects only _id, so the outer mapper reads column 0 as a non-null Long.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null, """
    |SELECT _id
    |FROM ExtendedProperties
    |WHERE eventId ${ if (eventId == null) "IS" else "=" } ? AND name ${ if (name == null) "IS" else "="} ?
    """.trimMargin(), mapper, 2) {
      bindLong(0, eventId)
      bindString(1, name)
    }

    override fun toString(): String = "ExtendedProperties.sq:getExtendedPropertyId"
  }

  private inner class HandleExtendedPropertyByIdQueryQuery<out T : Any>(
    public val _id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ExtendedProperties", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ExtendedProperties", listener = listener)
    }

    /**
     * The text never varies, since _id is a non-null Long compared with "=", so a fixed identifier
     * lets the driver reuse the prepared statement.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-532958931, """
    |SELECT ExtendedProperties._id, ExtendedProperties.eventId, ExtendedProperties.name, ExtendedProperties.value FROM ExtendedProperties
    |WHERE _id = ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, _id)
    }

    override fun toString(): String = "ExtendedProperties.sq:handleExtendedPropertyByIdQuery"
  }

  private inner class QueryByEventIdQuery<out T : Any>(
    public val eventId: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ExtendedProperties", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ExtendedProperties", listener = listener)
    }

    /**
     * Same SQL as GetExtendedPropertiesValueByEventIdQuery, with IS chosen when eventId is null.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null, """
    |SELECT ExtendedProperties._id, ExtendedProperties.eventId, ExtendedProperties.name, ExtendedProperties.value FROM ExtendedProperties
    |WHERE eventId ${ if (eventId == null) "IS" else "=" } ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, eventId)
    }

    override fun toString(): String = "ExtendedProperties.sq:queryByEventId"
  }

  private inner class QueryByIdQuery<out T : Any>(
    public val _id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ExtendedProperties", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ExtendedProperties", listener = listener)
    }

    /**
     * Same SELECT by _id as HandleExtendedPropertyByIdQueryQuery, under a different fixed
     * identifier.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(1788250471, """
    |SELECT ExtendedProperties._id, ExtendedProperties.eventId, ExtendedProperties.name, ExtendedProperties.value FROM ExtendedProperties
    |WHERE _id = ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, _id)
    }

    override fun toString(): String = "ExtendedProperties.sq:queryById"
  }

  private inner class SelectExtendedPropertyByNameAndEventIdQuery<out T : Any>(
    public val eventId: Long?,
    public val name: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ExtendedProperties", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ExtendedProperties", listener = listener)
    }

    /**
     * eventId binds at 0 and name at 1, matching their order in the WHERE clause. Each one
     * switches to IS when null.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null, """
    |SELECT ExtendedProperties._id, ExtendedProperties.eventId, ExtendedProperties.name, ExtendedProperties.value FROM ExtendedProperties
    |WHERE eventId ${ if (eventId == null) "IS" else "=" } ? AND name ${ if (name == null) "IS" else "="} ?
    """.trimMargin(), mapper, 2) {
      bindLong(0, eventId)
      bindString(1, name)
    }

    override fun toString(): String = "ExtendedProperties.sq:selectExtendedPropertyByNameAndEventId"
  }
}
