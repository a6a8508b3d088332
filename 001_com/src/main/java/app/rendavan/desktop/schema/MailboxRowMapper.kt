package app.rendavan.desktop.schema

import kotlin.jvm.functions.FunctionN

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
