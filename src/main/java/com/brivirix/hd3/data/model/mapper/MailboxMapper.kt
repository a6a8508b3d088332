/*
 * Turns the column values of one Mailbox row into a MailboxProxy by assigning each field in turn.
 * Long columns used as counts, kinds or bit sets are narrowed to Int, 0/1 columns become booleans,
 * and text columns that hold structured data are decoded by their domain types' factories. The
 * function keeps no state and needs no database handle, so any query that hands over the columns
 * in this order can use it as its row mapper.
 */
package com.brivirix.hd3.data.model.mapper

import com.brivirix.hd3.data.extension.toBoolean
import com.brivirix.hd3.data.model.MailboxProxy
import com.brivirix.hd3.domain.model.DisplayRecipientViewOption
import com.brivirix.hd3.domain.model.NxExtraDav
import com.brivirix.hd3.domain.model.NxExtraGSuite
import com.brivirix.hd3.domain.model.RemoteMailboxInfo
import com.brivirix.hd3.domain.model.ews.EWSMailboxInfo

/**
 * Builds a [MailboxProxy] from the 49 columns of a Mailbox row, in table column order. A null
 * number reads as 0; the JSON columns are decoded by their domain types.
 */
fun mailboxMapper(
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
): MailboxProxy = MailboxProxy().also {
    // The row key is named _id in the table; it becomes the proxy's id unchanged.
    it.id = _id
    it.displayName = displayName
    it.serverId = serverId
    it.parentServerId = parentServerId
    // A missing parent or account key becomes 0L, not null, so callers test for 0 rather than
    // null.
    it.parentKey = parentKey ?: 0L
    it.accountKey = accountKey ?: 0L
    // toInt keeps only the low 32 bits of the Long, so a value outside the Int range would change;
    // the columns narrowed here are expected to fit.
    it.type = type.toInt()
    it.delimiter = delimiter?.toInt() ?: 0
    it.syncKey = syncKey
    it.syncLookback = syncLookback?.toInt() ?: 0
    it.syncInterval = syncInterval?.toInt() ?: 0
    it.syncTime = syncTime ?: 0L
    it.unreadCount = unreadCount?.toInt() ?: 0
    // Unlike suspendSync and isExpended below, this nullable column goes through the toBoolean
    // extension rather than a compare with 0L.
    it.flagVisible = flagVisible.toBoolean()
    it.flags = flags.toInt()
    // This is the one nullable number passed through as it is, so a null here stays null on the
    // proxy.
    it.visibleLimit = visibleLimit
    it.syncStatus = syncStatus
    it.messageCount = messageCount.toInt()
    it.lastTouchedTime = lastTouchedTime ?: 0L
    it.uiSyncStatus = uiSyncStatus?.toInt() ?: 0
    it.uiLastSyncResult = uiLastSyncResult?.toInt() ?: 0
    it.lastNotifiedMessageKey = lastNotifiedMessageKey
    it.lastNotifiedMessageCount = lastNotifiedMessageCount
    it.totalCount = totalCount?.toInt() ?: 0
    it.hierarchicalName = hierarchicalName
    it.lastFullSyncTime = lastFullSyncTime ?: 0L
    // Any nonzero value counts as true, not just 1.
    it.suspendSync = suspendSync != 0L
    it.attemptDate = attemptDate
    it.earliestDate = earliestDate
    it.favoriteFlags = favoriteFlags.toInt()
    // The isExpended column feeds the expand property.
    it.expand = isExpended != 0L
    it.favoriteOrder = favoriteOrder.toInt()
    // The view option depends on the mailbox type as well as the stored value, so type is passed
    // in too.
    it.viewOption = DisplayRecipientViewOption.of(viewOption.toInt(), type.toInt())
    it.shareFlags = shareFlags.toInt()
    it.syncResult = syncResult
    it.syncErrorDetails = syncErrorDetails
    // This and the other text columns that hold structured data (permission, G Suite extra, DAV
    // extra, remote info) are decoded here, each by its own type's factory.
    it.ewsInfo = EWSMailboxInfo.create(ewsInfo)
    it.permission = MailboxProxy.permissionFromJson(folderPermission)
    it.color = color?.toInt() ?: 0
    it.lastSyncLookback = lastSyncLookback?.toInt() ?: 0
    it.flags2 = flags2.toInt()
    it.eTag = eTag
    it.extraGSuite = NxExtraGSuite.create(extraGsuite)
    it.inboxCategory = inboxCategory?.toInt() ?: 0
    it.connectedEwsId = connectedEwsId
    it.extraDav = NxExtraDav.create(extraDav)
    it.nextPageToken = nextPageToken
    it.shortDisplayName = shortDisplayName
    it.remoteInfo = RemoteMailboxInfo.create(remoteMailboxInfo)
}
