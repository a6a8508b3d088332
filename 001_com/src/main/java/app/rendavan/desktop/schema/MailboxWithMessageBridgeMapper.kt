package app.rendavan.desktop.schema

import kotlin.jvm.functions.FunctionN

// Maps a 49-column mailbox row to a Mailbox.
internal object MailboxWithMessageBridgeMapper : FunctionN<Mailbox> {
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
