package app.rendavan.desktop.schema

import kotlin.jvm.functions.FunctionN

// Maps a 49-column mailbox row to a Mailbox.
internal object ChildFoldersByParentKeyMapper : FunctionN<Mailbox> {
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
