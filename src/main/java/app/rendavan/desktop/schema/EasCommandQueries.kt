/*
 * Reads and writes rows of the EasCommand table through a SqlDriver, with one public method per
 * SQL statement. Most read methods come in two overloads: a generic one that passes the cursor's
 * columns by position to a caller's mapper, and one that supplies that mapper to build EasCommand
 * or ForIdAndArg1ByCommandType objects. Those reads return Query objects made by private inner
 * classes. Each class holds the bound arguments, runs its SQL only when executed, and listens on
 * the table name "EasCommand". Every write calls notifyQueries with that same name, so any
 * listening Query is told that its results may have changed.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * Extends TransacterImpl, which supplies the driver field, transaction support, notifyQueries and
 * createArguments used throughout. One instance wraps one driver, and every query it hands out
 * runs on that driver.
 */
class EasCommandQueries(driver: SqlDriver) : TransacterImpl(driver) {
  /**
   * Columns are read by position, so the indices 0 to 12 here must match the SELECT list in
   * RestoreEasCommandByIdQuery. The ten Long columns use !!, so a NULL stored in any of them
   * throws NullPointerException when the row is mapped. arg2, syncFrom and arg3 may come back
   * null.
   */
  public fun <T : Any> restoreEasCommandById(_id: Long, mapper: (
    _id: Long,
    command: Long,
    mailboxId: Long,
    mailboxType: Long,
    accountId: Long,
    tryCount: Long,
    maxTryCount: Long,
    syncMark: Long,
    lastSyncTime: Long,
    arg1: Long,
    arg2: String?,
    syncFrom: String?,
    arg3: String?,
  ) -> T): Query<T> = RestoreEasCommandByIdQuery(_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12)
    )
  }

  /**
   * Supplies a lambda that copies the thirteen values into EasCommand in the same order. A change
   * to EasCommand's constructor must keep this argument order, or values land in the wrong
   * properties without any compile error wherever types coincide.
   */
  public fun restoreEasCommandById(_id: Long): Query<EasCommand> = restoreEasCommandById(_id) {
      _id, command, mailboxId, mailboxType, accountId, tryCount, maxTryCount, syncMark,
      lastSyncTime, arg1, arg2, syncFrom, arg3 ->
    EasCommand(
      _id,
      command,
      mailboxId,
      mailboxType,
      accountId,
      tryCount,
      maxTryCount,
      syncMark,
      lastSyncTime,
      arg1,
      arg2,
      syncFrom,
      arg3
    )
  }

  /**
   * Built directly as an ExecutableQuery with no listener, so it cannot be observed for changes.
   * SQLite's last_insert_rowid() reports the rowid of the most recent successful INSERT on the
   * same connection, or 0 if there has been none. It therefore gives the row id from insert only
   * when run on that connection before any other insert, for example inside the same transaction.
   */
  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(1_904_010_512, driver,
      "EasCommand.sq", "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Counts rows matching all four values exactly. count() always yields exactly one row, so the
   * result is 0 rather than an empty result when nothing matches.
   */
  public fun countToFetch(
    command: Long,
    accountId: Long,
    arg1: Long,
    mailboxId: Long,
  ): Query<Long> = CountToFetchQuery(command, accountId, arg1, mailboxId) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Unlike the other counts, arg2 and arg3 are nullable here. CountToMeetingResponseQuery switches
   * the comparison operator so that a null argument matches rows whose column is NULL.
   */
  public fun countToMeetingResponse(
    command: Long,
    accountId: Long,
    mailboxId: Long,
    arg2: String?,
    arg3: String?,
  ): Query<Long> = CountToMeetingResponseQuery(command, accountId, mailboxId, arg2, arg3) { cursor
    ->
    cursor.getLong(0)!!
  }

  /**
   * Returns only _id and arg1 for each row of one command type and account. The SQL has no ORDER
   * BY, so the rows come back in no set order.
   */
  public fun <T : Any> forIdAndArg1ByCommandType(
    command: Long,
    accountId: Long,
    mapper: (_id: Long, arg1: Long) -> T
  ): Query<T> = ForIdAndArg1ByCommandTypeQuery(command, accountId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!
    )
  }

  /**
   * Packs each (_id, arg1) pair into a ForIdAndArg1ByCommandType in the same order the cursor
   * supplies them.
   */
  public fun forIdAndArg1ByCommandType(command: Long, accountId: Long):
      Query<ForIdAndArg1ByCommandType> = forIdAndArg1ByCommandType(command, accountId) { _id, arg1 ->
    ForIdAndArg1ByCommandType(
      _id,
      arg1
    )
  }

  /**
   * Counts rows of one command type across every account, since the SQL has no accountId filter.
   */
  public fun countByCommandType(command: Long): Query<Long> = CountByCommandTypeQuery(command) {
      cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Returns the number of rows with this _id rather than a boolean, so 0 means absent and any
   * larger value means present.
   */
  public fun exist(_id: Long): Query<Long> = ExistQuery(_id) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Runs the same SQL text as restoreEasCommandById, but under a different statement identifier
   * and toString label, so the two can be changed independently. The column positions here follow
   * the SELECT list in GetCommandQuery.
   */
  public fun <T : Any> getCommand(_id: Long, mapper: (
    _id: Long,
    command: Long,
    mailboxId: Long,
    mailboxType: Long,
    accountId: Long,
    tryCount: Long,
    maxTryCount: Long,
    syncMark: Long,
    lastSyncTime: Long,
    arg1: Long,
    arg2: String?,
    syncFrom: String?,
    arg3: String?,
  ) -> T): Query<T> = GetCommandQuery(_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12)
    )
  }

  /**
   * A missing _id yields no rows. A caller that may pass a stale id should read the result with
   * executeAsOneOrNull, because executeAsOne fails on an empty result.
   */
  public fun getCommand(_id: Long): Query<EasCommand> = getCommand(_id) {
      _id, command, mailboxId, mailboxType, accountId, tryCount, maxTryCount, syncMark,
      lastSyncTime, arg1, arg2, syncFrom, arg3 ->
    EasCommand(
      _id,
      command,
      mailboxId,
      mailboxType,
      accountId,
      tryCount,
      maxTryCount,
      syncMark,
      lastSyncTime,
      arg1,
      arg2,
      syncFrom,
      arg3
    )
  }

  /**
   * Returns the command column of every row for the account, one value per row. There is no
   * DISTINCT, so a command type stored in three rows appears three times.
   */
  public fun selectCommandTypeByAccountId(accountId: Long): Query<Long> =
      SelectCommandTypeByAccountIdQuery(accountId) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Counts rows of one command type for an account that also match mailboxId exactly.
   */
  public fun countWithAccountIdAndMailboxId(
    command: Long,
    accountId: Long,
    mailboxId: Long,
  ): Query<Long> = CountWithAccountIdAndMailboxIdQuery(command, accountId, mailboxId) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Has the same shape as countToFetch without the mailboxId condition; arg1 is compared exactly
   * against the given value.
   */
  public fun countWithAccountIdAndMessageId(
    command: Long,
    accountId: Long,
    arg1: Long,
  ): Query<Long> = CountWithAccountIdAndMessageIdQuery(command, accountId, arg1) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Counts rows of one command type for an account whose mailboxType equals the single given
   * value.
   */
  public fun countWithCommandTypeAndMailboxType(
    command: Long,
    accountId: Long,
    mailboxType: Long,
  ): Query<Long> = CountWithCommandTypeAndMailboxTypeQuery(command, accountId, mailboxType) {
      cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Collection variant of the count above: a row counts when its mailboxType is any member of the
   * collection. The placeholder list is rebuilt on each execution in
   * CountWithCommandTypeAndMailboxTypesQuery.
   */
  public fun countWithCommandTypeAndMailboxTypes(
    command: Long,
    accountId: Long,
    mailboxType: Collection<Long>,
  ): Query<Long> = CountWithCommandTypeAndMailboxTypesQuery(command, accountId, mailboxType) {
      cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Uses the same filter as selectCommandsByAccountIdAndTypes but has no ORDER BY, so rows come
   * back in whatever order SQLite produces.
   */
  public fun <T : Any> selectCommandItems(
    command: Long,
    accountId: Long,
    mailboxType: Collection<Long>,
    mapper: (
      _id: Long,
      command: Long,
      mailboxId: Long,
      mailboxType: Long,
      accountId: Long,
      tryCount: Long,
      maxTryCount: Long,
      syncMark: Long,
      lastSyncTime: Long,
      arg1: Long,
      arg2: String?,
      syncFrom: String?,
      arg3: String?,
    ) -> T
  ): Query<T> = SelectCommandItemsQuery(command, accountId, mailboxType) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12)
    )
  }

  /**
   * Lambda parameters take a trailing underscore where they would shadow this method's own
   * command, accountId and mailboxType parameters. The values passed to EasCommand are the row's,
   * not the filter arguments.
   */
  public fun selectCommandItems(
    command: Long,
    accountId: Long,
    mailboxType: Collection<Long>,
  ): Query<EasCommand> = selectCommandItems(command, accountId, mailboxType) {
      _id, command_, mailboxId, mailboxType_, accountId_, tryCount, maxTryCount, syncMark,
      lastSyncTime, arg1, arg2, syncFrom, arg3 ->
    EasCommand(
      _id,
      command_,
      mailboxId,
      mailboxType_,
      accountId_,
      tryCount,
      maxTryCount,
      syncMark,
      lastSyncTime,
      arg1,
      arg2,
      syncFrom,
      arg3
    )
  }

  /**
   * Both command and mailboxType are collections here. A row matches when its command is in the
   * first collection, its accountId equals the given one, and its mailboxType is in the second
   * collection.
   */
  public fun <T : Any> selectCommandItemsByTypes(
    command: Collection<Long>,
    accountId: Long,
    mailboxType: Collection<Long>,
    mapper: (
      _id: Long,
      command: Long,
      mailboxId: Long,
      mailboxType: Long,
      accountId: Long,
      tryCount: Long,
      maxTryCount: Long,
      syncMark: Long,
      lastSyncTime: Long,
      arg1: Long,
      arg2: String?,
      syncFrom: String?,
      arg3: String?,
    ) -> T
  ): Query<T> = SelectCommandItemsByTypesQuery(command, accountId, mailboxType) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12)
    )
  }

  /**
   * Maps each row of the two-collection select into EasCommand. The row order is unspecified
   * because the SQL has no ORDER BY.
   */
  public fun selectCommandItemsByTypes(
    command: Collection<Long>,
    accountId: Long,
    mailboxType: Collection<Long>,
  ): Query<EasCommand> = selectCommandItemsByTypes(command, accountId, mailboxType) {
      _id, command_, mailboxId, mailboxType_, accountId_, tryCount, maxTryCount, syncMark,
      lastSyncTime, arg1, arg2, syncFrom, arg3 ->
    EasCommand(
      _id,
      command_,
      mailboxId,
      mailboxType_,
      accountId_,
      tryCount,
      maxTryCount,
      syncMark,
      lastSyncTime,
      arg1,
      arg2,
      syncFrom,
      arg3
    )
  }

  /**
   * Orders the rows by tryCount ascending, so rows with the fewest attempts come first. Rows with
   * equal tryCount have no fixed order among themselves.
   */
  public fun <T : Any> selectCommandsByAccountIdAndTypes(
    command: Long,
    accountId: Long,
    mailboxType: Collection<Long>,
    mapper: (
      _id: Long,
      command: Long,
      mailboxId: Long,
      mailboxType: Long,
      accountId: Long,
      tryCount: Long,
      maxTryCount: Long,
      syncMark: Long,
      lastSyncTime: Long,
      arg1: Long,
      arg2: String?,
      syncFrom: String?,
      arg3: String?,
    ) -> T
  ): Query<T> = SelectCommandsByAccountIdAndTypesQuery(command, accountId, mailboxType) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12)
    )
  }

  /**
   * A caller taking the first element of the list gets a row with the lowest tryCount among the
   * matches.
   */
  public fun selectCommandsByAccountIdAndTypes(
    command: Long,
    accountId: Long,
    mailboxType: Collection<Long>,
  ): Query<EasCommand> = selectCommandsByAccountIdAndTypes(command, accountId, mailboxType) {
      _id, command_, mailboxId, mailboxType_, accountId_, tryCount, maxTryCount, syncMark,
      lastSyncTime, arg1, arg2, syncFrom, arg3 ->
    EasCommand(
      _id,
      command_,
      mailboxId,
      mailboxType_,
      accountId_,
      tryCount,
      maxTryCount,
      syncMark,
      lastSyncTime,
      arg1,
      arg2,
      syncFrom,
      arg3
    )
  }

  /**
   * Combines the two-collection filter of selectCommandItemsByTypes with ascending tryCount
   * ordering.
   */
  public fun <T : Any> selectCommandsByTypesAccountIdAndTypes(
    command: Collection<Long>,
    accountId: Long,
    mailboxType: Collection<Long>,
    mapper: (
      _id: Long,
      command: Long,
      mailboxId: Long,
      mailboxType: Long,
      accountId: Long,
      tryCount: Long,
      maxTryCount: Long,
      syncMark: Long,
      lastSyncTime: Long,
      arg1: Long,
      arg2: String?,
      syncFrom: String?,
      arg3: String?,
    ) -> T
  ): Query<T> = SelectCommandsByTypesAccountIdAndTypesQuery(command, accountId, mailboxType) { cursor
    ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12)
    )
  }

  /**
   * Maps rows into EasCommand, keeping the least-tried-first order that the SQL imposes.
   */
  public fun selectCommandsByTypesAccountIdAndTypes(
    command: Collection<Long>,
    accountId: Long,
    mailboxType: Collection<Long>,
  ): Query<EasCommand> = selectCommandsByTypesAccountIdAndTypes(command, accountId, mailboxType) {
      _id, command_, mailboxId, mailboxType_, accountId_, tryCount, maxTryCount, syncMark,
      lastSyncTime, arg1, arg2, syncFrom, arg3 ->
    EasCommand(
      _id,
      command_,
      mailboxId,
      mailboxType_,
      accountId_,
      tryCount,
      maxTryCount,
      syncMark,
      lastSyncTime,
      arg1,
      arg2,
      syncFrom,
      arg3
    )
  }

  /**
   * Adds an exact tryCount match to the selectCommandsByAccountIdAndTypes filter. Because every
   * returned row then shares one tryCount, the ORDER BY does not rank them among themselves.
   */
  public fun <T : Any> selectCommandsByAccountIdAndTypesAndTryCount(
    command: Long,
    accountId: Long,
    mailboxType: Collection<Long>,
    tryCount: Long,
    mapper: (
      _id: Long,
      command: Long,
      mailboxId: Long,
      mailboxType: Long,
      accountId: Long,
      tryCount: Long,
      maxTryCount: Long,
      syncMark: Long,
      lastSyncTime: Long,
      arg1: Long,
      arg2: String?,
      syncFrom: String?,
      arg3: String?,
    ) -> T
  ): Query<T> = SelectCommandsByAccountIdAndTypesAndTryCountQuery(command, accountId, mailboxType,
      tryCount) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12)
    )
  }

  /**
   * Inside the lambda, tryCount_ is the row's value, which equals the tryCount argument for every
   * row returned.
   */
  public fun selectCommandsByAccountIdAndTypesAndTryCount(
    command: Long,
    accountId: Long,
    mailboxType: Collection<Long>,
    tryCount: Long,
  ): Query<EasCommand> = selectCommandsByAccountIdAndTypesAndTryCount(command, accountId,
      mailboxType, tryCount) {
      _id, command_, mailboxId, mailboxType_, accountId_, tryCount_, maxTryCount, syncMark,
      lastSyncTime, arg1, arg2, syncFrom, arg3 ->
    EasCommand(
      _id,
      command_,
      mailboxId,
      mailboxType_,
      accountId_,
      tryCount_,
      maxTryCount,
      syncMark,
      lastSyncTime,
      arg1,
      arg2,
      syncFrom,
      arg3
    )
  }

  /**
   * Takes the two-collection filter and adds an exact tryCount match. Four argument groups are
   * bound in the order command values, accountId, mailbox types, tryCount.
   */
  public fun <T : Any> selectCommandsByTypesAccountIdAndTypesAndTryCount(
    command: Collection<Long>,
    accountId: Long,
    mailboxType: Collection<Long>,
    tryCount: Long,
    mapper: (
      _id: Long,
      command: Long,
      mailboxId: Long,
      mailboxType: Long,
      accountId: Long,
      tryCount: Long,
      maxTryCount: Long,
      syncMark: Long,
      lastSyncTime: Long,
      arg1: Long,
      arg2: String?,
      syncFrom: String?,
      arg3: String?,
    ) -> T
  ): Query<T> = SelectCommandsByTypesAccountIdAndTypesAndTryCountQuery(command, accountId,
      mailboxType, tryCount) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12)
    )
  }

  /**
   * Maps rows into EasCommand. The bound tryCount is fixed for the whole result, so tryCount_ is
   * the same in every object.
   */
  public fun selectCommandsByTypesAccountIdAndTypesAndTryCount(
    command: Collection<Long>,
    accountId: Long,
    mailboxType: Collection<Long>,
    tryCount: Long,
  ): Query<EasCommand> = selectCommandsByTypesAccountIdAndTypesAndTryCount(command, accountId,
      mailboxType, tryCount) {
      _id, command_, mailboxId, mailboxType_, accountId_, tryCount_, maxTryCount, syncMark,
      lastSyncTime, arg1, arg2, syncFrom, arg3 ->
    EasCommand(
      _id,
      command_,
      mailboxId,
      mailboxType_,
      accountId_,
      tryCount_,
      maxTryCount,
      syncMark,
      lastSyncTime,
      arg1,
      arg2,
      syncFrom,
      arg3
    )
  }

  /**
   * Filters by command and account only, across all mailboxes, and orders the rows by tryCount
   * ascending.
   */
  public fun <T : Any> selectCommandsByAccountId(
    command: Long,
    accountId: Long,
    mapper: (
      _id: Long,
      command: Long,
      mailboxId: Long,
      mailboxType: Long,
      accountId: Long,
      tryCount: Long,
      maxTryCount: Long,
      syncMark: Long,
      lastSyncTime: Long,
      arg1: Long,
      arg2: String?,
      syncFrom: String?,
      arg3: String?,
    ) -> T
  ): Query<T> = SelectCommandsByAccountIdQuery(command, accountId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12)
    )
  }

  /**
   * Only command and accountId are shadowed here, so mailboxType keeps its plain name while
   * command_ and accountId_ carry the row's values.
   */
  public fun selectCommandsByAccountId(command: Long, accountId: Long): Query<EasCommand> =
      selectCommandsByAccountId(command, accountId) {
      _id, command_, mailboxId, mailboxType, accountId_, tryCount, maxTryCount, syncMark,
      lastSyncTime, arg1, arg2, syncFrom, arg3 ->
    EasCommand(
      _id,
      command_,
      mailboxId,
      mailboxType,
      accountId_,
      tryCount,
      maxTryCount,
      syncMark,
      lastSyncTime,
      arg1,
      arg2,
      syncFrom,
      arg3
    )
  }

  /**
   * Selects full rows for a single mailboxType value rather than a collection, least tried first.
   */
  public fun <T : Any> selectCommandsByAccountIdAndType(
    command: Long,
    accountId: Long,
    mailboxType: Long,
    mapper: (
      _id: Long,
      command: Long,
      mailboxId: Long,
      mailboxType: Long,
      accountId: Long,
      tryCount: Long,
      maxTryCount: Long,
      syncMark: Long,
      lastSyncTime: Long,
      arg1: Long,
      arg2: String?,
      syncFrom: String?,
      arg3: String?,
    ) -> T
  ): Query<T> = SelectCommandsByAccountIdAndTypeQuery(command, accountId, mailboxType) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12)
    )
  }

  /**
   * Maps rows of the single-mailboxType select into EasCommand.
   */
  public fun selectCommandsByAccountIdAndType(
    command: Long,
    accountId: Long,
    mailboxType: Long,
  ): Query<EasCommand> = selectCommandsByAccountIdAndType(command, accountId, mailboxType) {
      _id, command_, mailboxId, mailboxType_, accountId_, tryCount, maxTryCount, syncMark,
      lastSyncTime, arg1, arg2, syncFrom, arg3 ->
    EasCommand(
      _id,
      command_,
      mailboxId,
      mailboxType_,
      accountId_,
      tryCount,
      maxTryCount,
      syncMark,
      lastSyncTime,
      arg1,
      arg2,
      syncFrom,
      arg3
    )
  }

  /**
   * Reads every row of one command type for all accounts, least tried first.
   */
  public fun <T : Any> selectCommandsByCommadType(
    command: Long,
    mapper: (
      _id: Long,
      command: Long,
      mailboxId: Long,
      mailboxType: Long,
      accountId: Long,
      tryCount: Long,
      maxTryCount: Long,
      syncMark: Long,
      lastSyncTime: Long,
      arg1: Long,
      arg2: String?,
      syncFrom: String?,
      arg3: String?,
    ) -> T
  ): Query<T> = SelectCommandsByCommadTypeQuery(command) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12)
    )
  }

  /**
   * Only command is shadowed, so command_ is the row's column while the other lambda parameters
   * keep their column names.
   */
  public fun selectCommandsByCommadType(command: Long): Query<EasCommand> =
      selectCommandsByCommadType(command) {
      _id, command_, mailboxId, mailboxType, accountId, tryCount, maxTryCount, syncMark, lastSyncTime,
      arg1, arg2, syncFrom, arg3 ->
    EasCommand(
      _id,
      command_,
      mailboxId,
      mailboxType,
      accountId,
      tryCount,
      maxTryCount,
      syncMark,
      lastSyncTime,
      arg1,
      arg2,
      syncFrom,
      arg3
    )
  }

  /**
   * Binds twelve values to the placeholders in column order. _id is not in the column list, so
   * whatever _id the passed object holds is not written. The parameter is named like its type, so
   * inside this method EasCommand refers to the value.
   */
  public fun insert(EasCommand: EasCommand) {
    driver.execute(-229_914_412,
        """
    |INSERT INTO EasCommand (
    |    command, mailboxId,
    |    mailboxType, accountId, tryCount, maxTryCount ,
    |    syncMark, lastSyncTime, arg1 ,arg2,
    |    syncFrom ,arg3
    |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 12) {
          // Bind indices are zero-based and follow the placeholder order of the column list above.
          // Reordering the columns without the binds would store values in the wrong columns.
          bindLong(0, EasCommand.command)
          bindLong(1, EasCommand.mailboxId)
          bindLong(2, EasCommand.mailboxType)
          bindLong(3, EasCommand.accountId)
          bindLong(4, EasCommand.tryCount)
          bindLong(5, EasCommand.maxTryCount)
          bindLong(6, EasCommand.syncMark)
          bindLong(7, EasCommand.lastSyncTime)
          bindLong(8, EasCommand.arg1)
          // bindString with a null value stores SQL NULL, which is how a null arg2, syncFrom or
          // arg3 is written.
          bindString(9, EasCommand.arg2)
          bindString(10, EasCommand.syncFrom)
          bindString(11, EasCommand.arg3)
        }
    // Tells listeners on the table name that rows changed. Inside a transaction, TransacterImpl
    // holds the notification until the transaction finishes.
    notifyQueries(-229_914_412) { emit ->
      emit("EasCommand")
    }
  }

  /**
   * Changes only rows whose syncMark is exactly 1 to 0; any other value is kept. Example: marks 0,
   * 1 and 2 become 0, 0 and 2.
   */
  public fun resetSyncDirty() {
    driver.execute(-1_847_834_493,
        """UPDATE EasCommand SET syncMark = 0 WHERE syncMark = 1""", 0)
    notifyQueries(-1_847_834_493) { emit ->
      emit("EasCommand")
    }
  }

  /**
   * Removes at most the rows whose _id equals the argument. Listeners are notified even when
   * nothing matched.
   */
  public fun deleteById(_id: Long) {
    driver.execute(311_036_088, """DELETE FROM EasCommand WHERE _id = ?""", 1) {
          bindLong(0, _id)
        }
    notifyQueries(311_036_088) { emit ->
      emit("EasCommand")
    }
  }

  /**
   * Deletes rows of this command type for every account, since the SQL has no accountId condition.
   */
  public fun deleteByCommand(command: Long) {
    driver.execute(-1_341_547_058, """DELETE FROM EasCommand WHERE command = ?""", 1) {
          bindLong(0, command)
        }
    notifyQueries(-1_341_547_058) { emit ->
      emit("EasCommand")
    }
  }

  /**
   * Writes the given count as the new value rather than adding to it, so an increment must be
   * worked out by the caller, for example from a row read with getCommand. The arguments are the
   * value first, then _id, matching the placeholders.
   */
  public fun updateTryCount(tryCount: Long, _id: Long) {
    driver.execute(309_852_952, """UPDATE EasCommand SET tryCount = ? WHERE _id = ?""", 2) {
          bindLong(0, tryCount)
          bindLong(1, _id)
        }
    notifyQueries(309_852_952) { emit ->
      emit("EasCommand")
    }
  }

  /**
   * Resets tryCount on every row of every account, because the statement has no WHERE clause.
   */
  public fun clearTryCount() {
    driver.execute(-1_384_190_202, """UPDATE EasCommand SET tryCount = 0""", 0)
    notifyQueries(-1_384_190_202) { emit ->
      emit("EasCommand")
    }
  }

  /**
   * Sets syncMark on one row to the given value, which may be any Long. Only resetSyncDirty treats
   * the value 1 specially.
   */
  public fun updateSyncMark(syncMark: Long, _id: Long) {
    driver.execute(198_201_100,
        """UPDATE EasCommand SET syncMark = ? WHERE  _id = ?""", 2) {
          bindLong(0, syncMark)
          bindLong(1, _id)
        }
    notifyQueries(198_201_100) { emit ->
      emit("EasCommand")
    }
  }

  /**
   * Sets both columns in one statement, so listeners see them change together and no reader
   * observes one without the other.
   */
  public fun updateSyncMarkAndSyncTime(
    syncMark: Long,
    lastSyncTime: Long,
    _id: Long,
  ) {
    driver.execute(-1_056_248_749,
        """UPDATE EasCommand SET syncMark = ?, lastSyncTime = ? WHERE _id = ?""", 3) {
          bindLong(0, syncMark)
          bindLong(1, lastSyncTime)
          bindLong(2, _id)
        }
    notifyQueries(-1_056_248_749) { emit ->
      emit("EasCommand")
    }
  }

  /**
   * Updates syncMark and tryCount of one row in a single statement. Bind order is syncMark,
   * tryCount, _id.
   */
  public fun updateSyncMarkAndTryCount(
    syncMark: Long,
    tryCount: Long,
    _id: Long,
  ) {
    driver.execute(-944_812_961,
        """UPDATE EasCommand SET syncMark = ?, tryCount = ? WHERE _id = ?""", 3) {
          bindLong(0, syncMark)
          bindLong(1, tryCount)
          bindLong(2, _id)
        }
    notifyQueries(-944_812_961) { emit ->
      emit("EasCommand")
    }
  }

  /**
   * createArguments builds one placeholder per id; for example, three ids give (?, ?, ?), bound at
   * indices 0 to 2. Because the SQL text depends on the count, the statement identifier is null,
   * so no cached statement is reused. notifyQueries still uses a fixed identifier.
   */
  public fun deleteByIds(_id: Collection<Long>) {
    val _idIndexes = createArguments(count = _id.size)
    driver.execute(null, """DELETE FROM EasCommand WHERE  _id IN $_idIndexes""", _id.size) {
          _id.forEachIndexed { index, _id_ ->
            bindLong(index, _id_)
          }
        }
    notifyQueries(1_052_184_251) { emit ->
      emit("EasCommand")
    }
  }

  /**
   * Deletes every row for the account, whatever its command or mailbox.
   */
  public fun deleteByAccountKey(accountId: Long) {
    driver.execute(1_349_836_687, """DELETE FROM EasCommand WHERE  accountId = ?""", 1) {
          bindLong(0, accountId)
        }
    notifyQueries(1_349_836_687) { emit ->
      emit("EasCommand")
    }
  }

  /**
   * Holds the _id argument and defers the SELECT until execute is called, so one instance can be
   * run again after its listener reports a change.
   */
  private inner class RestoreEasCommandByIdQuery<out T : Any>(
    public val _id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers on the table name "EasCommand", the same name every write here emits, so any
     * insert, update or delete in this class notifies this query's listener.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EasCommand", listener = listener)
    }

    /**
     * Must receive the same listener object passed to addListener, so the driver can find and drop
     * it.
     */
    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EasCommand", listener = listener)
    }

    /**
     * The statement identifier lets the driver reuse a prepared statement for this fixed SQL. The
     * column list fixes the positions 0 to 12 that the mapper in restoreEasCommandById reads.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-509_234_023,
        """
    |SELECT EasCommand._id, EasCommand.command, EasCommand.mailboxId, EasCommand.mailboxType, EasCommand.accountId, EasCommand.tryCount, EasCommand.maxTryCount, EasCommand.syncMark, EasCommand.lastSyncTime, EasCommand.arg1, EasCommand.arg2, EasCommand.syncFrom, EasCommand.arg3 FROM EasCommand WHERE _id = ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, _id)
    }

    /**
     * Label shown when the query is printed, made of the .sq file name and the query name.
     */
    override fun toString(): String = "EasCommand.sq:restoreEasCommandById"
  }

  /**
   * Keeps the four filter values as public fields, in the order they are later bound.
   */
  private inner class CountToFetchQuery<out T : Any>(
    public val command: Long,
    public val accountId: Long,
    public val arg1: Long,
    public val mailboxId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EasCommand", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EasCommand", listener = listener)
    }

    /**
     * trimMargin strips each leading | and the blank first and last lines, so the driver receives
     * the single SELECT line.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-182_228_277,
        """
    |SELECT count() FROM EasCommand WHERE command = ? AND accountId = ? AND arg1 = ? AND mailboxId = ?
    """.trimMargin(), mapper, 4) {
      bindLong(0, command)
      bindLong(1, accountId)
      bindLong(2, arg1)
      bindLong(3, mailboxId)
    }

    override fun toString(): String = "EasCommand.sq:countToFetch"
  }

  /**
   * Holds nullable arg2 and arg3, whose null-ness decides the SQL text at each execution.
   */
  private inner class CountToMeetingResponseQuery<out T : Any>(
    public val command: Long,
    public val accountId: Long,
    public val mailboxId: Long,
    public val arg2: String?,
    public val arg3: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EasCommand", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EasCommand", listener = listener)
    }

    /**
     * The SQL text is chosen per call: a null arg2 or arg3 gets IS, since = against NULL is never
     * true in SQL. For example, arg2 = null and arg3 = "a" produce "arg2 IS ? AND arg3 = ?".
     * Because the text can vary, the identifier is null.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null,
        """SELECT count() FROM EasCommand WHERE command = ? AND accountId = ? AND mailboxId = ? AND arg2 ${ if (arg2 == null) "IS" else "=" } ? AND arg3 ${ if (arg3 == null) "IS" else "=" } ?""",
        mapper, 5) {
      bindLong(0, command)
      bindLong(1, accountId)
      bindLong(2, mailboxId)
      // A null value binds NULL, which pairs with the IS chosen above so that rows storing NULL
      // are counted.
      bindString(3, arg2)
      bindString(4, arg3)
    }

    override fun toString(): String = "EasCommand.sq:countToMeetingResponse"
  }

  /**
   * Two-column query: cursor positions 0 and 1 are _id and arg1, as read by
   * forIdAndArg1ByCommandType.
   */
  private inner class ForIdAndArg1ByCommandTypeQuery<out T : Any>(
    public val command: Long,
    public val accountId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EasCommand", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EasCommand", listener = listener)
    }

    /**
     * The WHERE clause filters only on command and accountId, so rows for every mailbox are
     * returned.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(476_831_301,
        """SELECT _id, arg1 FROM EasCommand WHERE command = ? AND accountId = ?""", mapper, 2) {
      bindLong(0, command)
      bindLong(1, accountId)
    }

    override fun toString(): String = "EasCommand.sq:forIdAndArg1ByCommandType"
  }

  /**
   * Single-argument count query whose fixed SQL is cached under its identifier.
   */
  private inner class CountByCommandTypeQuery<out T : Any>(
    public val command: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EasCommand", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EasCommand", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(971_413_786,
        """SELECT count() FROM EasCommand WHERE command = ?""", mapper, 1) {
      bindLong(0, command)
    }

    override fun toString(): String = "EasCommand.sq:countByCommandType"
  }

  /**
   * Backs exist. The single bound value is compared against _id.
   */
  private inner class ExistQuery<out T : Any>(
    public val _id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EasCommand", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EasCommand", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_790_293_372,
        """SELECT count() FROM EasCommand WHERE _id = ?""", mapper, 1) {
      bindLong(0, _id)
    }

    override fun toString(): String = "EasCommand.sq:exist"
  }

  /**
   * Mirrors RestoreEasCommandByIdQuery with its own identifier and label. Each class must be kept
   * column-for-column in step with its own mapper.
   */
  private inner class GetCommandQuery<out T : Any>(
    public val _id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EasCommand", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EasCommand", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(534_223_792,
        """
    |SELECT EasCommand._id, EasCommand.command, EasCommand.mailboxId, EasCommand.mailboxType, EasCommand.accountId, EasCommand.tryCount, EasCommand.maxTryCount, EasCommand.syncMark, EasCommand.lastSyncTime, EasCommand.arg1, EasCommand.arg2, EasCommand.syncFrom, EasCommand.arg3 FROM EasCommand WHERE _id = ?
    """.trimMargin(), mapper, 1) {
      bindLong(0, _id)
    }

    override fun toString(): String = "EasCommand.sq:getCommand"
  }

  /**
   * Returns one column, so the mapper in selectCommandTypeByAccountId reads only position 0.
   */
  private inner class SelectCommandTypeByAccountIdQuery<out T : Any>(
    public val accountId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EasCommand", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EasCommand", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_097_181_405,
        """SELECT command FROM EasCommand WHERE  accountId = ?""", mapper, 1) {
      bindLong(0, accountId)
    }

    override fun toString(): String = "EasCommand.sq:selectCommandTypeByAccountId"
  }

  /**
   * Three exact-match filters bound at indices 0, 1 and 2, in the same order as the placeholders.
   */
  private inner class CountWithAccountIdAndMailboxIdQuery<out T : Any>(
    public val command: Long,
    public val accountId: Long,
    public val mailboxId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EasCommand", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EasCommand", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-874_366_266,
        """SELECT count() FROM EasCommand WHERE command = ? AND accountId = ? AND mailboxId = ?""",
        mapper, 3) {
      bindLong(0, command)
      bindLong(1, accountId)
      bindLong(2, mailboxId)
    }

    override fun toString(): String = "EasCommand.sq:countWithAccountIdAndMailboxId"
  }

  /**
   * The third bound value is arg1, compared exactly; no mailbox condition applies.
   */
  private inner class CountWithAccountIdAndMessageIdQuery<out T : Any>(
    public val command: Long,
    public val accountId: Long,
    public val arg1: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EasCommand", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EasCommand", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-2_008_733_351,
        """SELECT count() FROM EasCommand WHERE command = ? AND accountId = ? AND arg1 = ?""",
        mapper, 3) {
      bindLong(0, command)
      bindLong(1, accountId)
      bindLong(2, arg1)
    }

    override fun toString(): String = "EasCommand.sq:countWithAccountIdAndMessageId"
  }

  /**
   * The SQL spans a margin block, so trimMargin is needed here, unlike the single-line strings
   * nearby.
   */
  private inner class CountWithCommandTypeAndMailboxTypeQuery<out T : Any>(
    public val command: Long,
    public val accountId: Long,
    public val mailboxType: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EasCommand", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EasCommand", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(740_693_730,
        """
    |SELECT count() FROM EasCommand WHERE command = ? AND accountId = ? AND mailboxType = ?
    """.trimMargin(), mapper, 3) {
      bindLong(0, command)
      bindLong(1, accountId)
      bindLong(2, mailboxType)
    }

    override fun toString(): String = "EasCommand.sq:countWithCommandTypeAndMailboxType"
  }

  /**
   * Full-row select for one mailboxType, ordered least tried first. Its fixed SQL lets it keep a
   * cached identifier.
   */
  private inner class SelectCommandsByAccountIdAndTypeQuery<out T : Any>(
    public val command: Long,
    public val accountId: Long,
    public val mailboxType: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EasCommand", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EasCommand", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_604_823_039,
        """
    |SELECT EasCommand._id, EasCommand.command, EasCommand.mailboxId, EasCommand.mailboxType, EasCommand.accountId, EasCommand.tryCount, EasCommand.maxTryCount, EasCommand.syncMark, EasCommand.lastSyncTime, EasCommand.arg1, EasCommand.arg2, EasCommand.syncFrom, EasCommand.arg3 FROM EasCommand WHERE command = ? AND accountId = ? AND mailboxType = ? ORDER BY tryCount ASC
    """.trimMargin(), mapper, 3) {
      bindLong(0, command)
      bindLong(1, accountId)
      bindLong(2, mailboxType)
    }

    override fun toString(): String = "EasCommand.sq:selectCommandsByAccountIdAndType"
  }

  /**
   * Matches rows for all accounts with only the command type bound, ordered by tryCount.
   */
  private inner class SelectCommandsByCommadTypeQuery<out T : Any>(
    public val command: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EasCommand", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EasCommand", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_077_611_489,
        """
    |SELECT EasCommand._id, EasCommand.command, EasCommand.mailboxId, EasCommand.mailboxType, EasCommand.accountId, EasCommand.tryCount, EasCommand.maxTryCount, EasCommand.syncMark, EasCommand.lastSyncTime, EasCommand.arg1, EasCommand.arg2, EasCommand.syncFrom, EasCommand.arg3 FROM EasCommand WHERE command = ?  ORDER BY tryCount ASC
    """.trimMargin(), mapper, 1) {
      bindLong(0, command)
    }

    override fun toString(): String = "EasCommand.sq:selectCommandsByCommadType"
  }

  /**
   * Keeps the mailboxType collection and sizes the IN list from it each time execute runs.
   */
  private inner class CountWithCommandTypeAndMailboxTypesQuery<out T : Any>(
    public val command: Long,
    public val accountId: Long,
    public val mailboxType: Collection<Long>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EasCommand", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EasCommand", listener = listener)
    }

    /**
     * Fixed arguments take indices 0 and 1, and the mailbox types follow from index 2. For
     * example, types [3, 5] give IN (?, ?), with 3 at index 2 and 5 at index 3, four values bound
     * in all.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      val mailboxTypeIndexes = createArguments(count = mailboxType.size)
      return driver.executeQuery(null,
          """SELECT count() FROM EasCommand WHERE command = ? AND accountId = ? AND mailboxType IN $mailboxTypeIndexes""",
          mapper, 2 + mailboxType.size) {
        bindLong(0, command)
        bindLong(1, accountId)
        mailboxType.forEachIndexed { index, mailboxType_ ->
          bindLong(index + 2, mailboxType_)
        }
      }
    }

    override fun toString(): String = "EasCommand.sq:countWithCommandTypeAndMailboxTypes"
  }

  /**
   * Same bindings as the count above, but returns full rows with no ORDER BY.
   */
  private inner class SelectCommandItemsQuery<out T : Any>(
    public val command: Long,
    public val accountId: Long,
    public val mailboxType: Collection<Long>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EasCommand", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EasCommand", listener = listener)
    }

    /**
     * The parameter count passed to the driver is 2 plus the collection size, which must equal the
     * number of placeholders in the built SQL.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      val mailboxTypeIndexes = createArguments(count = mailboxType.size)
      return driver.executeQuery(null,
          """
      |SELECT EasCommand._id, EasCommand.command, EasCommand.mailboxId, EasCommand.mailboxType, EasCommand.accountId, EasCommand.tryCount, EasCommand.maxTryCount, EasCommand.syncMark, EasCommand.lastSyncTime, EasCommand.arg1, EasCommand.arg2, EasCommand.syncFrom, EasCommand.arg3 FROM EasCommand WHERE command = ? AND accountId = ? AND mailboxType IN $mailboxTypeIndexes
      """.trimMargin(), mapper, 2 + mailboxType.size) {
        bindLong(0, command)
        bindLong(1, accountId)
        mailboxType.forEachIndexed { index, mailboxType_ ->
          bindLong(index + 2, mailboxType_)
        }
      }
    }

    override fun toString(): String = "EasCommand.sq:selectCommandItems"
  }

  /**
   * Holds two collections. Each one's placeholder list is sized separately at execution time.
   */
  private inner class SelectCommandItemsByTypesQuery<out T : Any>(
    public val command: Collection<Long>,
    public val accountId: Long,
    public val mailboxType: Collection<Long>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EasCommand", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EasCommand", listener = listener)
    }

    /**
     * Command values fill indices 0 to command.size - 1, accountId sits at command.size, and
     * mailbox types start one after it. For example, commands [1, 2] and types [3, 4, 5] bind 1
     * and 2 at 0 and 1, accountId at 2, and 3, 4, 5 at 3 to 5, for a total of 1 + 2 + 3 = 6.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      val commandIndexes = createArguments(count = command.size)
      val mailboxTypeIndexes = createArguments(count = mailboxType.size)
      return driver.executeQuery(null,
          """
      |SELECT EasCommand._id, EasCommand.command, EasCommand.mailboxId, EasCommand.mailboxType, EasCommand.accountId, EasCommand.tryCount, EasCommand.maxTryCount, EasCommand.syncMark, EasCommand.lastSyncTime, EasCommand.arg1, EasCommand.arg2, EasCommand.syncFrom, EasCommand.arg3 FROM EasCommand WHERE command IN $commandIndexes AND accountId = ? AND mailboxType IN $mailboxTypeIndexes
      """.trimMargin(), mapper, 1 + command.size + mailboxType.size) {
        command.forEachIndexed { index, command_ ->
          bindLong(index, command_)
        }
        // accountId must sit between the two IN lists, matching its position in the WHERE clause.
        bindLong(command.size, accountId)
        mailboxType.forEachIndexed { index, mailboxType_ ->
          bindLong(index + command.size + 1, mailboxType_)
        }
      }
    }

    override fun toString(): String = "EasCommand.sq:selectCommandItemsByTypes"
  }

  /**
   * Same arguments as SelectCommandItemsQuery. Only the added ORDER BY tryCount ASC differs.
   */
  private inner class SelectCommandsByAccountIdAndTypesQuery<out T : Any>(
    public val command: Long,
    public val accountId: Long,
    public val mailboxType: Collection<Long>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EasCommand", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EasCommand", listener = listener)
    }

    /**
     * Binding follows the single-collection layout: command at 0, accountId at 1, then the types
     * from index 2.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      val mailboxTypeIndexes = createArguments(count = mailboxType.size)
      return driver.executeQuery(null,
          """
      |SELECT EasCommand._id, EasCommand.command, EasCommand.mailboxId, EasCommand.mailboxType, EasCommand.accountId, EasCommand.tryCount, EasCommand.maxTryCount, EasCommand.syncMark, EasCommand.lastSyncTime, EasCommand.arg1, EasCommand.arg2, EasCommand.syncFrom, EasCommand.arg3 FROM EasCommand WHERE command = ? AND accountId = ? AND mailboxType IN $mailboxTypeIndexes  ORDER BY tryCount ASC
      """.trimMargin(), mapper, 2 + mailboxType.size) {
        bindLong(0, command)
        bindLong(1, accountId)
        mailboxType.forEachIndexed { index, mailboxType_ ->
          bindLong(index + 2, mailboxType_)
        }
      }
    }

    override fun toString(): String = "EasCommand.sq:selectCommandsByAccountIdAndTypes"
  }

  /**
   * Two-collection query with least-tried-first ordering. Its SQL text varies with both sizes, so
   * it is never cached by identifier.
   */
  private inner class SelectCommandsByTypesAccountIdAndTypesQuery<out T : Any>(
    public val command: Collection<Long>,
    public val accountId: Long,
    public val mailboxType: Collection<Long>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EasCommand", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EasCommand", listener = listener)
    }

    /**
     * Uses the same index layout as SelectCommandItemsByTypesQuery, with 1 plus both sizes bound
     * in total.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      val commandIndexes = createArguments(count = command.size)
      val mailboxTypeIndexes = createArguments(count = mailboxType.size)
      return driver.executeQuery(null,
          """
      |SELECT EasCommand._id, EasCommand.command, EasCommand.mailboxId, EasCommand.mailboxType, EasCommand.accountId, EasCommand.tryCount, EasCommand.maxTryCount, EasCommand.syncMark, EasCommand.lastSyncTime, EasCommand.arg1, EasCommand.arg2, EasCommand.syncFrom, EasCommand.arg3 FROM EasCommand WHERE command IN $commandIndexes AND accountId = ? AND mailboxType IN $mailboxTypeIndexes  ORDER BY tryCount ASC
      """.trimMargin(), mapper, 1 + command.size + mailboxType.size) {
        command.forEachIndexed { index, command_ ->
          bindLong(index, command_)
        }
        bindLong(command.size, accountId)
        mailboxType.forEachIndexed { index, mailboxType_ ->
          bindLong(index + command.size + 1, mailboxType_)
        }
      }
    }

    override fun toString(): String = "EasCommand.sq:selectCommandsByTypesAccountIdAndTypes"
  }

  /**
   * Adds a tryCount field bound after the mailbox types.
   */
  private inner class SelectCommandsByAccountIdAndTypesAndTryCountQuery<out T : Any>(
    public val command: Long,
    public val accountId: Long,
    public val mailboxType: Collection<Long>,
    public val tryCount: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EasCommand", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EasCommand", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      val mailboxTypeIndexes = createArguments(count = mailboxType.size)
      return driver.executeQuery(null,
          """
      |SELECT EasCommand._id, EasCommand.command, EasCommand.mailboxId, EasCommand.mailboxType, EasCommand.accountId, EasCommand.tryCount, EasCommand.maxTryCount, EasCommand.syncMark, EasCommand.lastSyncTime, EasCommand.arg1, EasCommand.arg2, EasCommand.syncFrom, EasCommand.arg3 FROM EasCommand WHERE command = ? AND accountId = ? AND mailboxType IN $mailboxTypeIndexes AND tryCount = ? ORDER BY tryCount ASC
      """.trimMargin(), mapper, 3 + mailboxType.size) {
        bindLong(0, command)
        bindLong(1, accountId)
        mailboxType.forEachIndexed { index, mailboxType_ ->
          bindLong(index + 2, mailboxType_)
        }
        // tryCount follows the last mailbox type. With two types it lands at index 4, after
        // command at 0, accountId at 1 and the types at 2 and 3.
        bindLong(mailboxType.size + 2, tryCount)
      }
    }

    override fun toString(): String = "EasCommand.sq:selectCommandsByAccountIdAndTypesAndTryCount"
  }

  /**
   * Four argument groups: the command list, accountId, the mailboxType list and tryCount.
   */
  private inner class SelectCommandsByTypesAccountIdAndTypesAndTryCountQuery<out T : Any>(
    public val command: Collection<Long>,
    public val accountId: Long,
    public val mailboxType: Collection<Long>,
    public val tryCount: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EasCommand", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EasCommand", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      val commandIndexes = createArguments(count = command.size)
      val mailboxTypeIndexes = createArguments(count = mailboxType.size)
      return driver.executeQuery(null,
          """
      |SELECT EasCommand._id, EasCommand.command, EasCommand.mailboxId, EasCommand.mailboxType, EasCommand.accountId, EasCommand.tryCount, EasCommand.maxTryCount, EasCommand.syncMark, EasCommand.lastSyncTime, EasCommand.arg1, EasCommand.arg2, EasCommand.syncFrom, EasCommand.arg3 FROM EasCommand WHERE command IN $commandIndexes AND accountId = ? AND mailboxType IN $mailboxTypeIndexes AND tryCount = ? ORDER BY tryCount ASC
      """.trimMargin(), mapper, 2 + command.size + mailboxType.size) {
        command.forEachIndexed { index, command_ ->
          bindLong(index, command_)
        }
        bindLong(command.size, accountId)
        mailboxType.forEachIndexed { index, mailboxType_ ->
          bindLong(index + command.size + 1, mailboxType_)
        }
        // tryCount is bound last, at command.size + mailboxType.size + 1, matching a total of 2
        // plus both sizes. For example, 2 commands and 3 types put it at index 6 of 7.
        bindLong(command.size + mailboxType.size + 1, tryCount)
      }
    }

    override fun toString(): String =
        "EasCommand.sq:selectCommandsByTypesAccountIdAndTypesAndTryCount"
  }

  /**
   * Two fixed arguments and fixed SQL, so this query keeps a cached statement identifier.
   */
  private inner class SelectCommandsByAccountIdQuery<out T : Any>(
    public val command: Long,
    public val accountId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EasCommand", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EasCommand", listener = listener)
    }

    /**
     * Filters on command and accountId only, so rows for every mailbox come back, least tried
     * first.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_992_550_738,
        """
    |SELECT EasCommand._id, EasCommand.command, EasCommand.mailboxId, EasCommand.mailboxType, EasCommand.accountId, EasCommand.tryCount, EasCommand.maxTryCount, EasCommand.syncMark, EasCommand.lastSyncTime, EasCommand.arg1, EasCommand.arg2, EasCommand.syncFrom, EasCommand.arg3 FROM EasCommand WHERE command = ? AND accountId = ? ORDER BY tryCount ASC
    """.trimMargin(), mapper, 2) {
      bindLong(0, command)
      bindLong(1, accountId)
    }

    override fun toString(): String = "EasCommand.sq:selectCommandsByAccountId"
  }
}
