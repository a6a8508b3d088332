/*
 * Holds one account's settings in memory and converts them to and from the generated Account row.
 * The row stores every Int and Boolean as a Long and the structured extras as encoded strings.
 * from narrows Longs to Int and tests booleans against 0; toRow widens and encodes them back. A
 * field added here must be added to both, in the row's constructor order. The capability and
 * support methods answer from flags and from the protocol-type checks that AccountEntity provides.
 */
package com.brivirix.hd3.data.model

import android.accounts.Account
import app.rendavan.desktop.schema.Account as AccountRow
import com.brivirix.hd3.data.extension.toLong
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.Entity
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.entity.PolicyEntity
import com.brivirix.hd3.domain.entity.consts.AccountFlags
import com.brivirix.hd3.domain.model.AccountExtraData
import com.brivirix.hd3.domain.model.ConnectedDavInfo
import com.brivirix.hd3.domain.model.ConnectedEwsInfo
import com.brivirix.hd3.domain.model.FocusedServiceType
import com.brivirix.hd3.domain.model.SendMailAs

/**
 * Mutable holder of one Account row implementing [AccountEntity]. The host auths and the policy
 * are loaded beside the row by the repository; the temp fields live only as long as the proxy.
 */
class AccountProxy : AccountEntity {
    /**
     * Starts as Entity.NO_ID; from copies the row's _id into it.
     */
    override var id: Long = Entity.NO_ID
    override var displayName: String? = null
    override var initialName: String? = null
    override var emailAddress: String? = null
    override var syncKey: String? = null
    override var syncLookback: Int = 0
    override var syncInterval: Int = 0
    override var hostAuthKeyRecv: Long = 0
    override var hostAuthKeySend: Long = 0
    override var flags: Int = 0
    override var ewsFlags: Int = 0
    override var compatibilityUuid: String? = null
    override var senderName: String? = null
    override var ringtoneUri: String? = null
    override var protocolVersion: String? = null
    override var newMessageCount: Int = 0
    override var securitySyncKey: String? = null
    override var policyKey: Long = 0
    override var pingDuration: Long = 0
    /**
     * hostAuthRecv, hostAuthSend and policy are not row columns. toRow leaves them out and from
     * leaves them null, so the repository must set them after from.
     */
    override var hostAuthRecv: HostAuthEntity? = null
    override var hostAuthSend: HostAuthEntity? = null
    override var policy: PolicyEntity? = null
    override var bodyTruncationSize: Int = 0
    /**
     * toRow writes neither this nor tempPersonaId, so a proxy rebuilt by from starts with both
     * null.
     */
    override var tempProtocolVersion: String? = null
    override var certAlias: String? = null
    /**
     * Boolean fields like this are 0/1 Long columns in the row; from reads any nonzero value as
     * true.
     */
    override var userSyncWhenRoaming: Boolean = false
    override var userAllowHtmlEmail: Boolean = false
    override var peakSyncInterval: Int = 0
    override var calendarInterval: Int = 0
    override var galSearchRange: Int = 0
    override var messageFormat: Int = 0
    override var downloadOptions: Int = 0
    override var maxPingFolder: Int = 0
    override var syncSMS: Boolean = false
    override var signedAlgorithm: Int = 0
    override var encryptedAlgorithm: Int = 0
    override var useSMIMEFlags: Int = 0
    override var autoSyncEnabled: Boolean = false
    override var useSystemBackgroundData: Boolean = false
    override var lastWakeupTriggerTime: Long = 0
    override var syncMark: Boolean = false
    override var accountColor: Int = 0
    override var protocolType: Int = 0
    override var smimeSignedKey: String? = null
    override var smimeEncryptedKey: String? = null
    override var syncFlags: Int = 0
    override var migrationInfo: Int = 0
    override var usePlainQuery: Boolean = false
    override var serverType: String? = null
    override var alias: String? = null
    override var primaryEmail: String? = null
    override var newSignatureKey: Long = 0
    override var replySignatureKey: Long = 0
    override var connectedAccount: String? = null
    override var photoKey: String? = null
    override var ewsUrl: String? = null
    override var ewsUseTrustAll: Boolean = false
    override var evUrl: String? = null
    override var evTrustAll: Boolean = false
    override var deviceId: String? = null
    override var autoDownloadLimitSize: Int = 0
    override var autoDownloadNetworkMode: Int = 0
    override var useHexFormatDeviceId: Boolean = false
    override var exchangeBuildNumber: String? = null
    override var ownerAccountKey: Long = 0
    /**
     * Stored as the string AccountExtraData.encode gives; from decodes it only when the column is
     * non-null.
     */
    override var accountExtraData: AccountExtraData? = null
    override var tempPersonaId: String? = null
    override var categorySyncKey: String? = null
    /**
     * Written through ConnectedEwsInfo.encode when set, and as null otherwise. from passes the
     * column to ConnectedEwsInfo.decode even when it is null.
     */
    override var connectedEwsInfo: ConnectedEwsInfo? = null
    override var extraFlags: Int = 0
    override var nfalValue: String? = null
    override var extraData: String? = null
    /**
     * Written as its toJson and read back through ConnectedDavInfo.create, which also receives a
     * null column.
     */
    override var connectedDavInfo: ConnectedDavInfo? = null
    /**
     * Unsupport until from reads the row, which stores the type's value as a Long.
     */
    override var focusedServiceType: FocusedServiceType = FocusedServiceType.Unsupport
    /**
     * Always written through SendMailAs.toJson, so an empty list is still stored as encoded text
     * rather than null.
     */
    override var sendMailAsList: List<SendMailAs> = emptyList()
    override var defaultSendMailAsId: Long = 0

    /**
     * An account without an address gets an empty account name; the type comes from
     * getAccountManagerType.
     */
    override fun createSystemAccount(): Account = Account(emailAddress ?: "", getAccountManagerType())

    /**
     * True only when the smart-forward bit is set, so flags 0 gives false.
     */
    override fun isSupportInlineSmartSend(): Boolean = (flags and AccountFlags.FLAGS_SUPPORTS_SMART_FORWARD) != 0

    /**
     * Server search editability follows AccountEntity's shared rule, fed with the flags and three
     * protocol checks.
     */
    override fun isEditableServerSearch(): Boolean =
        AccountEntity.isEditableServerSearch(flags, isGmailProtocolType(), isEWSProtocolType(), isPersonalProtocolType())

    /** Exchange calendars (ActiveSync and EWS) are the ones reconciled with the server. */
    override fun isAllowReconcileCalendar(): Boolean = isExchangeProtocolType() || isEWSProtocolType()

    /** Notes sync over ActiveSync 14.0 and later, and over EWS and Gmail. */
    override fun isSupportNotes(): Boolean =
        (isExchangeProtocolType() && isOverProtocol2010()) || isEWSProtocolType() || isGmailProtocolType()

    /**
     * Tasks are offered for every account that is neither of the personal protocol type nor keeps
     * its calendars on the device.
     */
    override fun isSupportTasks(): Boolean = !isPersonalProtocolType() && !isCalendarsOnDevice()

    /** The account's "supports" flag bits. */
    override fun createCapabilities(): Int = flags and CAPABILITY_FLAGS

    /**
     * The arguments are positional, so their order must match the Account row's constructor. Ints
     * widen with toLong, and Booleans go through the toLong extension. hostAuth, policy and the
     * temp fields are not written.
     */
    fun toRow(): AccountRow = AccountRow(
        id, displayName, initialName, emailAddress, syncKey, syncLookback.toLong(),
        syncInterval.toLong(), hostAuthKeyRecv, hostAuthKeySend, flags.toLong(), ewsFlags.toLong(),
        compatibilityUuid, senderName, ringtoneUri, protocolVersion, newMessageCount.toLong(),
        securitySyncKey, policyKey, pingDuration, bodyTruncationSize.toLong(), certAlias,
        userSyncWhenRoaming.toLong(), userAllowHtmlEmail.toLong(), peakSyncInterval.toLong(),
        calendarInterval.toLong(), galSearchRange.toLong(), messageFormat.toLong(),
        downloadOptions.toLong(), maxPingFolder.toLong(), syncSMS.toLong(),
        signedAlgorithm.toLong(), encryptedAlgorithm.toLong(), useSMIMEFlags.toLong(),
        autoSyncEnabled.toLong(), useSystemBackgroundData.toLong(), lastWakeupTriggerTime,
        syncMark.toLong(), accountColor.toLong(), protocolType.toLong(), smimeSignedKey,
        smimeEncryptedKey, syncFlags.toLong(), migrationInfo.toLong(), usePlainQuery.toLong(),
        serverType, alias, primaryEmail, newSignatureKey, replySignatureKey, connectedAccount,
        photoKey, ewsUrl, ewsUseTrustAll.toLong(), evUrl, evTrustAll.toLong(), deviceId,
        autoDownloadLimitSize.toLong(), autoDownloadNetworkMode.toLong(),
        useHexFormatDeviceId.toLong(), exchangeBuildNumber, ownerAccountKey,
        accountExtraData?.let { AccountExtraData.encode(it) }, categorySyncKey,
        connectedEwsInfo?.let { ConnectedEwsInfo.encode(it) }, extraFlags.toLong(), nfalValue,
        extraData, connectedDavInfo?.toJson(), focusedServiceType.value.toLong(),
        SendMailAs.toJson(sendMailAsList), defaultSendMailAsId
    )

    companion object {
        // Only the bits in this mask reach createCapabilities' callers, so a new supports flag
        // must be added here as well.
        private const val CAPABILITY_FLAGS = AccountFlags.FLAGS_SUPPORTS_SMART_FORWARD or
            AccountFlags.FLAGS_SUPPORTS_LOCAL_SEARCH or AccountFlags.FLAGS_SUPPORTS_ONLINE_SEARCH or
            AccountFlags.FLAGS_SUPPORTS_OOF or AccountFlags.FLAGS_SUPPORTS_FOLDER_OPERATIONS or
            AccountFlags.FLAGS_SUPPORTS_FIND or AccountFlags.FLAGS_SUPPORT_RIGHTS_MANAGEMENT or
            AccountFlags.FLAGS_SUPPORT_COMPLIANCE

        @JvmStatic
        fun from(row: AccountRow): AccountProxy = AccountProxy().also {
            it.id = row._id
            it.displayName = row.displayName
            it.initialName = row.initialName
            it.emailAddress = row.emailAddress
            it.syncKey = row.syncKey
            it.syncLookback = row.syncLookback.toInt()
            it.syncInterval = row.syncInterval.toInt()
            it.hostAuthKeyRecv = row.hostAuthKeyRecv
            it.hostAuthKeySend = row.hostAuthKeySend
            it.flags = row.flags.toInt()
            it.ewsFlags = row.ewsFlags.toInt()
            it.compatibilityUuid = row.compatibilityUuid
            it.senderName = row.senderName
            it.ringtoneUri = row.ringtoneUri
            it.protocolVersion = row.protocolVersion
            it.newMessageCount = row.newMessageCount.toInt()
            it.securitySyncKey = row.securitySyncKey
            it.policyKey = row.policyKey
            it.pingDuration = row.pingDuration
            it.bodyTruncationSize = row.bodyTruncationSize.toInt()
            it.certAlias = row.certAlias
            it.userSyncWhenRoaming = row.userSyncWhenRoaming != 0L
            it.userAllowHtmlEmail = row.userAllowHtmlEmail != 0L
            it.peakSyncInterval = row.peakSyncInterval.toInt()
            it.calendarInterval = row.calendarInterval.toInt()
            it.galSearchRange = row.galSearchRange.toInt()
            it.messageFormat = row.messageFormat.toInt()
            it.downloadOptions = row.downloadOptions.toInt()
            it.maxPingFolder = row.maxPingFolder.toInt()
            it.syncSMS = row.syncSMS != 0L
            it.signedAlgorithm = row.signedAlgorithm.toInt()
            it.encryptedAlgorithm = row.encryptedAlgorithm.toInt()
            it.useSMIMEFlags = row.useSMIMEFlags.toInt()
            it.autoSyncEnabled = row.autoSyncEnabled != 0L
            it.useSystemBackgroundData = row.useSystemBackgroundData != 0L
            it.lastWakeupTriggerTime = row.lastWakeupTriggerTime
            it.syncMark = row.syncMark != 0L
            it.accountColor = row.accountColor.toInt()
            it.protocolType = row.protocolType.toInt()
            it.smimeSignedKey = row.smimeSignedKey
            it.smimeEncryptedKey = row.smimeEncryptedKey
            it.syncFlags = row.syncFlags.toInt()
            it.migrationInfo = row.migrationInfo.toInt()
            it.usePlainQuery = row.usePlainQuery != 0L
            it.serverType = row.serverType
            it.alias = row.alias
            it.primaryEmail = row.primaryEmail
            it.newSignatureKey = row.newSignatureKey
            it.replySignatureKey = row.replySignatureKey
            it.connectedAccount = row.connectedAccount
            it.photoKey = row.photoKey
            it.ewsUrl = row.ewsUrl
            it.ewsUseTrustAll = row.ewsUseTrustAll != 0L
            it.evUrl = row.evUrl
            it.evTrustAll = row.evTrustAll != 0L
            it.deviceId = row.deviceId
            it.autoDownloadLimitSize = row.autoDownloadLimitSize.toInt()
            it.autoDownloadNetworkMode = row.autoDownloadNetworkMode.toInt()
            it.useHexFormatDeviceId = row.useHexFormatDeviceId != 0L
            it.exchangeBuildNumber = row.exchangeBuildNumber
            it.ownerAccountKey = row.ownerAccountKey
            // accountExtraData is decoded only when the column is non-null, while
            // connectedEwsInfo, connectedDavInfo and sendMailAs go to their decoders even when
            // null.
            it.accountExtraData = row.accountExtraData?.let { AccountExtraData.decode(it) }
            it.categorySyncKey = row.categorySyncKey
            it.connectedEwsInfo = ConnectedEwsInfo.decode(row.connectedEwsInfo)
            it.extraFlags = row.extraFlags.toInt()
            it.nfalValue = row.nfalValue
            it.extraData = row.extraData
            it.connectedDavInfo = ConnectedDavInfo.create(row.connectedDavInfo)
            // The stored Long narrows to Int before lookup, mirroring toRow, which writes back
            // value.toLong().
            it.focusedServiceType = FocusedServiceType.of(row.focusedServiceType.toInt())
            it.sendMailAsList = SendMailAs.create(row.sendMailAs)
            it.defaultSendMailAsId = row.defaultSendMailAsId
        }
    }
}
