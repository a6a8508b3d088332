/*
 * Reads and writes the Policy table. The two reads are PolicyQuery objects that share one row
 * mapper, policy(), and listen under the "Policy" key. save, deleteAll and deleteById all notify
 * that key, so observers re-run after any write. save is an insert-or-replace keyed by _id, and
 * selectLastInsertedRowId is a plain ExecutableQuery with no listener, to be run right after save
 * to learn a new row's id.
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
 * The Policy table: the security policies servers set on their accounts (an account names its own
 * by policyKey). Booleans are stored as 0 or 1.
 */
public class PolicyQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Lists every policy, oldest _id first; its column list is the same as selectById's and save's,
   * and policy() depends on that order.
   */
  public fun selectAll(): Query<Policy> = PolicyQuery(-1_974_305_787, "selectAll",
      """SELECT Policy._id, Policy.passwordMode, Policy.passwordMinLength, Policy.passwordMaxFails, Policy.passwordExpirationDays, Policy.passwordHistory, Policy.passwordComplexChars, Policy.maxScreenLockTime, Policy.requireRemoteWipe, Policy.requireEncryption, Policy.requireEncryptionExternal, Policy.requireManualSyncWhenRoaming, Policy.dontAllowCamera, Policy.dontAllowAttachments, Policy.dontAllowHtml, Policy.maxAttachmentSize, Policy.maxTextTruncationSize, Policy.maxHtmlTruncationSize, Policy.maxEmailLookback, Policy.maxCalendarLookback, Policy.passwordRecoveryEnabled, Policy.protocolPoliciesEnforced, Policy.protocolPoliciesUnsupported, Policy.allowBluetooth, Policy.dontAllowSimpleDevicePassword, Policy.dontAllowStorageCard, Policy.dontAllowUnsignedApplications, Policy.dontAllowWiFi, Policy.dontAllowTextMessaging, Policy.dontAllowIrDA, Policy.dontAllowDesktopSync, Policy.dontAllowBrowser, Policy.dontAllowConsumerEmail, Policy.dontAllowRemoteDesktop, Policy.dontAllowInternetSharing, Policy.requireEncryptedSMIMEMessages, Policy.allowSMIMESoftCerts, Policy.allowSMIMEEncryptionAlgorithmNegotiation, Policy.requireSignedSMIMEMessages, Policy.requireSignedSMIMEAlgorithm, Policy.requireEncryptionSMIMEAlgorithm, Policy.dontAllowPop3Imap, Policy.dontAllowUnsignedInstallationPackages, Policy.unapprovedInRomApplicationList, Policy.approvedInRomApplicationList, Policy.alphanumericDevicePasswordRequired, Policy.requireAccountOnlyRemoteWipe FROM Policy ORDER BY _id""", 0, {}) { cursor -> policy(cursor) }

  /**
   * Has no ORDER BY; an unknown _id yields no row, so executeAsOneOrNull gives null.
   */
  public fun selectById(_id: Long): Query<Policy> = PolicyQuery(-1_073_895_954, "selectById",
      """SELECT Policy._id, Policy.passwordMode, Policy.passwordMinLength, Policy.passwordMaxFails, Policy.passwordExpirationDays, Policy.passwordHistory, Policy.passwordComplexChars, Policy.maxScreenLockTime, Policy.requireRemoteWipe, Policy.requireEncryption, Policy.requireEncryptionExternal, Policy.requireManualSyncWhenRoaming, Policy.dontAllowCamera, Policy.dontAllowAttachments, Policy.dontAllowHtml, Policy.maxAttachmentSize, Policy.maxTextTruncationSize, Policy.maxHtmlTruncationSize, Policy.maxEmailLookback, Policy.maxCalendarLookback, Policy.passwordRecoveryEnabled, Policy.protocolPoliciesEnforced, Policy.protocolPoliciesUnsupported, Policy.allowBluetooth, Policy.dontAllowSimpleDevicePassword, Policy.dontAllowStorageCard, Policy.dontAllowUnsignedApplications, Policy.dontAllowWiFi, Policy.dontAllowTextMessaging, Policy.dontAllowIrDA, Policy.dontAllowDesktopSync, Policy.dontAllowBrowser, Policy.dontAllowConsumerEmail, Policy.dontAllowRemoteDesktop, Policy.dontAllowInternetSharing, Policy.requireEncryptedSMIMEMessages, Policy.allowSMIMESoftCerts, Policy.allowSMIMEEncryptionAlgorithmNegotiation, Policy.requireSignedSMIMEMessages, Policy.requireSignedSMIMEAlgorithm, Policy.requireEncryptionSMIMEAlgorithm, Policy.dontAllowPop3Imap, Policy.dontAllowUnsignedInstallationPackages, Policy.unapprovedInRomApplicationList, Policy.approvedInRomApplicationList, Policy.alphanumericDevicePasswordRequired, Policy.requireAccountOnlyRemoteWipe FROM Policy WHERE _id = ?""", 1, { bindLong(0, _id) }) { cursor -> policy(cursor) }

  /**
   * last_insert_rowid() belongs to the connection, so this gives save's new id only when it runs
   * on the same connection before any other insert, e.g. inside the same transaction; as an
   * ExecutableQuery it cannot be observed.
   */
  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(-348_835_125,
      driver, "Policy.sq", "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Inserts the row, or replaces the one with the same _id; an _id of 0 or less inserts a new row,
   * whose id selectLastInsertedRowId then gives.
   */
  public fun save(Policy: Policy) {
    // The 47 placeholders match the 47 columns in order; adding a column means changing the list,
    // the count, the bindings and policy() together.
    driver.execute(263_880_829, """
    |INSERT OR REPLACE INTO Policy (_id, passwordMode, passwordMinLength, passwordMaxFails, passwordExpirationDays, passwordHistory, passwordComplexChars, maxScreenLockTime, requireRemoteWipe, requireEncryption, requireEncryptionExternal, requireManualSyncWhenRoaming, dontAllowCamera, dontAllowAttachments, dontAllowHtml, maxAttachmentSize, maxTextTruncationSize, maxHtmlTruncationSize, maxEmailLookback, maxCalendarLookback, passwordRecoveryEnabled, protocolPoliciesEnforced, protocolPoliciesUnsupported, allowBluetooth, dontAllowSimpleDevicePassword, dontAllowStorageCard, dontAllowUnsignedApplications, dontAllowWiFi, dontAllowTextMessaging, dontAllowIrDA, dontAllowDesktopSync, dontAllowBrowser, dontAllowConsumerEmail, dontAllowRemoteDesktop, dontAllowInternetSharing, requireEncryptedSMIMEMessages, allowSMIMESoftCerts, allowSMIMEEncryptionAlgorithmNegotiation, requireSignedSMIMEMessages, requireSignedSMIMEAlgorithm, requireEncryptionSMIMEAlgorithm, dontAllowPop3Imap, dontAllowUnsignedInstallationPackages, unapprovedInRomApplicationList, approvedInRomApplicationList, alphanumericDevicePasswordRequired, requireAccountOnlyRemoteWipe)
    |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 47) {
      // An _id of 0 or less is bound as NULL, so SQLite picks a fresh id; e.g. _id 0 inserts a new
      // row, while _id 7 replaces row 7 whole, with REPLACE deleting the old row so no column
      // keeps its old value.
      bindLong(0, Policy._id.takeIf { it > 0 })
      bindLong(1, Policy.passwordMode)
      bindLong(2, Policy.passwordMinLength)
      bindLong(3, Policy.passwordMaxFails)
      bindLong(4, Policy.passwordExpirationDays)
      bindLong(5, Policy.passwordHistory)
      bindLong(6, Policy.passwordComplexChars)
      bindLong(7, Policy.maxScreenLockTime)
      bindLong(8, Policy.requireRemoteWipe)
      bindLong(9, Policy.requireEncryption)
      bindLong(10, Policy.requireEncryptionExternal)
      bindLong(11, Policy.requireManualSyncWhenRoaming)
      bindLong(12, Policy.dontAllowCamera)
      bindLong(13, Policy.dontAllowAttachments)
      bindLong(14, Policy.dontAllowHtml)
      bindLong(15, Policy.maxAttachmentSize)
      bindLong(16, Policy.maxTextTruncationSize)
      bindLong(17, Policy.maxHtmlTruncationSize)
      bindLong(18, Policy.maxEmailLookback)
      bindLong(19, Policy.maxCalendarLookback)
      bindLong(20, Policy.passwordRecoveryEnabled)
      // The two protocol-policy texts here and the two application lists at 43 and 44 are the only
      // nullable columns; bindString with null stores SQL NULL.
      bindString(21, Policy.protocolPoliciesEnforced)
      bindString(22, Policy.protocolPoliciesUnsupported)
      bindLong(23, Policy.allowBluetooth)
      bindLong(24, Policy.dontAllowSimpleDevicePassword)
      bindLong(25, Policy.dontAllowStorageCard)
      bindLong(26, Policy.dontAllowUnsignedApplications)
      bindLong(27, Policy.dontAllowWiFi)
      bindLong(28, Policy.dontAllowTextMessaging)
      bindLong(29, Policy.dontAllowIrDA)
      bindLong(30, Policy.dontAllowDesktopSync)
      bindLong(31, Policy.dontAllowBrowser)
      bindLong(32, Policy.dontAllowConsumerEmail)
      bindLong(33, Policy.dontAllowRemoteDesktop)
      bindLong(34, Policy.dontAllowInternetSharing)
      bindLong(35, Policy.requireEncryptedSMIMEMessages)
      bindLong(36, Policy.allowSMIMESoftCerts)
      bindLong(37, Policy.allowSMIMEEncryptionAlgorithmNegotiation)
      bindLong(38, Policy.requireSignedSMIMEMessages)
      bindLong(39, Policy.requireSignedSMIMEAlgorithm)
      bindLong(40, Policy.requireEncryptionSMIMEAlgorithm)
      bindLong(41, Policy.dontAllowPop3Imap)
      bindLong(42, Policy.dontAllowUnsignedInstallationPackages)
      bindString(43, Policy.unapprovedInRomApplicationList)
      bindString(44, Policy.approvedInRomApplicationList)
      bindLong(45, Policy.alphanumericDevicePasswordRequired)
      bindLong(46, Policy.requireAccountOnlyRemoteWipe)
    }
    // Notifies once for the whole row, whether it was inserted or replaced.
    notifyQueries(263_880_829) { emit ->
      emit("Policy")
    }
  }

  public fun deleteAll() {
    driver.execute(-617_039_626, """DELETE FROM Policy""", 0)
    notifyQueries(-617_039_626) { emit ->
      emit("Policy")
    }
  }

  /**
   * An unknown _id deletes nothing but still notifies listeners.
   */
  public fun deleteById(_id: Long) {
    driver.execute(-1_948_317_923, """DELETE FROM Policy WHERE _id = ?""", 1) {
      bindLong(0, _id)
    }
    notifyQueries(-1_948_317_923) { emit ->
      emit("Policy")
    }
  }

  /**
   * Builds a Policy from a row by position, 0 to 46 in the SELECT's column order; indices 21, 22,
   * 43 and 44 are read as nullable strings, and every other column as a Long that must not be
   * NULL, or !! throws.
   */
  private fun policy(cursor: SqlCursor): Policy = Policy(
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
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      cursor.getLong(18)!!,
      cursor.getLong(19)!!,
      cursor.getLong(20)!!,
      cursor.getString(21),
      cursor.getString(22),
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
      cursor.getLong(39)!!,
      cursor.getLong(40)!!,
      cursor.getLong(41)!!,
      cursor.getLong(42)!!,
      cursor.getString(43),
      cursor.getString(44),
      cursor.getLong(45)!!,
      cursor.getLong(46)!!
  )

  /**
   * A Query for Policy rows whose result type T comes from the caller's mapper; identifier is
   * nullable because driver.executeQuery takes null to mean no statement caching, though both
   * reads here pass a number.
   */
  private inner class PolicyQuery<out T : Any>(
    private val identifier: Int?,
    private val label: String,
    private val sql: String,
    private val parameters: Int,
    private val binders: SqlPreparedStatement.() -> Unit,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    // Registers under "Policy", the key that every write in this class emits.
    override fun addListener(listener: Listener) {
      driver.addListener("Policy", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Policy", listener = listener)
    }

    // Runs the stored SQL afresh on each call and re-applies binders, so selectById always binds
    // the _id it was made with.
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(identifier, sql, mapper, parameters, binders)

    // Labels the query as Policy.sq plus its name, e.g. Policy.sq:selectById.
    override fun toString(): String = "Policy.sq:$label"
  }
}
