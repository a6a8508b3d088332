/*
 * Describes a mail account as an interface of mutable properties plus default methods that read
 * them. Most predicates test single bits of the integer fields flags, extraFlags and
 * migrationInfo, or compare protocolType and serverType against fixed values. Setters such as
 * setSaveInSent, setAutoDownloadAttachments, setDefaultsForProtocol and setDefaultImapAccount
 * write those same fields, so calling them changes what the predicates return afterwards. Calendar
 * helpers turn the calendarInterval code into a window code, a start time in milliseconds or a day
 * count. The companion packs account ids and mailbox types into single Long ids and splits address
 * strings with the RFC 822 tokenizer.
 */
package com.brivirix.hd3.domain.entity

import android.accounts.Account
import android.text.util.Rfc822Tokenizer

import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.consts.AccountProtocolType
import com.brivirix.hd3.domain.entity.values.Address
import com.brivirix.hd3.domain.extension.getDomain
import com.brivirix.hd3.domain.model.AccountExtraData
import com.brivirix.hd3.domain.model.ConnectedDavInfo
import com.brivirix.hd3.domain.model.ConnectedEwsInfo
import com.brivirix.hd3.domain.model.FocusedServiceType
import com.brivirix.hd3.domain.model.SendMailAs
import com.brivirix.hd3.domain.model.ServerType
import com.brivirix.hd3.domain.model.smime.KeyPairAlias
import com.brivirix.hd3.domain.restriction.NxCompliance

import java.util.Locale

import kotlin.jvm.JvmStatic

import org.joda.time.DateTime
import org.joda.time.Days

interface AccountEntity: Entity {
    var displayName: String?
    var initialName: String?
    var emailAddress: String?
    var syncKey: String?
    var syncLookback: Int
    var syncInterval: Int
    var hostAuthKeyRecv: Long
    var hostAuthKeySend: Long
    /**
     * Bit field shared by many predicates below, for example 0x100 auto-download, 0x10000000
     * save-in-sent (set means off), 0x200000 server search and find API, 0x2000000 compliance.
     */
    var flags: Int
    var ewsFlags: Int
    var compatibilityUuid: String?
    var senderName: String?
    val ringtoneUri: String?
    var protocolVersion: String?
    var newMessageCount: Int
    var securitySyncKey: String?
    var policyKey: Long
    var pingDuration: Long
    var hostAuthRecv: HostAuthEntity?
    var hostAuthSend: HostAuthEntity?
    val policy: PolicyEntity?
    var bodyTruncationSize: Int
    var tempProtocolVersion: String?
    var certAlias: String?
    var userSyncWhenRoaming: Boolean
    var userAllowHtmlEmail: Boolean
    var peakSyncInterval: Int
    var calendarInterval: Int
    var galSearchRange: Int
    var messageFormat: Int
    var downloadOptions: Int

    var maxPingFolder: Int

    var syncSMS: Boolean

    var signedAlgorithm: Int

    var encryptedAlgorithm: Int

    var useSMIMEFlags: Int

    var autoSyncEnabled: Boolean

    var useSystemBackgroundData: Boolean

    var lastWakeupTriggerTime: Long

    var syncMark: Boolean

    var accountColor: Int

    /**
     * Compared as 0 for Exchange/ActiveSync, 1 for personal (IMAP), 2 for EWS, 3 for Gmail and 5
     * for calendars on device.
     */
    var protocolType: Int

    var smimeSignedKey: String?

    var smimeEncryptedKey: String?

    var syncFlags: Int

    var migrationInfo: Int

    var usePlainQuery: Boolean

    var serverType: String?

    var alias: String?

    var primaryEmail: String?

    var newSignatureKey: Long

    var replySignatureKey: Long

    var connectedAccount: String?

    var photoKey: String?

    var ewsUrl: String?

    var ewsUseTrustAll: Boolean

    var evUrl: String?

    var evTrustAll: Boolean

    var deviceId: String?

    var autoDownloadLimitSize: Int

    var autoDownloadNetworkMode: Int

    var useHexFormatDeviceId: Boolean

    var exchangeBuildNumber: String?

    var ownerAccountKey: Long

    var accountExtraData: AccountExtraData?

    var tempPersonaId: String?

    var categorySyncKey: String?

    var connectedEwsInfo: ConnectedEwsInfo?

    var extraFlags: Int

    var nfalValue: String?

    var extraData: String?

    var connectedDavInfo: ConnectedDavInfo?

    var focusedServiceType: FocusedServiceType

    var sendMailAsList: List<SendMailAs>

    /**
     * Filters sendMailAsList on every read, so each access builds a new list holding only the
     * External entries.
     */
    val externalSendMailAs: List<SendMailAs.External>
        get() = sendMailAsList.filterIsInstance<SendMailAs.External>()

    var defaultSendMailAsId: Long

    fun createSystemAccount(): Account

    fun isSupportInlineSmartSend(): Boolean

    /**
     * Only a positive owner key counts here, while isChildAccount accepts any non-zero key, so a
     * negative key makes the two answers differ.
     */
    fun isShareMailbox() = ownerAccountKey > 0L

    fun isOverProtocol2010() = protocolVersion?.let { it.toDouble() >= 14.0 } ?: false

    fun isEditableServerSearch(): Boolean

    fun isCompliance() = (flags and 0x2000000) != 0

    fun isGSuiteServer(): Boolean {
        return ServerType.Gmail.type == serverType
    }

    /**
     * An exact "Outlook" type is true; a null or empty type falls back to the receive host
     * containing ".hotmail.com"; any other type, including a blank one, is false.
     */
    fun isOutlookServer() =
            if (serverType.isNullOrEmpty().not() && serverType == "Outlook") {
                true
            } else if (serverType.isNullOrEmpty()) {
                hostAuthRecv?.address?.contains(".hotmail.com") ?: false
            } else {
                false
            }

    fun isRendaVanServer() = if (!isPersonalProtocolType()) {
        false
    } else {
        "RendaVan" == serverType
    }

    fun isAolServer() = if (!isPersonalProtocolType()) {
        false
    } else {
        "AOL" == serverType
    }

    fun isSupportImapIdle() = (flags and (1 shl 27)) == 0

    fun isYahooServer(): Boolean {
        if (!isPersonalProtocolType()) {
            return false
        }
        return if ("Yahoo" == serverType) {
            true
        } else {
            (hostAuthRecv?.address?.contains(".yahoo.com") ?: false)
        }
    }

    /**
     * With a blank serverType the answer depends only on hostAuth being OAuth with one of two
     * Office 365 hosts. Otherwise serverType must equal "Office365"; then a null hostAuth gives
     * true and a given hostAuth must be OAuth. Example: type "Office365" with a non-OAuth hostAuth
     * gives false.
     */
    fun isOffice365Server(hostAuth: HostAuthEntity? = null) =
            when {
                serverType.isNullOrBlank() -> {
                    if (hostAuth == null) {
                        false
                    } else {
                        if (!hostAuth.isOAuthType) {
                            false
                        } else {
                            hostAuth.address.equals("outlook.office365.com", true)
                                    || hostAuth.address.equals("outlook.office.com", true)
                        }
                    }
                }

                serverType.isNullOrEmpty() || serverType != "Office365" -> {
                    false
                }

                hostAuth == null -> {
                    true
                }

                else -> {
                    hostAuth.isOAuthType
                }
            }

    fun supportSaveInSent() = (flags and 0x10000000) == 0

    /**
     * The bit is inverted: passing false sets 0x10000000 and passing true clears it, matching
     * supportSaveInSent reading a clear bit as enabled.
     */
    fun setSaveInSent(value: Boolean) {
        flags = if (!value) {
            flags or 0x10000000
        } else {
            flags and 0x10000000.inv()
        }
    }

    fun canFullSync() : Boolean = (flags and 0x40000000) != 0

    fun isAllowReconcileCalendar(): Boolean

    fun isChildAccount() : Boolean = ownerAccountKey != 0L

    fun isExchangeProtocolType() : Boolean = (protocolType == 0)

    fun isEWSProtocolType(): Boolean = (protocolType == 2)

    fun isGmailProtocolType(): Boolean = (protocolType == 3)

    fun isCalendarsOnDevice(): Boolean = (protocolType == 5)

    /**
     * Always builds a new alias from the two S/MIME key names, even when both are null.
     */
    fun getKeyPairAlias(): KeyPairAlias? {
        return KeyPairAlias(smimeSignedKey, smimeEncryptedKey)
    }

    /**
     * A clear bit means migrated, so a fresh value of 0 reports both contacts and calendar as
     * migrated.
     */
    fun isContactMigrated(): Boolean {
        return (migrationInfo and 1) == 0
    }

    fun isCalendarMigrated(): Boolean {
        return (migrationInfo and 2) == 0
    }

    fun isPersonalProtocolType(): Boolean {
        return protocolType == 1
    }

    fun isActiveSync(): Boolean = (protocolType == 0)

    fun isServerMigration(): Boolean {
        return (flags and 0x20000000) != 0
    }

    fun isSupportNotes(): Boolean

    fun isSupportTasks(): Boolean

    fun canSearchDirectory(): Boolean {
        return (flags and 2) == 0
    }

    fun isGoogleWorkspace(): Boolean {
        return (flags and 2) == 0
    }

    fun isSupportGSuites(): Boolean {
        return protocolType == 3 && canSearchDirectory()
    }

    /**
     * A missing version defaults to 2.5, so without a version this is always false; "16.0" also
     * needs bit 0x200000 in flags.
     */
    fun canFindApi(): Boolean {
        val version = protocolVersion?.toDouble() ?: 2.5
        return version >= 16.0 && (flags and 0x200000) != 0
    }

    /**
     * A null compliance object counts as allowing EWS connectivity.
     */
    fun isAbleUseSharedCalendar(compliance: NxCompliance?): Boolean {
        val allowEWSConnectivity = compliance?.isAllowEWSConnectivity ?: true
        return isAbleUseSharedCalendar(allowEWSConnectivity)
    }

    fun isAbleUseSharedCalendar(allowEWSConnectivity: Boolean): Boolean {
        return if (ServerType.isGenuineExchange(serverType) && !ServerType.isOutlookServer(serverType)) {
            isOverProtocol2010() && allowEWSConnectivity
        } else {
            false
        }
    }

    /**
     * Maps calendarInterval codes 0 to 7 to window codes, where 0 gives 6; any other code, such as
     * 8, goes to NPDebug.shouldNotBeHere.
     */
    fun getCalendarSyncWindow(): Int {
        return when (calendarInterval) {
            0 -> 6
            1 -> 1
            2 -> 2
            3 -> 3
            4 -> 4
            5 -> 5
            6 -> 10
            7 -> 11
            else -> throw NPDebug.shouldNotBeHere()
        }
    }

    /**
     * Returns -1 for code 0 as a no-limit marker; codes 1 to 3 and any unknown code fall to the
     * same two-week start as code 4.
     */
    fun calculateCalendarRangeTime(): Long {
        return when (calendarInterval) {
            0 -> -1L
            4 -> DateTime.now().toDateTime().minusWeeks(2).millis
            5 -> DateTime.now().toDateTime().minusMonths(1).millis
            6 -> DateTime.now().toDateTime().minusMonths(3).millis
            7 -> DateTime.now().toDateTime().minusMonths(6).millis
            else -> DateTime.now().toDateTime().minusWeeks(2).millis
        }
    }

    /**
     * Counts whole days, so month-based codes vary with the calendar; for example code 5 on 15
     * March gives 28 or 29 days. Codes 0 and 8 give -1 and unknown codes give 14.
     */
    fun getSyncRangeDays(): Int {
        val time = DateTime.now()

        return when (calendarInterval) {
            0, 8 -> -1
            1 -> Days.daysBetween(time.minusDays(1), time).days
            2 -> Days.daysBetween(time.minusDays(3), time).days
            3 -> Days.daysBetween(time.minusWeeks(1), time).days
            4 -> Days.daysBetween(time.minusWeeks(2), time).days
            5 -> Days.daysBetween(time.minusMonths(1), time).days
            6 -> Days.daysBetween(time.minusMonths(3), time).days
            7 -> Days.daysBetween(time.minusMonths(6), time).days
            else -> 14
        }
    }

    fun isSupportEmailSync(): Boolean {
        return (flags and 0x40000) == 0
    }

    fun isInitialSyncKey(): Boolean {
        // An empty or "0" key both mean no sync has completed yet.
        return syncKey.isNullOrEmpty() || syncKey == "0"
    }

    fun isInitTempFocusedInbox() = (extraFlags and 4) != 0

    fun isInitTempPrimaryInbox() = (extraFlags and 8) != 0

    /**
     * Non-personal protocols always report calendar support; personal accounts need extraFlags bit
     * 0x10, the same bit isSupportCalDAV reads.
     */
    fun isSupportCalendar() =
            when {
                !isPersonalProtocolType() -> {
                    true
                }

                else -> {
                    (extraFlags and 0x10) != 0
                }
            }

    /**
     * Same pattern as isSupportCalendar, using bit 0x20 shared with isSupportCardDAV.
     */
    fun isSupportContacts() =
            when {
                !isPersonalProtocolType() -> {
                    true
                }

                else -> {
                    (extraFlags and 0x20) != 0
                }
            }

    fun isSupportCardDAV() = (extraFlags and 0x20) != 0

    fun isSupportCalDAV() = (extraFlags and 0x10) != 0

    /**
     * Only protocol type 1 gets the IMAP manager type; EWS, Gmail and every other type get the
     * Exchange one.
     */
    fun getAccountManagerType(): String {
        if (protocolType == 1) {
            return AccountProtocolType.getImapAccountManagerType()
        }
        return AccountProtocolType.getExchangeAccountManagerType()
    }

    fun getAutoDownloadAttachments(): Boolean {
        return (flags and 0x100) != 0
    }

    fun setAutoDownloadAttachments(enabled: Boolean) {
        if (enabled) {
            flags = flags or 0x100
        } else {
            flags = flags and 0x100.inv()
        }
    }

    /**
     * Named infix "and" binds tighter than "!=", so this tests bit 0x100 of the given flags, not
     * of the account's own.
     */
    fun getAutoDownloadAttachments(flags: Int): Boolean {
        return  0 != flags and 0x100
    }

    fun isOnlyFocusNotification() = (extraFlags and 2) != 0

    /**
     * Does nothing when there is no receive host or protocol. IMAP gets interval 5 and lookback
     * -1; any other protocol gets interval -2 and lookback 4 only when the lookback is not already
     * positive.
     */
    fun setDefaultsForProtocol() {
        val protocol = hostAuthRecv?.protocol ?: return

        if (protocol == "imap") {
            syncInterval = 5
            syncLookback = -1
        } else {
            syncInterval = -2
            if (syncLookback <= 0) {
                syncLookback = 4; // EAS default
            }
        }
    }

    /**
     * Only acts for an "imap" receive protocol: it adds three flag bits, switches protocolType to
     * personal, and sets serverType to "IMAP" only when none is set.
     */
    fun setDefaultImapAccount() {
        val protocol = hostAuthRecv?.protocol ?: return
        if (protocol != "imap") return

        flags = flags or 0x800 or
                0x1000 or
                0x800000
        protocolType = 1
        if (serverType.isNullOrEmpty()) {
            serverType = "IMAP"
        }
    }

    fun isInComplete() = 0 != (flags and 0x10)

    fun createCapabilities(): Int

    fun hasContactFolders() = (extraFlags and 0x40) != 0

    /**
     * Returns lowercase addresses using the root locale so comparisons do not depend on the device
     * language; a blank alias gives an empty list.
     */
    fun getAliasList(): List<String> {
        if (alias.isNullOrBlank()) {
            return listOf()
        }

        val addresses = tokenizeAddresses(alias)
        if (addresses.isEmpty()) {
            return listOf()
        }

        return addresses.map { it.lowercase(Locale.ROOT) }
    }

    fun isIMAPAndCalDav() = protocolType == 1 && isSupportCalendar()

    /**
     * Null address or unparseable domain gives false; the domain and one full address are compared
     * without case.
     */
    fun isTestBedDomain(): Boolean {
        val address = emailAddress ?: return false
        val domain = address.getDomain() ?: return false

        return domain.equals("domain-one.example", ignoreCase = true)
                || domain.equals("domain-two.example", ignoreCase = true)
                || domain.equals("domain-three.example", ignoreCase = true)
                || address.equals("stage.user1@mail.example", ignoreCase = true)
    }

    /**
     * A null emailAddress compares unequal to every fixed address, so it gives false.
     */
    fun isStageUser() = emailAddress.equals("stage.user1@mail.example", ignoreCase = true) ||
            emailAddress.equals("stage.user2@company.example", ignoreCase = true) ||
            emailAddress.equals("stage.user3@company.example", ignoreCase = true)

    fun isNextintelligence(): Boolean {
        val address = emailAddress ?: return false
        val domain = address.getDomain() ?: return false

        return domain.equals("domain-two.example", ignoreCase = true)
    }

    companion object {
        /**
         * Bit 60 sets combined-view ids apart from ordinary account ids; combinedMailboxIdToLong
         * adds the type, so type 3 gives 2^60 + 3.
         */
        const val ACCOUNT_ID_COMBINED_VIEW = 1L shl 60

        @JvmStatic
        fun combinedMailboxIdToLong(type: Int): Long {
            return ACCOUNT_ID_COMBINED_VIEW + type
        }

        @JvmStatic
        fun getVirtualMailboxId(accountId: Long, type: Int): Long {
            return (accountId shl 32) + type
        }

        /**
         * Gmail, EWS and IMAP accounts are always editable; any other account needs flag bit
         * 0x200000.
         */
        fun isEditableServerSearch(accountFlags: Int, isGmail: Boolean, isEws: Boolean, isImap: Boolean): Boolean {
            return isGmail || isEws || isImap || (accountFlags and 0x200000) != 0
        }

        /**
         * The result has one entry per tokenizer token, each the token's text passed through
         * Address.getEmailAddress; null or empty input gives an empty array.
         */
        fun tokenizeAddresses(addresses: String?): Array<String> {
            if (addresses.isNullOrEmpty()) {
                return arrayOf()
            }
            val tokens = Rfc822Tokenizer.tokenize(addresses)
            return Array(tokens.size) {
                Address.getEmailAddress(tokens[it].toString()).toString()
            }
        }
    }
}
