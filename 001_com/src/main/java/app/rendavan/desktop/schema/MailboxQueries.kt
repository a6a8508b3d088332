package app.rendavan.desktop.schema

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver
import kotlin.jvm.functions.FunctionN

public class MailboxQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Maps one 49-column Mailbox row, given as positional values in table column order, onto the
   * Mailbox constructor.
   */
  internal object MailboxRowMapper : FunctionN<Mailbox> {
      override val arity: Int
        get() = 49

      override fun invoke(vararg _args: Any?): Mailbox {
        // A wrong count fails here with a clear message instead of an index error partway through
        // the casts.
        require(_args.size == 49) { "Expected 49 arguments" }
        // Non-null columns go through Number.toLong(), so any numeric driver type is accepted.
        // Nullable columns are cast straight to Long?, so a non-Long value there throws. A null in a
        // non-null column also throws.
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
      override val arity: Int
        get() = 49

      /**
       * Generic entry point for a row handed over as an untyped array. Values are read strictly by
       * position: index 0 must be the id and index 48 the remote mailbox info. A column moved in the
       * query shifts every field after it.
       */
      override fun invoke(vararg values: Any?): Mailbox {
          // Only exactly 49 values are accepted. A shorter, longer or empty array is rejected here
          // before any cast runs, so a short row never yields a partly filled Mailbox.
          if (values.size != 49) {
              throw IllegalArgumentException("Expected 49 arguments")
          }
          // Columns the typed overload takes as non-null Long are cast to Number and widened with
          // toLong(). An Int 3 at index 6 becomes 3L, and a Double 2.9 becomes 2. A null in one of
          // these columns fails the cast. Nullable integer columns are cast straight to Long?, so
          // they must arrive as a boxed Long or null; an Int there throws ClassCastException.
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
       * Typed overload. Its parameters reach Mailbox by position, not by name, so their order must
       * match the Mailbox constructor exactly. parentKey_ and accountKey_ are only labels; their
       * values land in the fifth and sixth slots.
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
      override val arity: Int
        get() = 49

      /**
       * Generic entry point for a row handed over as an untyped array. Fields are read purely by
       * index, 0 through 48. The selected columns must keep this order, or every later field is
       * misassigned.
       */
      override fun invoke(vararg values: Any?): Mailbox {
          // Rejects any array that is not exactly 49 long, including an empty one. This happens
          // before casting, so no partially built Mailbox can result.
          if (values.size != 49) {
              throw IllegalArgumentException("Expected 49 arguments")
          }
          // Non-null integer columns are cast to Number, then toLong(). An Int 4 at index 6 yields
          // 4L for type_, and a Double 2.9 yields 2. A null in these columns fails the cast.
          // Nullable integer columns are cast directly to Long?, so only a boxed Long or null gets
          // through; an Int throws ClassCastException.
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
       * Typed overload. Values reach Mailbox by position, so the parameter order must track the
       * constructor exactly. type_ is only a label here; its value lands in the seventh slot.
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
      override val arity: Int
        get() = 49

      /**
       * Generic entry point for a row handed over as an untyped array. Every field is taken by
       * index, from 0 for the id to 48 for the remote mailbox info. Reordering the selected columns
       * silently shifts all later fields.
       */
      override fun invoke(vararg values: Any?): Mailbox {
          // The count must be exactly 49. Any other size, including zero, is rejected with
          // IllegalArgumentException before a single value is cast.
          if (values.size != 49) {
              throw IllegalArgumentException("Expected 49 arguments")
          }
          // Non-null integer columns go through Number.toLong(), so any numeric box is accepted. For
          // example, an Int 7 at index 14 becomes 7L, and a fractional value is truncated toward
          // zero. A null in one of them fails the cast. Nullable integer columns use a direct Long?
          // cast and accept only a boxed Long or null; an Int there throws ClassCastException.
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
       * Typed overload. Arguments are forwarded to Mailbox positionally, so this parameter list must
       * keep the constructor's order. Swapping two same-typed parameters, such as parentKey and
       * accountKey, would still compile but would put each value in the other's field.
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
      override val arity: Int
        get() = 49

      /**
       * Generic entry point for a row handed over as an untyped array. Each field comes from a fixed
       * index, 0 through 48. Column order in the query must match, or every field after a moved
       * column is wrong.
       */
      override fun invoke(vararg values: Any?): Mailbox {
          // Exactly 49 values are required. Other sizes, empty included, throw
          // IllegalArgumentException before any cast, so a truncated row cannot produce a Mailbox.
          if (values.size != 49) {
              throw IllegalArgumentException("Expected 49 arguments")
          }
          // Required integer columns are cast to Number and widened with toLong(). An Int 12 at
          // index 17 becomes 12L, and a Double 2.9 becomes 2. A null there fails the cast. Nullable
          // integer columns use a plain Long? cast, so they must hold a boxed Long or null; an Int
          // raises ClassCastException.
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
       * Typed overload. Arguments are handed to Mailbox positionally, so this list must mirror the
       * constructor order. serverId_ and accountKey_ are only labels; their values land in the third
       * and sixth slots.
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
      override val arity: Int
        get() = 49

      /**
       * Generic entry point for a row handed over as an untyped array. Values are mapped by index
       * alone, 0 through 48. The row must keep this column order, or all fields after a shifted
       * column are mismatched.
       */
      override fun invoke(vararg values: Any?): Mailbox {
          // Any array that is not exactly 49 long, including an empty one, is rejected. The check
          // runs before the casts, so no Mailbox is built from a short row.
          if (values.size != 49) {
              throw IllegalArgumentException("Expected 49 arguments")
          }
          // Non-null integer columns pass through Number.toLong(). An Int 1 at index 26 becomes 1L,
          // and a Double 2.9 becomes 2. A null in these positions fails the cast. Nullable integer
          // columns are cast straight to Long?, accepting only a boxed Long or null; an Int there
          // throws ClassCastException.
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
       * Typed overload. Mailbox receives these values by position, so the parameter order must stay
       * aligned with its constructor. accountKey_ and type_ are only labels; their values fill the
       * sixth and seventh slots.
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
      override val arity: Int
        get() = 49

      /**
       * Generic entry point for a row handed over as an untyped array. Fields are read strictly by
       * index, 0 to 48. The selected columns must keep this order, or every later field is shifted.
       */
      override fun invoke(vararg values: Any?): Mailbox {
          // Exactly 49 values are accepted. Any other length, including zero, throws
          // IllegalArgumentException before casting, so a short row never becomes a partial Mailbox.
          if (values.size != 49) {
              throw IllegalArgumentException("Expected 49 arguments")
          }
          // Required integer columns are cast to Number and then toLong(). An Int 5 at index 6
          // becomes 5L for type__, and a Double 2.9 becomes 2. A null in one of them fails the cast.
          // Nullable integer columns use a direct Long? cast, so only a boxed Long or null passes;
          // an Int throws ClassCastException.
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
       * Typed overload. Mailbox gets these arguments positionally, so the parameter order must match
       * its constructor. accountKey__ and type__ are only labels; their values go to the sixth and
       * seventh slots.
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
}
