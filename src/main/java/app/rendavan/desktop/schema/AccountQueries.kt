/*
 * Reads, writes and deletes rows of the Account table through a SQLDelight driver, and maps each
 * 71-column row into an Account by position. Every read is an AccountQuery that runs its SQL again
 * on each execution and listens on the "Account" table key. save and deleteById emit that key
 * after writing, so subscribed reads re-run. The SELECT lists, the INSERT column list, the binds
 * in save and the cursor reads in account all share one column order, so changing one means
 * changing all four. After save inserts a new row, selectLastInsertedRowId gives its id.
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
 * The Account table: one row a mail account, its host auth rows named by hostAuthKeyRecv and
 * hostAuthKeySend. Booleans are stored as 0 or 1.
 */
public class AccountQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Returns every account ordered by _id, or an empty list on an empty table. The number is the
   * statement's cache key for the driver.
   */
  public fun selectAll(): Query<Account> = AccountQuery(1_596_273_450, "selectAll",
      """SELECT Account._id, Account.displayName, Account.initialName, Account.emailAddress, Account.syncKey, Account.syncLookback, Account.syncInterval, Account.hostAuthKeyRecv, Account.hostAuthKeySend, Account.flags, Account.ewsFlags, Account.compatibilityUuid, Account.senderName, Account.ringtoneUri, Account.protocolVersion, Account.newMessageCount, Account.securitySyncKey, Account.policyKey, Account.pingDuration, Account.bodyTruncationSize, Account.certAlias, Account.userSyncWhenRoaming, Account.userAllowHtmlEmail, Account.peakSyncInterval, Account.calendarInterval, Account.galSearchRange, Account.messageFormat, Account.downloadOptions, Account.maxPingFolder, Account.syncSMS, Account.signedAlgorithm, Account.encryptedAlgorithm, Account.useSMIMEFlags, Account.autoSyncEnabled, Account.useSystemBackgroundData, Account.lastWakeupTriggerTime, Account.syncMark, Account.accountColor, Account.protocolType, Account.smimeSignedKey, Account.smimeEncryptedKey, Account.syncFlags, Account.migrationInfo, Account.usePlainQuery, Account.serverType, Account.alias, Account.primaryEmail, Account.newSignatureKey, Account.replySignatureKey, Account.connectedAccount, Account.photoKey, Account.ewsUrl, Account.ewsUseTrustAll, Account.evUrl, Account.evTrustAll, Account.deviceId, Account.autoDownloadLimitSize, Account.autoDownloadNetworkMode, Account.useHexFormatDeviceId, Account.exchangeBuildNumber, Account.ownerAccountKey, Account.accountExtraData, Account.categorySyncKey, Account.connectedEwsInfo, Account.extraFlags, Account.nfalValue, Account.extraData, Account.connectedDavInfo, Account.focusedServiceType, Account.sendMailAs, Account.defaultSendMailAsId FROM Account ORDER BY _id""", 0, {}) { cursor -> account(cursor) }

  /**
   * Binds _id as the only parameter; an id with no row yields no rows rather than failing.
   */
  public fun selectById(_id: Long): Query<Account> = AccountQuery(-2_055_089_303, "selectById",
      """SELECT Account._id, Account.displayName, Account.initialName, Account.emailAddress, Account.syncKey, Account.syncLookback, Account.syncInterval, Account.hostAuthKeyRecv, Account.hostAuthKeySend, Account.flags, Account.ewsFlags, Account.compatibilityUuid, Account.senderName, Account.ringtoneUri, Account.protocolVersion, Account.newMessageCount, Account.securitySyncKey, Account.policyKey, Account.pingDuration, Account.bodyTruncationSize, Account.certAlias, Account.userSyncWhenRoaming, Account.userAllowHtmlEmail, Account.peakSyncInterval, Account.calendarInterval, Account.galSearchRange, Account.messageFormat, Account.downloadOptions, Account.maxPingFolder, Account.syncSMS, Account.signedAlgorithm, Account.encryptedAlgorithm, Account.useSMIMEFlags, Account.autoSyncEnabled, Account.useSystemBackgroundData, Account.lastWakeupTriggerTime, Account.syncMark, Account.accountColor, Account.protocolType, Account.smimeSignedKey, Account.smimeEncryptedKey, Account.syncFlags, Account.migrationInfo, Account.usePlainQuery, Account.serverType, Account.alias, Account.primaryEmail, Account.newSignatureKey, Account.replySignatureKey, Account.connectedAccount, Account.photoKey, Account.ewsUrl, Account.ewsUseTrustAll, Account.evUrl, Account.evTrustAll, Account.deviceId, Account.autoDownloadLimitSize, Account.autoDownloadNetworkMode, Account.useHexFormatDeviceId, Account.exchangeBuildNumber, Account.ownerAccountKey, Account.accountExtraData, Account.categorySyncKey, Account.connectedEwsInfo, Account.extraFlags, Account.nfalValue, Account.extraData, Account.connectedDavInfo, Account.focusedServiceType, Account.sendMailAs, Account.defaultSendMailAsId FROM Account WHERE _id = ?""", 1, { bindLong(0, _id) }) { cursor -> account(cursor) }

  /**
   * Addresses are compared ignoring case.
   */
  public fun selectByEmailAddress(emailAddress: String?): Query<Account> =
      AccountQuery(1_482_399_110, "selectByEmailAddress",
      """SELECT Account._id, Account.displayName, Account.initialName, Account.emailAddress, Account.syncKey, Account.syncLookback, Account.syncInterval, Account.hostAuthKeyRecv, Account.hostAuthKeySend, Account.flags, Account.ewsFlags, Account.compatibilityUuid, Account.senderName, Account.ringtoneUri, Account.protocolVersion, Account.newMessageCount, Account.securitySyncKey, Account.policyKey, Account.pingDuration, Account.bodyTruncationSize, Account.certAlias, Account.userSyncWhenRoaming, Account.userAllowHtmlEmail, Account.peakSyncInterval, Account.calendarInterval, Account.galSearchRange, Account.messageFormat, Account.downloadOptions, Account.maxPingFolder, Account.syncSMS, Account.signedAlgorithm, Account.encryptedAlgorithm, Account.useSMIMEFlags, Account.autoSyncEnabled, Account.useSystemBackgroundData, Account.lastWakeupTriggerTime, Account.syncMark, Account.accountColor, Account.protocolType, Account.smimeSignedKey, Account.smimeEncryptedKey, Account.syncFlags, Account.migrationInfo, Account.usePlainQuery, Account.serverType, Account.alias, Account.primaryEmail, Account.newSignatureKey, Account.replySignatureKey, Account.connectedAccount, Account.photoKey, Account.ewsUrl, Account.ewsUseTrustAll, Account.evUrl, Account.evTrustAll, Account.deviceId, Account.autoDownloadLimitSize, Account.autoDownloadNetworkMode, Account.useHexFormatDeviceId, Account.exchangeBuildNumber, Account.ownerAccountKey, Account.accountExtraData, Account.categorySyncKey, Account.connectedEwsInfo, Account.extraFlags, Account.nfalValue, Account.extraData, Account.connectedDavInfo, Account.focusedServiceType, Account.sendMailAs, Account.defaultSendMailAsId FROM Account WHERE emailAddress = ? COLLATE NOCASE ORDER BY _id""", 1, {
    bindString(0, emailAddress)
  }) { cursor -> account(cursor) }

  /**
   * There is no ORDER BY here, so if several rows share a uuid their order is left to SQLite.
   */
  public fun selectByUuid(compatibilityUuid: String?): Query<Account> =
      AccountQuery(744_513_161, "selectByUuid", """SELECT Account._id, Account.displayName, Account.initialName, Account.emailAddress, Account.syncKey, Account.syncLookback, Account.syncInterval, Account.hostAuthKeyRecv, Account.hostAuthKeySend, Account.flags, Account.ewsFlags, Account.compatibilityUuid, Account.senderName, Account.ringtoneUri, Account.protocolVersion, Account.newMessageCount, Account.securitySyncKey, Account.policyKey, Account.pingDuration, Account.bodyTruncationSize, Account.certAlias, Account.userSyncWhenRoaming, Account.userAllowHtmlEmail, Account.peakSyncInterval, Account.calendarInterval, Account.galSearchRange, Account.messageFormat, Account.downloadOptions, Account.maxPingFolder, Account.syncSMS, Account.signedAlgorithm, Account.encryptedAlgorithm, Account.useSMIMEFlags, Account.autoSyncEnabled, Account.useSystemBackgroundData, Account.lastWakeupTriggerTime, Account.syncMark, Account.accountColor, Account.protocolType, Account.smimeSignedKey, Account.smimeEncryptedKey, Account.syncFlags, Account.migrationInfo, Account.usePlainQuery, Account.serverType, Account.alias, Account.primaryEmail, Account.newSignatureKey, Account.replySignatureKey, Account.connectedAccount, Account.photoKey, Account.ewsUrl, Account.ewsUseTrustAll, Account.evUrl, Account.evTrustAll, Account.deviceId, Account.autoDownloadLimitSize, Account.autoDownloadNetworkMode, Account.useHexFormatDeviceId, Account.exchangeBuildNumber, Account.ownerAccountKey, Account.accountExtraData, Account.categorySyncKey, Account.connectedEwsInfo, Account.extraFlags, Account.nfalValue, Account.extraData, Account.connectedDavInfo, Account.focusedServiceType, Account.sendMailAs, Account.defaultSendMailAsId FROM Account WHERE compatibilityUuid = ?""", 1, {
    // As with the email lookup, a null uuid binds NULL and matches no row.
    bindString(0, compatibilityUuid)
  }) { cursor -> account(cursor) }

  /**
   * count(*) always yields exactly one non-NULL row, so the !! holds; an empty table gives 0.
   * Being an AccountQuery, it also re-runs when Account changes.
   */
  public fun count(): Query<Long> = AccountQuery(166_233_012, "count",
      """SELECT count(*) FROM Account""", 0, {}) { cursor -> cursor.getLong(0)!! }

  /**
   * Built with no table key, so no listener is attached and it never re-runs on changes. SQLite
   * keeps last_insert_rowid per connection, so read it right after save on the same connection,
   * for example inside one transaction.
   */
  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(-1_104_018_128,
      driver, "Account.sq", "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Inserts the row, or replaces the one with the same _id; an _id of 0 or less inserts a new row,
   * whose id selectLastInsertedRowId then gives.
   */
  public fun save(Account: Account) {
    // On a conflict, INSERT OR REPLACE deletes the old row and inserts the new one. A save with an
    // existing _id therefore rewrites every column from the object and keeps none of the old
    // values. The 71 passed to the driver must equal both the placeholder count and the number of
    // binds below.
    driver.execute(560_014_904, """
    |INSERT OR REPLACE INTO Account (_id, displayName, initialName, emailAddress, syncKey, syncLookback, syncInterval, hostAuthKeyRecv, hostAuthKeySend, flags, ewsFlags, compatibilityUuid, senderName, ringtoneUri, protocolVersion, newMessageCount, securitySyncKey, policyKey, pingDuration, bodyTruncationSize, certAlias, userSyncWhenRoaming, userAllowHtmlEmail, peakSyncInterval, calendarInterval, galSearchRange, messageFormat, downloadOptions, maxPingFolder, syncSMS, signedAlgorithm, encryptedAlgorithm, useSMIMEFlags, autoSyncEnabled, useSystemBackgroundData, lastWakeupTriggerTime, syncMark, accountColor, protocolType, smimeSignedKey, smimeEncryptedKey, syncFlags, migrationInfo, usePlainQuery, serverType, alias, primaryEmail, newSignatureKey, replySignatureKey, connectedAccount, photoKey, ewsUrl, ewsUseTrustAll, evUrl, evTrustAll, deviceId, autoDownloadLimitSize, autoDownloadNetworkMode, useHexFormatDeviceId, exchangeBuildNumber, ownerAccountKey, accountExtraData, categorySyncKey, connectedEwsInfo, extraFlags, nfalValue, extraData, connectedDavInfo, focusedServiceType, sendMailAs, defaultSendMailAsId)
    |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 71) {
      // An _id of 0 or -1 becomes null and binds NULL, so SQLite picks the id; an _id of 12 binds
      // 12 and replaces row 12 if it exists.
      bindLong(0, Account._id.takeIf { it > 0 })
      // Nullable strings bind SQL NULL when null; the bind indexes run from 0 to 70 in the column
      // list's order.
      bindString(1, Account.displayName)
      bindString(2, Account.initialName)
      bindString(3, Account.emailAddress)
      bindString(4, Account.syncKey)
      bindLong(5, Account.syncLookback)
      bindLong(6, Account.syncInterval)
      // The two host auth rows are stored here only as keys; save writes nothing to any host auth
      // table itself.
      bindLong(7, Account.hostAuthKeyRecv)
      bindLong(8, Account.hostAuthKeySend)
      bindLong(9, Account.flags)
      bindLong(10, Account.ewsFlags)
      bindString(11, Account.compatibilityUuid)
      bindString(12, Account.senderName)
      bindString(13, Account.ringtoneUri)
      bindString(14, Account.protocolVersion)
      bindLong(15, Account.newMessageCount)
      bindString(16, Account.securitySyncKey)
      bindLong(17, Account.policyKey)
      bindLong(18, Account.pingDuration)
      bindLong(19, Account.bodyTruncationSize)
      bindString(20, Account.certAlias)
      bindLong(21, Account.userSyncWhenRoaming)
      bindLong(22, Account.userAllowHtmlEmail)
      bindLong(23, Account.peakSyncInterval)
      bindLong(24, Account.calendarInterval)
      bindLong(25, Account.galSearchRange)
      bindLong(26, Account.messageFormat)
      bindLong(27, Account.downloadOptions)
      bindLong(28, Account.maxPingFolder)
      bindLong(29, Account.syncSMS)
      bindLong(30, Account.signedAlgorithm)
      bindLong(31, Account.encryptedAlgorithm)
      bindLong(32, Account.useSMIMEFlags)
      bindLong(33, Account.autoSyncEnabled)
      bindLong(34, Account.useSystemBackgroundData)
      bindLong(35, Account.lastWakeupTriggerTime)
      bindLong(36, Account.syncMark)
      bindLong(37, Account.accountColor)
      bindLong(38, Account.protocolType)
      bindString(39, Account.smimeSignedKey)
      bindString(40, Account.smimeEncryptedKey)
      bindLong(41, Account.syncFlags)
      bindLong(42, Account.migrationInfo)
      bindLong(43, Account.usePlainQuery)
      bindString(44, Account.serverType)
      bindString(45, Account.alias)
      bindString(46, Account.primaryEmail)
      bindLong(47, Account.newSignatureKey)
      bindLong(48, Account.replySignatureKey)
      bindString(49, Account.connectedAccount)
      bindString(50, Account.photoKey)
      bindString(51, Account.ewsUrl)
      bindLong(52, Account.ewsUseTrustAll)
      bindString(53, Account.evUrl)
      bindLong(54, Account.evTrustAll)
      bindString(55, Account.deviceId)
      bindLong(56, Account.autoDownloadLimitSize)
      bindLong(57, Account.autoDownloadNetworkMode)
      bindLong(58, Account.useHexFormatDeviceId)
      bindString(59, Account.exchangeBuildNumber)
      bindLong(60, Account.ownerAccountKey)
      bindString(61, Account.accountExtraData)
      bindString(62, Account.categorySyncKey)
      bindString(63, Account.connectedEwsInfo)
      bindLong(64, Account.extraFlags)
      bindString(65, Account.nfalValue)
      bindString(66, Account.extraData)
      bindString(67, Account.connectedDavInfo)
      bindLong(68, Account.focusedServiceType)
      bindString(69, Account.sendMailAs)
      // Index 70 is the 71st and last placeholder, matching defaultSendMailAsId at the end of the
      // column list.
      bindLong(70, Account.defaultSendMailAsId)
    }
    // Tells listeners of queries keyed on "Account" about the write. Inside a transaction,
    // TransacterImpl holds the notice until the transaction ends instead of sending it at once.
    notifyQueries(560_014_904) { emit ->
      emit("Account")
    }
  }

  /**
   * Deletes the row with this _id; an id with no row deletes nothing.
   */
  public fun deleteById(_id: Long) {
    driver.execute(1_365_456_024, """DELETE FROM Account WHERE _id = ?""", 1) {
      bindLong(0, _id)
    }
    // Emitted even when no row matched, so listening queries may re-run with unchanged results.
    notifyQueries(1_365_456_024) { emit ->
      emit("Account")
    }
  }

  /**
   * Builds an Account from a cursor row of one of the SELECT lists above, reading each column by
   * its index in that list. Each getLong(...)!! throws NullPointerException if its column is NULL,
   * so those columns must always hold a value; the getString columns may be NULL.
   */
  private fun account(cursor: SqlCursor): Account = Account(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getLong(15)!!,
      cursor.getString(16),
      cursor.getLong(17)!!,
      cursor.getLong(18)!!,
      cursor.getLong(19)!!,
      cursor.getString(20),
      cursor.getLong(21)!!,
      cursor.getLong(22)!!,
      cursor.getLong(23)!!,
      cursor.getLong(24)!!,
      cursor.getLong(25)!!,
      cursor.getLong(26)!!,
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getLong(29)!!,
      cursor.getLong(30)!!,
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getLong(34)!!,
      cursor.getLong(35)!!,
      cursor.getLong(36)!!,
      cursor.getLong(37)!!,
      cursor.getLong(38)!!,
      cursor.getString(39),
      cursor.getString(40),
      cursor.getLong(41)!!,
      cursor.getLong(42)!!,
      cursor.getLong(43)!!,
      cursor.getString(44),
      cursor.getString(45),
      cursor.getString(46),
      cursor.getLong(47)!!,
      cursor.getLong(48)!!,
      cursor.getString(49),
      cursor.getString(50),
      cursor.getString(51),
      cursor.getLong(52)!!,
      cursor.getString(53),
      cursor.getLong(54)!!,
      cursor.getString(55),
      cursor.getLong(56)!!,
      cursor.getLong(57)!!,
      cursor.getLong(58)!!,
      cursor.getString(59),
      cursor.getLong(60)!!,
      cursor.getString(61),
      cursor.getString(62),
      cursor.getString(63),
      cursor.getLong(64)!!,
      cursor.getString(65),
      cursor.getString(66),
      cursor.getString(67),
      cursor.getLong(68)!!,
      cursor.getString(69),
      cursor.getLong(70)!!
  )

  /**
   * A Query that binds its fixed parameters each time it runs, so every execution reads the
   * current table. parameters is the number of ? marks the driver expects, and binders fills them.
   */
  private inner class AccountQuery<out T : Any>(
    private val identifier: Int?,
    private val label: String,
    private val sql: String,
    private val parameters: Int,
    private val binders: SqlPreparedStatement.() -> Unit,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    // Registers on the "Account" key, the same key that save and deleteById emit, so any change
    // made through them reaches this query's listeners.
    override fun addListener(listener: Listener) {
      driver.addListener("Account", listener = listener)
    }

    // Unregisters only the listener object that was passed to addListener.
    override fun removeListener(listener: Listener) {
      driver.removeListener("Account", listener = listener)
    }

    // Runs the SQL afresh on every execute; identifier lets the driver reuse one prepared
    // statement for the same text.
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(identifier, sql, mapper, parameters, binders)

    // Yields labels such as "Account.sq:selectById" when the query is printed or logged.
    override fun toString(): String = "Account.sq:$label"
  }
}
