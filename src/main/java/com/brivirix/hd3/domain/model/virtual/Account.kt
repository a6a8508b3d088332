/*
 * Describes one mail account, with helpers read from protocolType and from the flags, capabilities
 * and extraFlags bitmasks, plus one lazily built unified account in the companion. Derived vals
 * are computed once at construction, while replyFroms fills and reuses the mutable replyForm. The
 * generated equals and hashCode use only constructor properties, so replyForm and isIRMSupported
 * never affect equality.
 */
package com.brivirix.hd3.domain.model.virtual

import android.net.Uri
import com.brivirix.hd3.domain.entity.consts.AccountProtocolType
import com.brivirix.hd3.domain.model.ConnectedAccount
import com.brivirix.hd3.domain.model.FocusedServiceType

data class Account(
    val id: Long,
    val displayName: String,
    val emailAddress: String,
    val protocolType: Int,
    val focusedServiceType: FocusedServiceType,
    val systemAccount: android.accounts.Account,
    val aliasList: List<String>,
    val signatureKey: Long,
    val replySignatureKey: Long,
    val capabilities: Int,
    val flags: Int,
    val syncInterval: Int,
    val accountColor: Int,
    val senderName: String?,
    val defaultSendMailAsId: Long,
    val extraFlags: Int
) {
    val isSupportAliasList: Boolean = true
    /**
     * protocolType maps 0 to ActiveSync, 1 to IMAP, 2 to EWS and 3 to Gmail, and canLoadMore and
     * isSupportCloudStorage reuse these codes.
     */
    val isGmail: Boolean = protocolType == 3
    val isImap: Boolean = protocolType == 1
    val isEws: Boolean = protocolType == 2
    val isActiveSync: Boolean = protocolType == 0
    var isIRMSupported: Boolean = false
        private set
    val isSupportInlineSmartSend: Boolean = true

    /**
     * `and` binds tighter than `!=`, so the last term tests the 0x200000 bit of flags.
     */
    val isEditableServerSearch =
        isGmail || isEws || isImap || flags and 0x200000 != 0

    /**
     * Aliases come first and the primary address last, with duplicates kept: aliases [A, B] and
     * address C give [A, B, C].
     */
    val emailWithAlias: List<String> = mutableListOf<String>().apply {
        addAll(aliasList)
        add(emailAddress)
    }

    var replyForm: ReplyFromAccount? = null

    val isCompliance: Boolean
        get() = flags and 0x2000000 != 0

    val isGoogleWorkspace: Boolean
        get() {
            // True whenever bit 2 of flags is clear, so the unified account, with flags 0, reports
            // true.
            return flags and 2 == 0
        }

    val connectedAccountList: List<ConnectedAccount>
        get() {
            return emptyList()
        }

    fun canLoadMore(): Boolean {
        return protocolType == 1 || protocolType == 3
    }

    fun supportsCapability(capability: Int): Boolean {
        return (capabilities and capability) != 0
    }

    fun isSupportPush(): Boolean {
        // Push is reported only when both the 0x8000000 and 0x2000 bits are clear.
        return (flags and 0x8000000) == 0 && (flags and 0x2000) == 0
    }

    fun isSupportCardDAV(): Boolean {
        return (extraFlags and 0x20) != 0
    }

    fun isSupportCalDAV(): Boolean {
        return (extraFlags and 0x10) != 0
    }

    // Falls back to the primary address and caches it when no reply-from account is set
    val replyFroms: ReplyFromAccount?
        get() = replyForm?.let { it } ?: run {
            // When capability bit 524288 is set, the result is null and nothing is cached, so the
            // check runs again on each read.
            if (this.supportsCapability(524288)) {
                null
            } else {
                ReplyFromAccount(
                    this,
                    Uri.EMPTY,
                    this.emailAddress,
                    this.displayName,
                    "",
                    false,
                    false,
                ).also {
                    replyForm = it
                }
            }
        }

    fun isSupportCloudStorage(): Boolean {
        return !isGmail
    }

    val isCombined: Boolean
        get() = id == 268435456L

    companion object {
        @JvmStatic
        private val combinedAccount by lazy {
            val systemAccount =
                android.accounts.Account("unified-account", AccountProtocolType.getExchangeAccountManagerType())

            // Its id makes isCombined true, and protocolType 0 makes it report isActiveSync.
            Account(
                id = 268435456L,
                displayName = "unified-account",
                emailAddress = "unified-account",
                protocolType = 0,
                focusedServiceType = FocusedServiceType.Unsupport,
                systemAccount = systemAccount,
                aliasList = emptyList(),
                signatureKey = -1L,
                replySignatureKey = -1L,
                capabilities = 0,
                flags = 0,
                syncInterval = 0,
                accountColor = 0,
                senderName = "",
                defaultSendMailAsId = -1L,
                extraFlags = 0
            )
        }

        val unifiedAccount: Account
            get() = combinedAccount
    }
}
