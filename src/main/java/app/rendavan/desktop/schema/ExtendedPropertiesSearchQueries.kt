/*
 * Reads rows of the ExtendedPropertiesSearch table. Each public read builds one of the private
 * Query subclasses, which keeps the arguments, registers its listeners under the
 * ExtendedPropertiesSearch table name and runs its SQL through the driver on execute. The generic
 * overloads take a mapper that receives the selected columns in SELECT order. The other overloads
 * wrap such a mapper to build GetExtendedPropertiesValueByEventIdAndName or
 * ExtendedPropertiesSearch objects. Every execute passes a null identifier, because the SQL text
 * changes with the arguments.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.rendavan.desktop.schema.extendedPropertiesSearch.GetExtendedPropertiesValueByEventIdAndName

public class ExtendedPropertiesSearchQueries(
  driver: SqlDriver,
) : RowQueries(driver, "ExtendedPropertiesSearch") {
  /**
   * The SELECT returns only the value column, so the mapper gets cursor.getString(0), which is
   * null when the stored value is NULL.
   */
  public fun <T : Any> getExtendedPropertiesValueByEventIdAndName(eventId: Long?, name: String?, mapper: (
    value_: String?,
  ) -> T): Query<T> = GetExtendedPropertiesValueByEventIdAndNameQuery(eventId, name) { cursor ->
    mapper(
      cursor.getString(0)
    )
  }

  /**
   * Wraps each value in GetExtendedPropertiesValueByEventIdAndName and keeps a NULL value as null.
   */
  public fun getExtendedPropertiesValueByEventIdAndName(eventId: Long?, name: String?): Query<GetExtendedPropertiesValueByEventIdAndName> = getExtendedPropertiesValueByEventIdAndName(eventId, name) { value_ ->
    GetExtendedPropertiesValueByEventIdAndName(
      value_
    )
  }

  /**
   * Reads the four columns in SELECT order. _id is read with !!, so a NULL _id throws
   * NullPointerException; eventId, name and value pass through as nullable.
   */
  public fun <T : Any> getExtendedPropertiesValueByEventId(eventId: Long?, mapper: (
    _id: Long,
    eventId_: Long?,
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

  /**
   * ExtendedPropertiesSearch takes the four columns in the mapper's order, so each row maps field
   * for field.
   */
  public fun getExtendedPropertiesValueByEventId(eventId: Long?): Query<ExtendedPropertiesSearch> = getExtendedPropertiesValueByEventId(eventId) { _id, eventId_, name, value_ ->
    ExtendedPropertiesSearch(
      _id,
      eventId_,
      name,
      value_
    )
  }

  /**
   * Every id in the collection is a non-null Long compared through IN, so rows whose eventId is
   * NULL never match.
   */
  public fun <T : Any> getExtendedPropertiesValueByEventIds(eventId: Collection<Long>, mapper: (
    _id: Long,
    eventId_: Long?,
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

  /**
   * A null name or value_ switches that test to IS. For example, name null with value_ "x" returns
   * the rows whose name is NULL and whose value is x.
   */
  public fun <T : Any> getExtendedPropertiesByNameAndValue(name: String?, value_: String?, mapper: (
    _id: Long,
    eventId: Long?,
    name_: String?,
    value__: String?,
  ) -> T): Query<T> = GetExtendedPropertiesByNameAndValueQuery(name, value_) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2),
      cursor.getString(3)
    )
  }

  /**
   * Keeps the arguments so that execute rebuilds the SQL on each run; the choice between IS and =
   * follows the values given at construction.
   */
  private inner class GetExtendedPropertiesValueByEventIdAndNameQuery<out T : Any>(
    public val eventId: Long?,
    public val name: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers under the table name, so any write that emits ExtendedPropertiesSearch re-runs
     * this query.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("ExtendedPropertiesSearch", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ExtendedPropertiesSearch", listener = listener)
    }

    /**
     * In SQL, = never matches NULL, so a null argument gets IS. With eventId null, = would return
     * no rows, while IS returns the rows whose eventId is NULL.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """SELECT value FROM ExtendedPropertiesSearch WHERE eventId ${ if (eventId == null) "IS" else "=" } ? AND name ${ if (name == null) "IS" else "=" } ?""", mapper, 2) {
      // Index 0 is eventId's placeholder and index 1 is name's, in WHERE order; a null argument
      // binds SQL NULL.
      bindLong(0, eventId)
      bindString(1, name)
    }

    override fun toString(): String = "ExtendedPropertiesSearch.sq:getExtendedPropertiesValueByEventIdAndName"
  }

  private inner class GetExtendedPropertiesValueByEventIdQuery<out T : Any>(
    public val eventId: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ExtendedPropertiesSearch", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ExtendedPropertiesSearch", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """SELECT ExtendedPropertiesSearch._id, ExtendedPropertiesSearch.eventId, ExtendedPropertiesSearch.name, ExtendedPropertiesSearch.value FROM ExtendedPropertiesSearch WHERE eventId ${ if (eventId == null) "IS" else "=" } ?""", mapper, 1) {
      bindLong(0, eventId)
    }

    override fun toString(): String = "ExtendedPropertiesSearch.sq:getExtendedPropertiesValueByEventId"
  }

  private inner class GetExtendedPropertiesValueByEventIdsQuery<out T : Any>(
    public val eventId: Collection<Long>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ExtendedPropertiesSearch", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ExtendedPropertiesSearch", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      // createArguments builds one placeholder per id. The count given to the driver must equal
      // eventId.size, or the bindings and placeholders disagree.
      val eventIdIndexes = createArguments(count = eventId.size)
      return driver.executeQuery(null, """SELECT ExtendedPropertiesSearch._id, ExtendedPropertiesSearch.eventId, ExtendedPropertiesSearch.name, ExtendedPropertiesSearch.value FROM ExtendedPropertiesSearch WHERE eventId IN $eventIdIndexes""", mapper, eventId.size) {
          // Binds in the collection's iteration order, starting at index 0.
          eventId.forEachIndexed { index, eventId_ ->
            bindLong(index, eventId_)
          }
        }
    }

    override fun toString(): String = "ExtendedPropertiesSearch.sq:getExtendedPropertiesValueByEventIds"
  }

  private inner class GetExtendedPropertiesByNameAndValueQuery<out T : Any>(
    public val name: String?,
    public val value_: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ExtendedPropertiesSearch", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ExtendedPropertiesSearch", listener = listener)
    }

    /**
     * Uses the same IS-or-= choice as the eventId-and-name query, applied here to name and value.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """SELECT ExtendedPropertiesSearch._id, ExtendedPropertiesSearch.eventId, ExtendedPropertiesSearch.name, ExtendedPropertiesSearch.value FROM ExtendedPropertiesSearch WHERE name ${ if (name == null) "IS" else "=" } ? AND value ${ if (value_ == null) "IS" else "=" } ?""", mapper, 2) {
      bindString(0, name)
      bindString(1, value_)
    }

    override fun toString(): String = "ExtendedPropertiesSearch.sq:getExtendedPropertiesByNameAndValue"
  }
}
