/*
 * Reads and writes the Mailbox table, and the InitSyncItem queue of server ids a mailbox still has
 * to download, through a SQLDelight SqlDriver. Each read builds a MailboxQuery from its SQL text,
 * placeholder count and binder. Mailbox reads share the SELECT column list, and mailbox() passes
 * those 49 columns by index to a MailboxColumns mapper; the overloads without a mapper use a
 * nested mapper object that builds a Mailbox. A MailboxQuery listens on the tables it names, and
 * each write runs its statement and then emits its table through notifyQueries, which tells those
 * listeners to run again. SELECT, mailbox(), MailboxColumns, the mappers and save all share one
 * column order.
 */
package app.rendavan.desktop.schema

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement
import kotlin.jvm.functions.FunctionN

/**
 * A mapper of the 49 Mailbox columns, in table order.
 */
public typealias MailboxColumns<T> = (
  _id: Long,
  displayName: String?,
  serverId: String?,
  parentServerId: String?,
  parentKey: Long?,
  accountKey: Long?,
  type: Long,
  delimiter: Long?,
  syncKey: String?,
  syncLookback: Long?,
  syncInterval: Long?,
  syncTime: Long?,
  unreadCount: Long?,
  flagVisible: Long?,
  flags: Long,
  visibleLimit: Long?,
  syncStatus: String?,
  messageCount: Long,
  lastTouchedTime: Long?,
  uiSyncStatus: Long?,
  uiLastSyncResult: Long?,
  lastNotifiedMessageKey: Long,
  lastNotifiedMessageCount: Long,
  totalCount: Long?,
  hierarchicalName: String?,
  lastFullSyncTime: Long?,
  suspendSync: Long,
  attemptDate: Long,
  earliestDate: Long,
  favoriteFlags: Long,
  isExpended: Long,
  favoriteOrder: Long,
  viewOption: Long,
  shareFlags: Long,
  syncResult: String?,
  syncErrorDetails: String?,
  ewsInfo: String?,
  folderPermission: String?,
  color: Long?,
  lastSyncLookback: Long?,
  flags2: Long,
  eTag: String?,
  extraGsuite: String?,
  inboxCategory: Long?,
  connectedEwsId: String?,
  extraDav: String?,
  nextPageToken: String?,
  shortDisplayName: String?,
  remoteMailboxInfo: String?,
) -> T

/**
 * Extends TransacterImpl, which supplies the driver, notifyQueries and createArguments used below;
 * the class keeps no fields of its own.
 */
public class MailboxQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Builds a Mailbox from 49 values in column order. getMailbox and mailboxesByAccount pass its
   * invoke as their mapper, so each cursor row reaches it as the 49 entries of _args.
   */
  internal object MailboxRowMapper : FunctionN<Mailbox> {
      /**
       * Reports 49 to FunctionN callers, the same count as the Mailbox columns, the MailboxColumns
       * parameters and the size check below.
       */
      override val arity: Int
        get() = 49

      /**
       * Non-null columns are read through Number and toLong, so any numeric box works: an Int 7 at
       * index 0 gives _id 7L. Nullable Long columns are cast straight to Long?, so null passes but
       * a boxed Int there throws ClassCastException. A null at a non-null index also throws.
       */
      override fun invoke(vararg _args: Any?): Mailbox {
        // A call with 48 or 50 values fails here with IllegalArgumentException before any cast, so
        // no half-read row reaches Mailbox.
        require(_args.size == 49) { "Expected 49 arguments" }
        // Named arguments tie each index to its field, so the index, not the position in this
        // call, must match the column order of SELECT.
        return Mailbox (
          _id = (_args[0] as Number).toLong(),
          displayName = _args[1] as String?,
          serverId = _args[2] as String?,
          parentServerId = _args[3] as String?,
          parentKey = _args[4] as Long?,
          accountKey = _args[5] as Long?,
          type = (_args[6] as Number).toLong(),
          delimiter = _args[7] as Long?,
          syncKey = _args[8] as String?,
          syncLookback = _args[9] as Long?,
          syncInterval = _args[10] as Long?,
          syncTime = _args[11] as Long?,
          unreadCount = _args[12] as Long?,
          flagVisible = _args[13] as Long?,
          flags = (_args[14] as Number).toLong(),
          visibleLimit = _args[15] as Long?,
          syncStatus = _args[16] as String?,
          messageCount = (_args[17] as Number).toLong(),
          lastTouchedTime = _args[18] as Long?,
          uiSyncStatus = _args[19] as Long?,
          uiLastSyncResult = _args[20] as Long?,
          lastNotifiedMessageKey = (_args[21] as Number).toLong(),
          lastNotifiedMessageCount = (_args[22] as Number).toLong(),
          totalCount = _args[23] as Long?,
          hierarchicalName = _args[24] as String?,
          lastFullSyncTime = _args[25] as Long?,
          suspendSync = (_args[26] as Number).toLong(),
          attemptDate = (_args[27] as Number).toLong(),
          earliestDate = (_args[28] as Number).toLong(),
          favoriteFlags = (_args[29] as Number).toLong(),
          isExpended = (_args[30] as Number).toLong(),
          favoriteOrder = (_args[31] as Number).toLong(),
          viewOption = (_args[32] as Number).toLong(),
          shareFlags = (_args[33] as Number).toLong(),
          syncResult = _args[34] as String?,
          syncErrorDetails = _args[35] as String?,
          ewsInfo = _args[36] as String?,
          folderPermission = _args[37] as String?,
          color = _args[38] as Long?,
          lastSyncLookback = _args[39] as Long?,
          flags2 = (_args[40] as Number).toLong(),
          eTag = _args[41] as String?,
          extraGsuite = _args[42] as String?,
          inboxCategory = _args[43] as Long?,
          connectedEwsId = _args[44] as String?,
          extraDav = _args[45] as String?,
          nextPageToken = _args[46] as String?,
          shortDisplayName = _args[47] as String?,
          remoteMailboxInfo = _args[48] as String?
        )
      }
  }

  // Maps a 49-column mailbox row to a Mailbox.
  internal object ChildFoldersByParentKeyMapper : FunctionN<Mailbox> {
      /**
       * Same count as the typed invoke below takes, so a FunctionN caller and the typed overload
       * see one shape.
       */
      override val arity: Int
        get() = 49

      /**
       * The path for callers that hold this object as a FunctionN; it checks the count, casts each
       * value by index, and forwards to the typed invoke.
       */
      override fun invoke(vararg values: Any?): Mailbox {
          // Rejects any other count up front; 0 values, for example, throw here rather than
          // failing on the first index read.
          if (values.size != 49) {
              throw IllegalArgumentException("Expected 49 arguments")
          }
          // Casts follow the same rule as MailboxRowMapper: non-null columns go through
          // Number.toLong and nullable ones are cast as Long? or String?, so a value of the wrong
          // type throws ClassCastException during this call.
          return invoke(
              _id = (values[0] as Number).toLong(),
              displayName = (values[1] as String?),
              serverId = (values[2] as String?),
              parentServerId = (values[3] as String?),
              parentKey_ = (values[4] as Long?),
              accountKey_ = (values[5] as Long?),
              type = (values[6] as Number).toLong(),
              delimiter = (values[7] as Long?),
              syncKey = (values[8] as String?),
              syncLookback = (values[9] as Long?),
              syncInterval = (values[10] as Long?),
              syncTime = (values[11] as Long?),
              unreadCount = (values[12] as Long?),
              flagVisible = (values[13] as Long?),
              flags = (values[14] as Number).toLong(),
              visibleLimit = (values[15] as Long?),
              syncStatus = (values[16] as String?),
              messageCount = (values[17] as Number).toLong(),
              lastTouchedTime = (values[18] as Long?),
              uiSyncStatus = (values[19] as Long?),
              uiLastSyncResult = (values[20] as Long?),
              lastNotifiedMessageKey = (values[21] as Number).toLong(),
              lastNotifiedMessageCount = (values[22] as Number).toLong(),
              totalCount = (values[23] as Long?),
              hierarchicalName = (values[24] as String?),
              lastFullSyncTime = (values[25] as Long?),
              suspendSync = (values[26] as Number).toLong(),
              attemptDate = (values[27] as Number).toLong(),
              earliestDate = (values[28] as Number).toLong(),
              favoriteFlags = (values[29] as Number).toLong(),
              isExpended = (values[30] as Number).toLong(),
              favoriteOrder = (values[31] as Number).toLong(),
              viewOption = (values[32] as Number).toLong(),
              shareFlags = (values[33] as Number).toLong(),
              syncResult = (values[34] as String?),
              syncErrorDetails = (values[35] as String?),
              ewsInfo = (values[36] as String?),
              folderPermission = (values[37] as String?),
              color = (values[38] as Long?),
              lastSyncLookback = (values[39] as Long?),
              flags2 = (values[40] as Number).toLong(),
              eTag = (values[41] as String?),
              extraGsuite = (values[42] as String?),
              inboxCategory = (values[43] as Long?),
              connectedEwsId = (values[44] as String?),
              extraDav = (values[45] as String?),
              nextPageToken = (values[46] as String?),
              shortDisplayName = (values[47] as String?),
              remoteMailboxInfo = (values[48] as String?)
          )
      }

      /**
       * childFoldersByParentKey passes ChildFoldersByParentKeyMapper::invoke where a 49-parameter
       * MailboxColumns is expected, which selects this typed overload. Rows from the cursor
       * therefore reach Mailbox without the casts above. Arguments go to Mailbox by position, so
       * their order must stay the column order.
       */
      fun invoke(
          _id: kotlin.Long,
          displayName: kotlin.String?,
          serverId: kotlin.String?,
          parentServerId: kotlin.String?,
          parentKey_: kotlin.Long?,
          accountKey_: kotlin.Long?,
          type: kotlin.Long,
          delimiter: kotlin.Long?,
          syncKey: kotlin.String?,
          syncLookback: kotlin.Long?,
          syncInterval: kotlin.Long?,
          syncTime: kotlin.Long?,
          unreadCount: kotlin.Long?,
          flagVisible: kotlin.Long?,
          flags: kotlin.Long,
          visibleLimit: kotlin.Long?,
          syncStatus: kotlin.String?,
          messageCount: kotlin.Long,
          lastTouchedTime: kotlin.Long?,
          uiSyncStatus: kotlin.Long?,
          uiLastSyncResult: kotlin.Long?,
          lastNotifiedMessageKey: kotlin.Long,
          lastNotifiedMessageCount: kotlin.Long,
          totalCount: kotlin.Long?,
          hierarchicalName: kotlin.String?,
          lastFullSyncTime: kotlin.Long?,
          suspendSync: kotlin.Long,
          attemptDate: kotlin.Long,
          earliestDate: kotlin.Long,
          favoriteFlags: kotlin.Long,
          isExpended: kotlin.Long,
          favoriteOrder: kotlin.Long,
          viewOption: kotlin.Long,
          shareFlags: kotlin.Long,
          syncResult: kotlin.String?,
          syncErrorDetails: kotlin.String?,
          ewsInfo: kotlin.String?,
          folderPermission: kotlin.String?,
          color: kotlin.Long?,
          lastSyncLookback: kotlin.Long?,
          flags2: kotlin.Long,
          eTag: kotlin.String?,
          extraGsuite: kotlin.String?,
          inboxCategory: kotlin.Long?,
          connectedEwsId: kotlin.String?,
          extraDav: kotlin.String?,
          nextPageToken: kotlin.String?,
          shortDisplayName: kotlin.String?,
          remoteMailboxInfo: kotlin.String?,
      ): Mailbox = Mailbox(
          _id,
          displayName,
          serverId,
          parentServerId,
          parentKey_,
          accountKey_,
          type,
          delimiter,
          syncKey,
          syncLookback,
          syncInterval,
          syncTime,
          unreadCount,
          flagVisible,
          flags,
          visibleLimit,
          syncStatus,
          messageCount,
          lastTouchedTime,
          uiSyncStatus,
          uiLastSyncResult,
          lastNotifiedMessageKey,
          lastNotifiedMessageCount,
          totalCount,
          hierarchicalName,
          lastFullSyncTime,
          suspendSync,
          attemptDate,
          earliestDate,
          favoriteFlags,
          isExpended,
          favoriteOrder,
          viewOption,
          shareFlags,
          syncResult,
          syncErrorDetails,
          ewsInfo,
          folderPermission,
          color,
          lastSyncLookback,
          flags2,
          eTag,
          extraGsuite,
          inboxCategory,
          connectedEwsId,
          extraDav,
          nextPageToken,
          shortDisplayName,
          remoteMailboxInfo
      )
  }

  // Maps a 49-column mailbox row to a Mailbox.
  internal object MailboxByTypeMapper : FunctionN<Mailbox> {
      /**
       * Matches the 49 parameters of the typed invoke and the 49 columns the SELECT yields for
       * mailboxByType.
       */
      override val arity: Int
        get() = 49

      /**
       * Entry point for generic FunctionN calls: one Any? per column, converted by index and
       * passed on by name to the typed overload.
       */
      override fun invoke(vararg values: Any?): Mailbox {
          // Guards the index reads below; without it, a short array would fail with an index
          // exception partway through.
          if (values.size != 49) {
              throw IllegalArgumentException("Expected 49 arguments")
          }
          // The type column at index 6 is non-null here, so a null there throws rather than giving
          // a Mailbox with no type.
          return invoke(
              _id = (values[0] as Number).toLong(),
              displayName = (values[1] as String?),
              serverId = (values[2] as String?),
              parentServerId = (values[3] as String?),
              parentKey = (values[4] as Long?),
              accountKey = (values[5] as Long?),
              type_ = (values[6] as Number).toLong(),
              delimiter = (values[7] as Long?),
              syncKey = (values[8] as String?),
              syncLookback = (values[9] as Long?),
              syncInterval = (values[10] as Long?),
              syncTime = (values[11] as Long?),
              unreadCount = (values[12] as Long?),
              flagVisible = (values[13] as Long?),
              flags = (values[14] as Number).toLong(),
              visibleLimit = (values[15] as Long?),
              syncStatus = (values[16] as String?),
              messageCount = (values[17] as Number).toLong(),
              lastTouchedTime = (values[18] as Long?),
              uiSyncStatus = (values[19] as Long?),
              uiLastSyncResult = (values[20] as Long?),
              lastNotifiedMessageKey = (values[21] as Number).toLong(),
              lastNotifiedMessageCount = (values[22] as Number).toLong(),
              totalCount = (values[23] as Long?),
              hierarchicalName = (values[24] as String?),
              lastFullSyncTime = (values[25] as Long?),
              suspendSync = (values[26] as Number).toLong(),
              attemptDate = (values[27] as Number).toLong(),
              earliestDate = (values[28] as Number).toLong(),
              favoriteFlags = (values[29] as Number).toLong(),
              isExpended = (values[30] as Number).toLong(),
              favoriteOrder = (values[31] as Number).toLong(),
              viewOption = (values[32] as Number).toLong(),
              shareFlags = (values[33] as Number).toLong(),
              syncResult = (values[34] as String?),
              syncErrorDetails = (values[35] as String?),
              ewsInfo = (values[36] as String?),
              folderPermission = (values[37] as String?),
              color = (values[38] as Long?),
              lastSyncLookback = (values[39] as Long?),
              flags2 = (values[40] as Number).toLong(),
              eTag = (values[41] as String?),
              extraGsuite = (values[42] as String?),
              inboxCategory = (values[43] as Long?),
              connectedEwsId = (values[44] as String?),
              extraDav = (values[45] as String?),
              nextPageToken = (values[46] as String?),
              shortDisplayName = (values[47] as String?),
              remoteMailboxInfo = (values[48] as String?)
          )
      }

      /**
       * Chosen by mailboxByType through MailboxByTypeMapper::invoke. Its values arrive already
       * typed from mailbox(), and Mailbox is built positionally, so type_ must stay the seventh
       * Mailbox argument.
       */
      fun invoke(
          _id: kotlin.Long,
          displayName: kotlin.String?,
          serverId: kotlin.String?,
          parentServerId: kotlin.String?,
          parentKey: kotlin.Long?,
          accountKey: kotlin.Long?,
          type_: kotlin.Long,
          delimiter: kotlin.Long?,
          syncKey: kotlin.String?,
          syncLookback: kotlin.Long?,
          syncInterval: kotlin.Long?,
          syncTime: kotlin.Long?,
          unreadCount: kotlin.Long?,
          flagVisible: kotlin.Long?,
          flags: kotlin.Long,
          visibleLimit: kotlin.Long?,
          syncStatus: kotlin.String?,
          messageCount: kotlin.Long,
          lastTouchedTime: kotlin.Long?,
          uiSyncStatus: kotlin.Long?,
          uiLastSyncResult: kotlin.Long?,
          lastNotifiedMessageKey: kotlin.Long,
          lastNotifiedMessageCount: kotlin.Long,
          totalCount: kotlin.Long?,
          hierarchicalName: kotlin.String?,
          lastFullSyncTime: kotlin.Long?,
          suspendSync: kotlin.Long,
          attemptDate: kotlin.Long,
          earliestDate: kotlin.Long,
          favoriteFlags: kotlin.Long,
          isExpended: kotlin.Long,
          favoriteOrder: kotlin.Long,
          viewOption: kotlin.Long,
          shareFlags: kotlin.Long,
          syncResult: kotlin.String?,
          syncErrorDetails: kotlin.String?,
          ewsInfo: kotlin.String?,
          folderPermission: kotlin.String?,
          color: kotlin.Long?,
          lastSyncLookback: kotlin.Long?,
          flags2: kotlin.Long,
          eTag: kotlin.String?,
          extraGsuite: kotlin.String?,
          inboxCategory: kotlin.Long?,
          connectedEwsId: kotlin.String?,
          extraDav: kotlin.String?,
          nextPageToken: kotlin.String?,
          shortDisplayName: kotlin.String?,
          remoteMailboxInfo: kotlin.String?,
      ): Mailbox = Mailbox(
          _id,
          displayName,
          serverId,
          parentServerId,
          parentKey,
          accountKey,
          type_,
          delimiter,
          syncKey,
          syncLookback,
          syncInterval,
          syncTime,
          unreadCount,
          flagVisible,
          flags,
          visibleLimit,
          syncStatus,
          messageCount,
          lastTouchedTime,
          uiSyncStatus,
          uiLastSyncResult,
          lastNotifiedMessageKey,
          lastNotifiedMessageCount,
          totalCount,
          hierarchicalName,
          lastFullSyncTime,
          suspendSync,
          attemptDate,
          earliestDate,
          favoriteFlags,
          isExpended,
          favoriteOrder,
          viewOption,
          shareFlags,
          syncResult,
          syncErrorDetails,
          ewsInfo,
          folderPermission,
          color,
          lastSyncLookback,
          flags2,
          eTag,
          extraGsuite,
          inboxCategory,
          connectedEwsId,
          extraDav,
          nextPageToken,
          shortDisplayName,
          remoteMailboxInfo
      )
  }

  // Maps a 49-column mailbox row to a Mailbox.
  internal object MailboxWithMessageBridgeMapper : FunctionN<Mailbox> {
      /**
       * Kept equal to the 49 values the typed invoke below needs.
       */
      override val arity: Int
        get() = 49

      /**
       * Serves FunctionN callers; each value is cast by its column index and the result handed to
       * the typed invoke.
       */
      override fun invoke(vararg values: Any?): Mailbox {
          // A count other than 49 is refused before any value is read.
          if (values.size != 49) {
              throw IllegalArgumentException("Expected 49 arguments")
          }
          // serverId at index 2 and accountKey at index 5 are nullable, so a null in either passes
          // through to Mailbox unchanged.
          return invoke(
              _id = (values[0] as Number).toLong(),
              displayName = (values[1] as String?),
              serverId = (values[2] as String?),
              parentServerId = (values[3] as String?),
              parentKey = (values[4] as Long?),
              accountKey = (values[5] as Long?),
              type = (values[6] as Number).toLong(),
              delimiter = (values[7] as Long?),
              syncKey = (values[8] as String?),
              syncLookback = (values[9] as Long?),
              syncInterval = (values[10] as Long?),
              syncTime = (values[11] as Long?),
              unreadCount = (values[12] as Long?),
              flagVisible = (values[13] as Long?),
              flags = (values[14] as Number).toLong(),
              visibleLimit = (values[15] as Long?),
              syncStatus = (values[16] as String?),
              messageCount = (values[17] as Number).toLong(),
              lastTouchedTime = (values[18] as Long?),
              uiSyncStatus = (values[19] as Long?),
              uiLastSyncResult = (values[20] as Long?),
              lastNotifiedMessageKey = (values[21] as Number).toLong(),
              lastNotifiedMessageCount = (values[22] as Number).toLong(),
              totalCount = (values[23] as Long?),
              hierarchicalName = (values[24] as String?),
              lastFullSyncTime = (values[25] as Long?),
              suspendSync = (values[26] as Number).toLong(),
              attemptDate = (values[27] as Number).toLong(),
              earliestDate = (values[28] as Number).toLong(),
              favoriteFlags = (values[29] as Number).toLong(),
              isExpended = (values[30] as Number).toLong(),
              favoriteOrder = (values[31] as Number).toLong(),
              viewOption = (values[32] as Number).toLong(),
              shareFlags = (values[33] as Number).toLong(),
              syncResult = (values[34] as String?),
              syncErrorDetails = (values[35] as String?),
              ewsInfo = (values[36] as String?),
              folderPermission = (values[37] as String?),
              color = (values[38] as Long?),
              lastSyncLookback = (values[39] as Long?),
              flags2 = (values[40] as Number).toLong(),
              eTag = (values[41] as String?),
              extraGsuite = (values[42] as String?),
              inboxCategory = (values[43] as Long?),
              connectedEwsId = (values[44] as String?),
              extraDav = (values[45] as String?),
              nextPageToken = (values[46] as String?),
              shortDisplayName = (values[47] as String?),
              remoteMailboxInfo = (values[48] as String?)
          )
      }

      /**
       * mailboxWithMessageBridge resolves MailboxWithMessageBridgeMapper::invoke to this overload.
       * It does no casting, only positional construction, so a reordered parameter would silently
       * swap two fields of the same type.
       */
      fun invoke(
          _id: kotlin.Long,
          displayName: kotlin.String?,
          serverId: kotlin.String?,
          parentServerId: kotlin.String?,
          parentKey: kotlin.Long?,
          accountKey: kotlin.Long?,
          type: kotlin.Long,
          delimiter: kotlin.Long?,
          syncKey: kotlin.String?,
          syncLookback: kotlin.Long?,
          syncInterval: kotlin.Long?,
          syncTime: kotlin.Long?,
          unreadCount: kotlin.Long?,
          flagVisible: kotlin.Long?,
          flags: kotlin.Long,
          visibleLimit: kotlin.Long?,
          syncStatus: kotlin.String?,
          messageCount: kotlin.Long,
          lastTouchedTime: kotlin.Long?,
          uiSyncStatus: kotlin.Long?,
          uiLastSyncResult: kotlin.Long?,
          lastNotifiedMessageKey: kotlin.Long,
          lastNotifiedMessageCount: kotlin.Long,
          totalCount: kotlin.Long?,
          hierarchicalName: kotlin.String?,
          lastFullSyncTime: kotlin.Long?,
          suspendSync: kotlin.Long,
          attemptDate: kotlin.Long,
          earliestDate: kotlin.Long,
          favoriteFlags: kotlin.Long,
          isExpended: kotlin.Long,
          favoriteOrder: kotlin.Long,
          viewOption: kotlin.Long,
          shareFlags: kotlin.Long,
          syncResult: kotlin.String?,
          syncErrorDetails: kotlin.String?,
          ewsInfo: kotlin.String?,
          folderPermission: kotlin.String?,
          color: kotlin.Long?,
          lastSyncLookback: kotlin.Long?,
          flags2: kotlin.Long,
          eTag: kotlin.String?,
          extraGsuite: kotlin.String?,
          inboxCategory: kotlin.Long?,
          connectedEwsId: kotlin.String?,
          extraDav: kotlin.String?,
          nextPageToken: kotlin.String?,
          shortDisplayName: kotlin.String?,
          remoteMailboxInfo: kotlin.String?,
      ): Mailbox = Mailbox(
          _id,
          displayName,
          serverId,
          parentServerId,
          parentKey,
          accountKey,
          type,
          delimiter,
          syncKey,
          syncLookback,
          syncInterval,
          syncTime,
          unreadCount,
          flagVisible,
          flags,
          visibleLimit,
          syncStatus,
          messageCount,
          lastTouchedTime,
          uiSyncStatus,
          uiLastSyncResult,
          lastNotifiedMessageKey,
          lastNotifiedMessageCount,
          totalCount,
          hierarchicalName,
          lastFullSyncTime,
          suspendSync,
          attemptDate,
          earliestDate,
          favoriteFlags,
          isExpended,
          favoriteOrder,
          viewOption,
          shareFlags,
          syncResult,
          syncErrorDetails,
          ewsInfo,
          folderPermission,
          color,
          lastSyncLookback,
          flags2,
          eTag,
          extraGsuite,
          inboxCategory,
          connectedEwsId,
          extraDav,
          nextPageToken,
          shortDisplayName,
          remoteMailboxInfo
      )
  }

  // Maps a 49-column mailbox row to a Mailbox.
  internal object ProtocolSearchInfoMailboxMapper : FunctionN<Mailbox> {
      /**
       * Equals the parameter count of the typed invoke and the column count of
       * protocolSearchInfo's SELECT.
       */
      override val arity: Int
        get() = 49

      /**
       * For FunctionN callers: converts 49 raw values by index and delegates.
       */
      override fun invoke(vararg values: Any?): Mailbox {
          // Rejects a wrong count with IllegalArgumentException before any conversion.
          if (values.size != 49) {
              throw IllegalArgumentException("Expected 49 arguments")
          }
          // Index 2 feeds serverId_ as String? and index 5 feeds accountKey_ as Long?, so either
          // may be null.
          return invoke(
              _id = (values[0] as Number).toLong(),
              displayName = (values[1] as String?),
              serverId_ = (values[2] as String?),
              parentServerId = (values[3] as String?),
              parentKey = (values[4] as Long?),
              accountKey_ = (values[5] as Long?),
              type = (values[6] as Number).toLong(),
              delimiter = (values[7] as Long?),
              syncKey = (values[8] as String?),
              syncLookback = (values[9] as Long?),
              syncInterval = (values[10] as Long?),
              syncTime = (values[11] as Long?),
              unreadCount = (values[12] as Long?),
              flagVisible = (values[13] as Long?),
              flags = (values[14] as Number).toLong(),
              visibleLimit = (values[15] as Long?),
              syncStatus = (values[16] as String?),
              messageCount = (values[17] as Number).toLong(),
              lastTouchedTime = (values[18] as Long?),
              uiSyncStatus = (values[19] as Long?),
              uiLastSyncResult = (values[20] as Long?),
              lastNotifiedMessageKey = (values[21] as Number).toLong(),
              lastNotifiedMessageCount = (values[22] as Number).toLong(),
              totalCount = (values[23] as Long?),
              hierarchicalName = (values[24] as String?),
              lastFullSyncTime = (values[25] as Long?),
              suspendSync = (values[26] as Number).toLong(),
              attemptDate = (values[27] as Number).toLong(),
              earliestDate = (values[28] as Number).toLong(),
              favoriteFlags = (values[29] as Number).toLong(),
              isExpended = (values[30] as Number).toLong(),
              favoriteOrder = (values[31] as Number).toLong(),
              viewOption = (values[32] as Number).toLong(),
              shareFlags = (values[33] as Number).toLong(),
              syncResult = (values[34] as String?),
              syncErrorDetails = (values[35] as String?),
              ewsInfo = (values[36] as String?),
              folderPermission = (values[37] as String?),
              color = (values[38] as Long?),
              lastSyncLookback = (values[39] as Long?),
              flags2 = (values[40] as Number).toLong(),
              eTag = (values[41] as String?),
              extraGsuite = (values[42] as String?),
              inboxCategory = (values[43] as Long?),
              connectedEwsId = (values[44] as String?),
              extraDav = (values[45] as String?),
              nextPageToken = (values[46] as String?),
              shortDisplayName = (values[47] as String?),
              remoteMailboxInfo = (values[48] as String?)
          )
      }

      /**
       * protocolSearchInfo(accountKey, serverId) passes this overload by reference. Mailbox
       * receives serverId_ third and accountKey_ sixth, matching columns 2 and 5.
       */
      fun invoke(
          _id: kotlin.Long,
          displayName: kotlin.String?,
          serverId_: kotlin.String?,
          parentServerId: kotlin.String?,
          parentKey: kotlin.Long?,
          accountKey_: kotlin.Long?,
          type: kotlin.Long,
          delimiter: kotlin.Long?,
          syncKey: kotlin.String?,
          syncLookback: kotlin.Long?,
          syncInterval: kotlin.Long?,
          syncTime: kotlin.Long?,
          unreadCount: kotlin.Long?,
          flagVisible: kotlin.Long?,
          flags: kotlin.Long,
          visibleLimit: kotlin.Long?,
          syncStatus: kotlin.String?,
          messageCount: kotlin.Long,
          lastTouchedTime: kotlin.Long?,
          uiSyncStatus: kotlin.Long?,
          uiLastSyncResult: kotlin.Long?,
          lastNotifiedMessageKey: kotlin.Long,
          lastNotifiedMessageCount: kotlin.Long,
          totalCount: kotlin.Long?,
          hierarchicalName: kotlin.String?,
          lastFullSyncTime: kotlin.Long?,
          suspendSync: kotlin.Long,
          attemptDate: kotlin.Long,
          earliestDate: kotlin.Long,
          favoriteFlags: kotlin.Long,
          isExpended: kotlin.Long,
          favoriteOrder: kotlin.Long,
          viewOption: kotlin.Long,
          shareFlags: kotlin.Long,
          syncResult: kotlin.String?,
          syncErrorDetails: kotlin.String?,
          ewsInfo: kotlin.String?,
          folderPermission: kotlin.String?,
          color: kotlin.Long?,
          lastSyncLookback: kotlin.Long?,
          flags2: kotlin.Long,
          eTag: kotlin.String?,
          extraGsuite: kotlin.String?,
          inboxCategory: kotlin.Long?,
          connectedEwsId: kotlin.String?,
          extraDav: kotlin.String?,
          nextPageToken: kotlin.String?,
          shortDisplayName: kotlin.String?,
          remoteMailboxInfo: kotlin.String?,
      ): Mailbox = Mailbox(
          _id,
          displayName,
          serverId_,
          parentServerId,
          parentKey,
          accountKey_,
          type,
          delimiter,
          syncKey,
          syncLookback,
          syncInterval,
          syncTime,
          unreadCount,
          flagVisible,
          flags,
          visibleLimit,
          syncStatus,
          messageCount,
          lastTouchedTime,
          uiSyncStatus,
          uiLastSyncResult,
          lastNotifiedMessageKey,
          lastNotifiedMessageCount,
          totalCount,
          hierarchicalName,
          lastFullSyncTime,
          suspendSync,
          attemptDate,
          earliestDate,
          favoriteFlags,
          isExpended,
          favoriteOrder,
          viewOption,
          shareFlags,
          syncResult,
          syncErrorDetails,
          ewsInfo,
          folderPermission,
          color,
          lastSyncLookback,
          flags2,
          eTag,
          extraGsuite,
          inboxCategory,
          connectedEwsId,
          extraDav,
          nextPageToken,
          shortDisplayName,
          remoteMailboxInfo
      )
  }

  // Maps a 49-column mailbox row to a Mailbox.
  internal object SyncFoldersMailboxMapper : FunctionN<Mailbox> {
      /**
       * Agrees with the 49 parameters of the typed invoke used by syncFolders.
       */
      override val arity: Int
        get() = 49

      /**
       * Generic entry: checks the count, casts by index, then calls the typed overload.
       */
      override fun invoke(vararg values: Any?): Mailbox {
          // A wrong count stops here with IllegalArgumentException.
          if (values.size != 49) {
              throw IllegalArgumentException("Expected 49 arguments")
          }
          // type at index 6 is non-null and goes to type_; accountKey at index 5 is nullable and
          // goes to accountKey_.
          return invoke(
              _id = (values[0] as Number).toLong(),
              displayName = (values[1] as String?),
              serverId = (values[2] as String?),
              parentServerId = (values[3] as String?),
              parentKey = (values[4] as Long?),
              accountKey_ = (values[5] as Long?),
              type_ = (values[6] as Number).toLong(),
              delimiter = (values[7] as Long?),
              syncKey = (values[8] as String?),
              syncLookback = (values[9] as Long?),
              syncInterval = (values[10] as Long?),
              syncTime = (values[11] as Long?),
              unreadCount = (values[12] as Long?),
              flagVisible = (values[13] as Long?),
              flags = (values[14] as Number).toLong(),
              visibleLimit = (values[15] as Long?),
              syncStatus = (values[16] as String?),
              messageCount = (values[17] as Number).toLong(),
              lastTouchedTime = (values[18] as Long?),
              uiSyncStatus = (values[19] as Long?),
              uiLastSyncResult = (values[20] as Long?),
              lastNotifiedMessageKey = (values[21] as Number).toLong(),
              lastNotifiedMessageCount = (values[22] as Number).toLong(),
              totalCount = (values[23] as Long?),
              hierarchicalName = (values[24] as String?),
              lastFullSyncTime = (values[25] as Long?),
              suspendSync = (values[26] as Number).toLong(),
              attemptDate = (values[27] as Number).toLong(),
              earliestDate = (values[28] as Number).toLong(),
              favoriteFlags = (values[29] as Number).toLong(),
              isExpended = (values[30] as Number).toLong(),
              favoriteOrder = (values[31] as Number).toLong(),
              viewOption = (values[32] as Number).toLong(),
              shareFlags = (values[33] as Number).toLong(),
              syncResult = (values[34] as String?),
              syncErrorDetails = (values[35] as String?),
              ewsInfo = (values[36] as String?),
              folderPermission = (values[37] as String?),
              color = (values[38] as Long?),
              lastSyncLookback = (values[39] as Long?),
              flags2 = (values[40] as Number).toLong(),
              eTag = (values[41] as String?),
              extraGsuite = (values[42] as String?),
              inboxCategory = (values[43] as Long?),
              connectedEwsId = (values[44] as String?),
              extraDav = (values[45] as String?),
              nextPageToken = (values[46] as String?),
              shortDisplayName = (values[47] as String?),
              remoteMailboxInfo = (values[48] as String?)
          )
      }

      /**
       * syncFolders(accountKey) hands SyncFoldersMailboxMapper::invoke to the generic syncFolders,
       * which selects this typed overload. Construction is positional, so the order of the
       * parameters is the column order.
       */
      fun invoke(
          _id: kotlin.Long,
          displayName: kotlin.String?,
          serverId: kotlin.String?,
          parentServerId: kotlin.String?,
          parentKey: kotlin.Long?,
          accountKey_: kotlin.Long?,
          type_: kotlin.Long,
          delimiter: kotlin.Long?,
          syncKey: kotlin.String?,
          syncLookback: kotlin.Long?,
          syncInterval: kotlin.Long?,
          syncTime: kotlin.Long?,
          unreadCount: kotlin.Long?,
          flagVisible: kotlin.Long?,
          flags: kotlin.Long,
          visibleLimit: kotlin.Long?,
          syncStatus: kotlin.String?,
          messageCount: kotlin.Long,
          lastTouchedTime: kotlin.Long?,
          uiSyncStatus: kotlin.Long?,
          uiLastSyncResult: kotlin.Long?,
          lastNotifiedMessageKey: kotlin.Long,
          lastNotifiedMessageCount: kotlin.Long,
          totalCount: kotlin.Long?,
          hierarchicalName: kotlin.String?,
          lastFullSyncTime: kotlin.Long?,
          suspendSync: kotlin.Long,
          attemptDate: kotlin.Long,
          earliestDate: kotlin.Long,
          favoriteFlags: kotlin.Long,
          isExpended: kotlin.Long,
          favoriteOrder: kotlin.Long,
          viewOption: kotlin.Long,
          shareFlags: kotlin.Long,
          syncResult: kotlin.String?,
          syncErrorDetails: kotlin.String?,
          ewsInfo: kotlin.String?,
          folderPermission: kotlin.String?,
          color: kotlin.Long?,
          lastSyncLookback: kotlin.Long?,
          flags2: kotlin.Long,
          eTag: kotlin.String?,
          extraGsuite: kotlin.String?,
          inboxCategory: kotlin.Long?,
          connectedEwsId: kotlin.String?,
          extraDav: kotlin.String?,
          nextPageToken: kotlin.String?,
          shortDisplayName: kotlin.String?,
          remoteMailboxInfo: kotlin.String?,
      ): Mailbox = Mailbox(
          _id,
          displayName,
          serverId,
          parentServerId,
          parentKey,
          accountKey_,
          type_,
          delimiter,
          syncKey,
          syncLookback,
          syncInterval,
          syncTime,
          unreadCount,
          flagVisible,
          flags,
          visibleLimit,
          syncStatus,
          messageCount,
          lastTouchedTime,
          uiSyncStatus,
          uiLastSyncResult,
          lastNotifiedMessageKey,
          lastNotifiedMessageCount,
          totalCount,
          hierarchicalName,
          lastFullSyncTime,
          suspendSync,
          attemptDate,
          earliestDate,
          favoriteFlags,
          isExpended,
          favoriteOrder,
          viewOption,
          shareFlags,
          syncResult,
          syncErrorDetails,
          ewsInfo,
          folderPermission,
          color,
          lastSyncLookback,
          flags2,
          eTag,
          extraGsuite,
          inboxCategory,
          connectedEwsId,
          extraDav,
          nextPageToken,
          shortDisplayName,
          remoteMailboxInfo
      )
  }

  // Maps a 49-column mailbox row to a Mailbox.
  internal object SyncFoldersWithGmailMailboxMapper : FunctionN<Mailbox> {
      /**
       * Same 49 as the typed invoke below and the columns of syncFoldersWithGmail.
       */
      override val arity: Int
        get() = 49

      /**
       * For FunctionN callers; converts values by index and delegates to the typed invoke.
       */
      override fun invoke(vararg values: Any?): Mailbox {
          // Any count but 49 throws before indexes 0 to 48 are read.
          if (values.size != 49) {
              throw IllegalArgumentException("Expected 49 arguments")
          }
          // accountKey__ takes index 5 as Long? and type__ takes index 6 through Number.toLong,
          // the same conversions every other mapper here uses.
          return invoke(
              _id = (values[0] as Number).toLong(),
              displayName = (values[1] as String?),
              serverId = (values[2] as String?),
              parentServerId = (values[3] as String?),
              parentKey = (values[4] as Long?),
              accountKey__ = (values[5] as Long?),
              type__ = (values[6] as Number).toLong(),
              delimiter = (values[7] as Long?),
              syncKey = (values[8] as String?),
              syncLookback = (values[9] as Long?),
              syncInterval = (values[10] as Long?),
              syncTime = (values[11] as Long?),
              unreadCount = (values[12] as Long?),
              flagVisible = (values[13] as Long?),
              flags = (values[14] as Number).toLong(),
              visibleLimit = (values[15] as Long?),
              syncStatus = (values[16] as String?),
              messageCount = (values[17] as Number).toLong(),
              lastTouchedTime = (values[18] as Long?),
              uiSyncStatus = (values[19] as Long?),
              uiLastSyncResult = (values[20] as Long?),
              lastNotifiedMessageKey = (values[21] as Number).toLong(),
              lastNotifiedMessageCount = (values[22] as Number).toLong(),
              totalCount = (values[23] as Long?),
              hierarchicalName = (values[24] as String?),
              lastFullSyncTime = (values[25] as Long?),
              suspendSync = (values[26] as Number).toLong(),
              attemptDate = (values[27] as Number).toLong(),
              earliestDate = (values[28] as Number).toLong(),
              favoriteFlags = (values[29] as Number).toLong(),
              isExpended = (values[30] as Number).toLong(),
              favoriteOrder = (values[31] as Number).toLong(),
              viewOption = (values[32] as Number).toLong(),
              shareFlags = (values[33] as Number).toLong(),
              syncResult = (values[34] as String?),
              syncErrorDetails = (values[35] as String?),
              ewsInfo = (values[36] as String?),
              folderPermission = (values[37] as String?),
              color = (values[38] as Long?),
              lastSyncLookback = (values[39] as Long?),
              flags2 = (values[40] as Number).toLong(),
              eTag = (values[41] as String?),
              extraGsuite = (values[42] as String?),
              inboxCategory = (values[43] as Long?),
              connectedEwsId = (values[44] as String?),
              extraDav = (values[45] as String?),
              nextPageToken = (values[46] as String?),
              shortDisplayName = (values[47] as String?),
              remoteMailboxInfo = (values[48] as String?)
          )
      }

      /**
       * Used by syncFoldersWithGmail(accountKey). Typed values pass straight to Mailbox in column
       * order, with accountKey__ sixth and type__ seventh.
       */
      fun invoke(
          _id: kotlin.Long,
          displayName: kotlin.String?,
          serverId: kotlin.String?,
          parentServerId: kotlin.String?,
          parentKey: kotlin.Long?,
          accountKey__: kotlin.Long?,
          type__: kotlin.Long,
          delimiter: kotlin.Long?,
          syncKey: kotlin.String?,
          syncLookback: kotlin.Long?,
          syncInterval: kotlin.Long?,
          syncTime: kotlin.Long?,
          unreadCount: kotlin.Long?,
          flagVisible: kotlin.Long?,
          flags: kotlin.Long,
          visibleLimit: kotlin.Long?,
          syncStatus: kotlin.String?,
          messageCount: kotlin.Long,
          lastTouchedTime: kotlin.Long?,
          uiSyncStatus: kotlin.Long?,
          uiLastSyncResult: kotlin.Long?,
          lastNotifiedMessageKey: kotlin.Long,
          lastNotifiedMessageCount: kotlin.Long,
          totalCount: kotlin.Long?,
          hierarchicalName: kotlin.String?,
          lastFullSyncTime: kotlin.Long?,
          suspendSync: kotlin.Long,
          attemptDate: kotlin.Long,
          earliestDate: kotlin.Long,
          favoriteFlags: kotlin.Long,
          isExpended: kotlin.Long,
          favoriteOrder: kotlin.Long,
          viewOption: kotlin.Long,
          shareFlags: kotlin.Long,
          syncResult: kotlin.String?,
          syncErrorDetails: kotlin.String?,
          ewsInfo: kotlin.String?,
          folderPermission: kotlin.String?,
          color: kotlin.Long?,
          lastSyncLookback: kotlin.Long?,
          flags2: kotlin.Long,
          eTag: kotlin.String?,
          extraGsuite: kotlin.String?,
          inboxCategory: kotlin.Long?,
          connectedEwsId: kotlin.String?,
          extraDav: kotlin.String?,
          nextPageToken: kotlin.String?,
          shortDisplayName: kotlin.String?,
          remoteMailboxInfo: kotlin.String?,
      ): Mailbox = Mailbox(
          _id,
          displayName,
          serverId,
          parentServerId,
          parentKey,
          accountKey__,
          type__,
          delimiter,
          syncKey,
          syncLookback,
          syncInterval,
          syncTime,
          unreadCount,
          flagVisible,
          flags,
          visibleLimit,
          syncStatus,
          messageCount,
          lastTouchedTime,
          uiSyncStatus,
          uiLastSyncResult,
          lastNotifiedMessageKey,
          lastNotifiedMessageCount,
          totalCount,
          hierarchicalName,
          lastFullSyncTime,
          suspendSync,
          attemptDate,
          earliestDate,
          favoriteFlags,
          isExpended,
          favoriteOrder,
          viewOption,
          shareFlags,
          syncResult,
          syncErrorDetails,
          ewsInfo,
          folderPermission,
          color,
          lastSyncLookback,
          flags2,
          eTag,
          extraGsuite,
          inboxCategory,
          connectedEwsId,
          extraDav,
          nextPageToken,
          shortDisplayName,
          remoteMailboxInfo
      )
  }

  /**
   * The fixed SQL comes with a constant identifier, which the driver may use to reuse a prepared
   * statement. The binder fills the single placeholder with _id, and mailbox() turns each row into
   * a T through mapper.
   */
  public fun <T : Any> getMailbox(_id: Long, mapper: MailboxColumns<T>): Query<T> =
      MailboxQuery(-265_881_792, "getMailbox", "$SELECT WHERE _id = ?", 1, { bindLong(0, _id) }) {
    // Runs once per row the cursor yields; an _id with no row gives an empty result, not a
    // null-filled one.
    mailbox(it, mapper)
  }

  /**
   * Default mapping to Mailbox through MailboxRowMapper; the overload above reads the same id with
   * any other MailboxColumns mapper.
   */
  public fun getMailbox(_id: Long): Query<Mailbox> = getMailbox(_id, MailboxRowMapper::invoke)

  /**
   * Rows come back in ascending _id, so when several mailboxes share a type, the first result is
   * the one with the lowest _id.
   */
  public fun <T : Any> mailboxByType(accountKey: Long, type: Long, mapper: MailboxColumns<T>): Query<T> =
      MailboxQuery(-1_240_143_869, "mailboxByType", "$SELECT WHERE accountKey = ? AND type = ? ORDER BY _id", 2, {
    // Placeholder 0 is accountKey and placeholder 1 is type, in the order they appear in the WHERE
    // clause.
    bindLong(0, accountKey)
    bindLong(1, type)
  }) { mailbox(it, mapper) }

  /**
   * Builds Mailbox objects through MailboxByTypeMapper's typed invoke.
   */
  public fun mailboxByType(accountKey: Long, type: Long): Query<Mailbox> =
      mailboxByType(accountKey, type, MailboxByTypeMapper::invoke)

  /**
   * The identifier is null because the SQL text changes with types.size, so no single statement
   * fits every call and the driver gets no identifier to keep it under. For example, three types
   * put three placeholders after IN, for 4 parameters in all.
   */
  public fun <T : Any> mailboxesByTypes(accountKey: Long, types: Collection<Long>, mapper: MailboxColumns<T>): Query<T> =
      MailboxQuery(null, "mailboxesByTypes",
      "$SELECT WHERE accountKey = ? AND type IN ${createArguments(types.size)} ORDER BY _id", 1 + types.size, {
    // accountKey takes index 0, so the types start at index 1.
    bindLong(0, accountKey)
    // Each type goes to index + 1. For accountKey 9 and types [3, 4], index 0 gets 9, index 1 gets
    // 3 and index 2 gets 4.
    types.forEachIndexed { index, type -> bindLong(index + 1, type) }
  }) { mailbox(it, mapper) }

  /**
   * The mailboxes of every account whose type is one of [types].
   */
  public fun <T : Any> mailboxesOfTypes(types: Collection<Long>, mapper: MailboxColumns<T>): Query<T> =
      MailboxQuery(null, "mailboxesOfTypes", "$SELECT WHERE type IN ${createArguments(types.size)} ORDER BY _id",
      types.size, { types.forEachIndexed { index, type -> bindLong(index, type) } }) { mailbox(it, mapper) }

  /**
   * The account's mailbox with the server id a sync or a search result names (an IMAP path, an EAS
   * or Gmail folder id).
   */
  public fun <T : Any> protocolSearchInfo(accountKey: Long, serverId: String?, mapper: MailboxColumns<T>): Query<T> =
      MailboxQuery(1_481_345_008, "protocolSearchInfo", "$SELECT WHERE accountKey = ? AND serverId = ? ORDER BY _id",
      2, {
    // accountKey fills the first placeholder.
    bindLong(0, accountKey)
    // serverId may be null, but "serverId = ?" with NULL bound is never true in SQL, so a null
    // serverId matches no row.
    bindString(1, serverId)
  }) { mailbox(it, mapper) }

  /**
   * Returns Mailbox objects through ProtocolSearchInfoMailboxMapper; the same null rule applies.
   */
  public fun protocolSearchInfo(accountKey: Long, serverId: String?): Query<Mailbox> =
      protocolSearchInfo(accountKey, serverId, ProtocolSearchInfoMailboxMapper::invoke)

  /**
   * Rows whose parentKey equals the given key, lowest _id first. A mailbox whose parentKey is NULL
   * is never returned here, since "= ?" never matches NULL.
   */
  public fun <T : Any> childFoldersByParentKey(parentKey: Long, mapper: MailboxColumns<T>): Query<T> =
      MailboxQuery(-2_115_289_485, "childFoldersByParentKey", "$SELECT WHERE parentKey = ? ORDER BY _id", 1, {
    // The only placeholder, index 0.
    bindLong(0, parentKey)
  }) { mailbox(it, mapper) }

  /**
   * Builds Mailbox objects through the typed invoke of ChildFoldersByParentKeyMapper.
   */
  public fun childFoldersByParentKey(parentKey: Long): Query<Mailbox> =
      childFoldersByParentKey(parentKey, ChildFoldersByParentKeyMapper::invoke)

  /**
   * The mailboxes that show a message: its own and those its MessageBridge rows add.
   */
  public fun <T : Any> mailboxWithMessageBridge(messageId: Long, mapper: MailboxColumns<T>): Query<T> =
      MailboxQuery(-1_641_575_368, "mailboxWithMessageBridge",
      "$SELECT WHERE _id IN (SELECT mailboxKey FROM Message WHERE _id = ? UNION SELECT mailboxKey FROM MessageBridge WHERE messageId = ?) ORDER BY _id",
      2, {
    // The first placeholder sits in the subquery over Message. The query listens on Mailbox,
    // Message and MessageBridge, so a write that emits any of those tables makes it run again.
    bindLong(0, messageId)
    // The same messageId is bound again for MessageBridge, because each of the two placeholders
    // needs its own bind. A mailbox named by both sources still comes back once, since the outer
    // query filters Mailbox rows by IN.
    bindLong(1, messageId)
  }, arrayOf("Mailbox", "Message", "MessageBridge")) { mailbox(it, mapper) }

  /**
   * Default Mailbox mapping through MailboxWithMessageBridgeMapper.
   */
  public fun mailboxWithMessageBridge(messageId: Long): Query<Mailbox> =
      mailboxWithMessageBridge(messageId, MailboxWithMessageBridgeMapper::invoke)

  /**
   * The account's folders that sync: not suspended and with a known count (a negative totalCount
   * marks a folder the server keeps from syncing), the Gmail inbox categories left out.
   */
  public fun <T : Any> syncFolders(accountKey: Long, mapper: MailboxColumns<T>): Query<T> =
      MailboxQuery(249_692_200, "syncFolders",
      "$SELECT WHERE accountKey = ? AND suspendSync = 0 AND ifnull(totalCount, 0) >= 0 AND type NOT BETWEEN 21 AND 25 ORDER BY type, _id",
      1, { bindLong(0, accountKey) }) { mailbox(it, mapper) }

  /**
   * A folder with suspendSync 0, totalCount NULL and type 3 is kept, since ifnull turns the NULL
   * into 0. A totalCount of -1, or a type of 21 or 25, drops it, because BETWEEN includes both
   * ends. Rows come sorted by type, then _id.
   */
  public fun syncFolders(accountKey: Long): Query<Mailbox> = syncFolders(accountKey, SyncFoldersMailboxMapper::invoke)

  /**
   * Like [syncFolders], the Gmail inbox categories (types 21 to 25) included.
   */
  public fun <T : Any> syncFoldersWithGmail(accountKey: Long, mapper: MailboxColumns<T>): Query<T> =
      MailboxQuery(1_734_029_872, "syncFoldersWithGmail",
      "$SELECT WHERE accountKey = ? AND suspendSync = 0 AND ifnull(totalCount, 0) >= 0 ORDER BY type, _id", 1, {
    // The only placeholder. Without the type filter, this returns a superset of syncFolders for
    // the same account, in the same type-then-_id order.
    bindLong(0, accountKey)
  }) { mailbox(it, mapper) }

  /**
   * Builds Mailbox objects through SyncFoldersWithGmailMailboxMapper.
   */
  public fun syncFoldersWithGmail(accountKey: Long): Query<Mailbox> =
      syncFoldersWithGmail(accountKey, SyncFoldersWithGmailMailboxMapper::invoke)

  /**
   * Every mailbox of the account in ascending _id, with no filter on type, suspension or count.
   */
  public fun <T : Any> mailboxesByAccount(accountKey: Long, mapper: MailboxColumns<T>): Query<T> =
      MailboxQuery(1_620_008_022, "mailboxesByAccount", "$SELECT WHERE accountKey = ? ORDER BY _id", 1, {
    // Index 0 is the only placeholder.
    bindLong(0, accountKey)
  }) { mailbox(it, mapper) }

  /**
   * Shares MailboxRowMapper with getMailbox.
   */
  public fun mailboxesByAccount(accountKey: Long): Query<Mailbox> = mailboxesByAccount(accountKey, MailboxRowMapper::invoke)

  /**
   * No WHERE clause and no parameters, so the binder is empty. Rows sort by accountKey, then _id;
   * SQLite puts NULL accountKey values first in ascending order.
   */
  public fun <T : Any> allMailboxes(mapper: MailboxColumns<T>): Query<T> =
      MailboxQuery(-1_005_474_301, "allMailboxes", "$SELECT ORDER BY accountKey, _id", 0, {}) { mailbox(it, mapper) }

  /**
   * The account's favorite folders, in their favorite order.
   */
  public fun <T : Any> favoriteMailboxes(accountKey: Long, mapper: MailboxColumns<T>): Query<T> =
      MailboxQuery(-1_801_376_476, "favoriteMailboxes",
      "$SELECT WHERE accountKey = ? AND favoriteFlags != 0 ORDER BY favoriteOrder, _id", 1, {
    // Rows with favoriteFlags 0 are left out. Ties in favoriteOrder fall back to _id, so favorite
    // orders 1, 1 and 2 on ids 8, 5 and 3 come back as 5, 8, 3.
    bindLong(0, accountKey)
  }) { mailbox(it, mapper) }

  /**
   * The mailboxes of the given inbox categories (focused, other, Gmail's) and types.
   */
  public fun <T : Any> categoryMailboxesByIdsAndTypes(inboxCategories: Collection<Long>, types: Collection<Long>,
      mapper: MailboxColumns<T>): Query<T> = MailboxQuery(null, "categoryMailboxesByIdsAndTypes",
      "$SELECT WHERE inboxCategory IN ${createArguments(inboxCategories.size)} AND type IN ${createArguments(types.size)} ORDER BY _id",
      inboxCategories.size + types.size, {
    // Categories take indexes 0 to inboxCategories.size - 1, in iteration order.
    inboxCategories.forEachIndexed { index, category -> bindLong(index, category) }
    // Types start right after the categories. For categories [1, 2] and types [0, 5], the binds
    // are index 0 to 1, 1 to 2, 2 to 0 and 3 to 5. A mailbox whose inboxCategory is NULL never
    // matches IN.
    types.forEachIndexed { index, type -> bindLong(inboxCategories.size + index, type) }
  }) { mailbox(it, mapper) }

  /**
   * Runs last_insert_rowid(), which SQLite answers with the rowid of the latest successful insert
   * on the same connection, or 0 if there was none. Call it right after save on that connection,
   * for instance in the same transaction. Being an ExecutableQuery, it has no table listeners.
   */
  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(1_915_365_961, driver,
      "Mailbox.sq", "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Inserts the row, or replaces the one with the same _id; an _id of 0 or less inserts a new row,
   * whose id selectLastInsertedRowId then gives.
   */
  public fun save(Mailbox: Mailbox) {
    // INSERT OR REPLACE writes all 49 columns. When the row conflicts with an existing one, SQLite
    // deletes the old row and inserts the new one, so every column takes the Mailbox value and
    // nothing is kept from before. The same identifier is passed to notifyQueries below.
    driver.execute(1_280_159_167, """
    |INSERT OR REPLACE INTO Mailbox (_id, displayName, serverId, parentServerId, parentKey, accountKey, type, delimiter, syncKey, syncLookback, syncInterval, syncTime, unreadCount, flagVisible, flags, visibleLimit, syncStatus, messageCount, lastTouchedTime, uiSyncStatus, uiLastSyncResult, lastNotifiedMessageKey, lastNotifiedMessageCount, totalCount, hierarchicalName, lastFullSyncTime, suspendSync, attemptDate, earliestDate, favoriteFlags, isExpended, favoriteOrder, viewOption, shareFlags, syncResult, syncErrorDetails, ewsInfo, folderPermission, color, lastSyncLookback, flags2, eTag, extraGsuite, inboxCategory, connectedEwsId, extraDav, nextPageToken, shortDisplayName, remoteMailboxInfo)
    |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 49) {
      // takeIf turns 0 or a negative _id into null: _id 0 binds NULL, while _id 12 binds 12 and
      // replaces row 12 if it exists.
      bindLong(0, Mailbox._id.takeIf { it > 0 })
      // Nullable strings bind NULL when absent; the indexes count from 0 and follow the
      // placeholder order of the VALUES list.
      bindString(1, Mailbox.displayName)
      bindString(2, Mailbox.serverId)
      bindString(3, Mailbox.parentServerId)
      bindLong(4, Mailbox.parentKey)
      bindLong(5, Mailbox.accountKey)
      // type is non-null in Mailbox, so this column always receives a value.
      bindLong(6, Mailbox.type)
      bindLong(7, Mailbox.delimiter)
      bindString(8, Mailbox.syncKey)
      bindLong(9, Mailbox.syncLookback)
      bindLong(10, Mailbox.syncInterval)
      bindLong(11, Mailbox.syncTime)
      bindLong(12, Mailbox.unreadCount)
      bindLong(13, Mailbox.flagVisible)
      // flags, like the other non-null Long fields, binds a value on every save.
      bindLong(14, Mailbox.flags)
      bindLong(15, Mailbox.visibleLimit)
      bindString(16, Mailbox.syncStatus)
      bindLong(17, Mailbox.messageCount)
      bindLong(18, Mailbox.lastTouchedTime)
      bindLong(19, Mailbox.uiSyncStatus)
      bindLong(20, Mailbox.uiLastSyncResult)
      bindLong(21, Mailbox.lastNotifiedMessageKey)
      bindLong(22, Mailbox.lastNotifiedMessageCount)
      // A negative totalCount saved here keeps the folder out of syncFolders and
      // syncFoldersWithGmail.
      bindLong(23, Mailbox.totalCount)
      bindString(24, Mailbox.hierarchicalName)
      bindLong(25, Mailbox.lastFullSyncTime)
      // Any value but 0 here drops the folder from both sync folder queries.
      bindLong(26, Mailbox.suspendSync)
      bindLong(27, Mailbox.attemptDate)
      bindLong(28, Mailbox.earliestDate)
      // A 0 here drops the row from favoriteMailboxes; favoriteOrder at index 31 sets its place
      // there.
      bindLong(29, Mailbox.favoriteFlags)
      bindLong(30, Mailbox.isExpended)
      bindLong(31, Mailbox.favoriteOrder)
      bindLong(32, Mailbox.viewOption)
      bindLong(33, Mailbox.shareFlags)
      bindString(34, Mailbox.syncResult)
      bindString(35, Mailbox.syncErrorDetails)
      bindString(36, Mailbox.ewsInfo)
      bindString(37, Mailbox.folderPermission)
      bindLong(38, Mailbox.color)
      bindLong(39, Mailbox.lastSyncLookback)
      bindLong(40, Mailbox.flags2)
      bindString(41, Mailbox.eTag)
      bindString(42, Mailbox.extraGsuite)
      // categoryMailboxesByIdsAndTypes filters on inboxCategory; a NULL here keeps the row out of
      // its results.
      bindLong(43, Mailbox.inboxCategory)
      bindString(44, Mailbox.connectedEwsId)
      bindString(45, Mailbox.extraDav)
      bindString(46, Mailbox.nextPageToken)
      bindString(47, Mailbox.shortDisplayName)
      // Index 48 is the last of the 49 placeholders; the 49 passed to execute above is the
      // placeholder count and must match the number of binds.
      bindString(48, Mailbox.remoteMailboxInfo)
    }
    // Runs after the insert so that listeners on Mailbox run again and see the new row; inside a
    // transaction, TransacterImpl holds the notice until commit.
    notifyQueries(1_280_159_167) { emit ->
      emit("Mailbox")
    }
  }

  /**
   * Removes the rows with that _id. An id with no row deletes nothing, yet listeners are still
   * notified.
   */
  public fun deleteById(_id: Long) {
    // The SQL is fixed, so it comes with a constant identifier.
    driver.execute(-369_640_737, """DELETE FROM Mailbox WHERE _id = ?""", 1) {
      bindLong(0, _id)
    }
    // Emits Mailbox only; this call leaves the mailbox's InitSyncItem rows as they are.
    notifyQueries(-369_640_737) { emit ->
      emit("Mailbox")
    }
  }

  /**
   * Removes every Mailbox row of the account; the account's InitSyncItem rows are cleared
   * separately, by deleteInitSyncItems.
   */
  public fun deleteByAccountKey(accountKey: Long) {
    // A NULL accountKey is never equal to the bound value, so rows without an account stay.
    driver.execute(-1_770_161_482, """DELETE FROM Mailbox WHERE accountKey = ?""", 1) {
      bindLong(0, accountKey)
    }
    // One notification covers the whole delete, however many rows it removed.
    notifyQueries(-1_770_161_482) { emit ->
      emit("Mailbox")
    }
  }

  /**
   * Queues the server ids of a mailbox's messages for its initial download; an id queued before
   * stays queued once.
   */
  public fun enqueueInitSyncItem(accountKey: Long, mailboxKey: Long, serverId: String) {
    // OR IGNORE drops the new row when it conflicts with a uniqueness constraint instead of
    // failing, so no error reaches the caller for a duplicate.
    driver.execute(-712_516_828,
        """INSERT OR IGNORE INTO InitSyncItem (accountKey, mailboxKey, serverId) VALUES (?, ?, ?)""", 3) {
      // accountKey is stored so that deleteInitSyncItems can clear the account's queue.
      bindLong(0, accountKey)
      bindLong(1, mailboxKey)
      // serverId is non-null here, so every queued item has a server id for initSyncTargets to
      // return.
      bindString(2, serverId)
    }
    // Emits InitSyncItem, so initSyncTargets and initSyncTargetCount, which listen on it, run
    // again.
    notifyQueries(-712_516_828) { emit ->
      emit("InitSyncItem")
    }
  }

  /**
   * The queued server ids of the mailbox that have no message yet, in the order they were queued
   * (newest first with [orderByDesc]).
   */
  public fun initSyncTargets(mailboxKey: Long, orderByDesc: Boolean): Query<String> =
      MailboxQuery(null, "initSyncTargets",
      "SELECT serverId FROM InitSyncItem WHERE mailboxKey = ? AND $NOT_DOWNLOADED ORDER BY _id ${if (orderByDesc) "DESC" else "ASC"}",
      1, { bindLong(0, mailboxKey) }, arrayOf("InitSyncItem", "Message")) { it.getString(0)!! }

  /**
   * The identifier is null because the length of the IN list follows mailboxKeys.size. The count
   * covers all given mailboxes together: 3 pending ids in one and 2 in another give 5.
   */
  public fun initSyncTargetCount(mailboxKeys: Collection<Long>): Query<Long> = MailboxQuery(null, "initSyncTargetCount",
      "SELECT count(*) FROM InitSyncItem WHERE mailboxKey IN ${createArguments(mailboxKeys.size)} AND $NOT_DOWNLOADED",
      mailboxKeys.size, { mailboxKeys.forEachIndexed { index, key -> bindLong(index, key) } }, arrayOf("InitSyncItem", "Message")) {
    // count(*) returns one row even when nothing matches, so the value is then 0 and the non-null
    // assertion holds.
    it.getLong(0)!!
  }

  /**
   * The server ids of the messages the mailbox holds.
   */
  public fun localServerIds(mailboxKey: Long): Query<String> = MailboxQuery(645_623_564, "localServerIds",
      "SELECT syncServerId FROM Message WHERE mailboxKey = ? AND syncServerId IS NOT NULL ORDER BY _id", 1, {
    // Listens only on Message, the one table it reads.
    bindLong(0, mailboxKey)
  }, arrayOf("Message")) { it.getString(0)!! }

  /**
   * Clears the account's whole queue, for all its mailboxes at once.
   */
  public fun deleteInitSyncItems(accountKey: Long) {
    // Fixed SQL with one placeholder.
    driver.execute(703_197_768, """DELETE FROM InitSyncItem WHERE accountKey = ?""", 1) {
      bindLong(0, accountKey)
    }
    // Queries listening on InitSyncItem run again and find no targets left for that account.
    notifyQueries(703_197_768) { emit ->
      emit("InitSyncItem")
    }
  }

  /**
   * Reads the cursor by index 0 to 48 in SELECT order. The !! calls sit on the columns
   * MailboxColumns declares non-null, such as _id, type, flags and messageCount, so a NULL in one
   * of them throws NullPointerException for that row.
   */
  private fun <T : Any> mailbox(cursor: SqlCursor, mapper: MailboxColumns<T>): T = mapper(
      cursor.getLong(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6)!!,
      cursor.getLong(7),
      cursor.getString(8),
      cursor.getLong(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getLong(12),
      cursor.getLong(13),
      cursor.getLong(14)!!,
      cursor.getLong(15),
      cursor.getString(16),
      cursor.getLong(17)!!,
      cursor.getLong(18),
      cursor.getLong(19),
      cursor.getLong(20),
      cursor.getLong(21)!!,
      cursor.getLong(22)!!,
      cursor.getLong(23),
      cursor.getString(24),
      cursor.getLong(25),
      cursor.getLong(26)!!,
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getLong(29)!!,
      cursor.getLong(30)!!,
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getString(34),
      cursor.getString(35),
      cursor.getString(36),
      cursor.getString(37),
      cursor.getLong(38),
      cursor.getLong(39),
      cursor.getLong(40)!!,
      cursor.getString(41),
      cursor.getString(42),
      cursor.getLong(43),
      cursor.getString(44),
      cursor.getString(45),
      cursor.getString(46),
      cursor.getString(47),
      cursor.getString(48)
  )

  /**
   * One Query class serves every read here. It keeps the SQL, placeholder count, binder and
   * tables, and the mapper given to the base turns each cursor row into a T.
   */
  private inner class MailboxQuery<out T : Any>(
    private val identifier: Int?,
    private val label: String,
    private val sql: String,
    private val parameters: Int,
    private val binders: SqlPreparedStatement.() -> Unit,
    private val tables: Array<String> = arrayOf("Mailbox"),
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    // Registers the listener on every table in tables, so a notifyQueries that emits any one of
    // them reaches it.
    override fun addListener(listener: Listener) {
      // The spread passes the array as the driver's vararg table names.
      driver.addListener(*tables, listener = listener)
    }

    // Removes the listener from the same tables addListener used, since tables is fixed for each
    // query.
    override fun removeListener(listener: Listener) {
      driver.removeListener(*tables, listener = listener)
    }

    // Each execute hands identifier, SQL, binder and mapper to the driver; the Query keeps no
    // rows, so every execution reads the current table state.
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(identifier, sql, mapper, parameters, binders)

    // Label for logs and debugging, for example "Mailbox.sq:syncFolders".
    override fun toString(): String = "Mailbox.sq:$label"
  }

  /**
   * Shared SQL fragments, kept as compile-time constants so they can go into string templates.
   * NOT_DOWNLOADED names InitSyncItem directly, so it only fits queries whose FROM is
   * InitSyncItem.
   */
  private companion object {
    /** An init sync item whose message is not in its mailbox yet. */
    const val NOT_DOWNLOADED: String =
        "NOT EXISTS (SELECT 1 FROM Message WHERE Message.mailboxKey = InitSyncItem.mailboxKey AND Message.syncServerId = InitSyncItem.serverId)"

    /**
     * The column order here is the index order mailbox() reads. Each Mailbox read appends its
     * WHERE and ORDER BY to this string to form its full SQL.
     */
    const val SELECT: String = "SELECT Mailbox._id, Mailbox.displayName, Mailbox.serverId, Mailbox.parentServerId, Mailbox.parentKey, Mailbox.accountKey, Mailbox.type, Mailbox.delimiter, Mailbox.syncKey, Mailbox.syncLookback, Mailbox.syncInterval, Mailbox.syncTime, Mailbox.unreadCount, Mailbox.flagVisible, Mailbox.flags, Mailbox.visibleLimit, Mailbox.syncStatus, Mailbox.messageCount, Mailbox.lastTouchedTime, Mailbox.uiSyncStatus, Mailbox.uiLastSyncResult, Mailbox.lastNotifiedMessageKey, Mailbox.lastNotifiedMessageCount, Mailbox.totalCount, Mailbox.hierarchicalName, Mailbox.lastFullSyncTime, Mailbox.suspendSync, Mailbox.attemptDate, Mailbox.earliestDate, Mailbox.favoriteFlags, Mailbox.isExpended, Mailbox.favoriteOrder, Mailbox.viewOption, Mailbox.shareFlags, Mailbox.syncResult, Mailbox.syncErrorDetails, Mailbox.ewsInfo, Mailbox.folderPermission, Mailbox.color, Mailbox.lastSyncLookback, Mailbox.flags2, Mailbox.eTag, Mailbox.extraGsuite, Mailbox.inboxCategory, Mailbox.connectedEwsId, Mailbox.extraDav, Mailbox.nextPageToken, Mailbox.shortDisplayName, Mailbox.remoteMailboxInfo FROM Mailbox"
  }
}
