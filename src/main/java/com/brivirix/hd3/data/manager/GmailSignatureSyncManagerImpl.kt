/*
 * Finds the Gmail account a signature belongs to by recomputing the uid from each account's
 * address and the signature's address, then has that account's GmailSendAsWorker refresh it.
 */
package com.brivirix.hd3.data.manager

import android.content.Context
import com.brivirix.hd3.api.gsuite.legacy.GmailSendAsWorker
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.SignatureEntity
import com.brivirix.hd3.domain.manager.GmailSignatureSyncManager

/**
 * The signatures of the Gmail accounts' send-as addresses, refreshed from Gmail's settings by each
 * account's send-as worker. A signature belongs to the account its uid starts with.
 */
class GmailSignatureSyncManagerImpl(private val context: Context, private val factory: DomainFactory) : GmailSignatureSyncManager {

    private fun gmailAccounts(): List<AccountEntity> = factory.accountRepository.accounts.filter { it.isGmailProtocolType() }

    override fun refreshItem(signature: SignatureEntity): Boolean {
        val uid = signature.uid ?: return false
        // Null addresses count as empty strings; when no account matches, the result is false, as
        // it is for a missing uid.
        val account = gmailAccounts().firstOrNull { uid == factory.signatureRepository.createGmailUid(it.emailAddress.orEmpty(), signature.email.orEmpty()) }
            ?: return false
        // The worker is built per call for the matched account.
        return GmailSendAsWorker(context, account, factory).refreshSignature(uid)
    }

    /** True when every Gmail account's send-as signatures were read. */
    override fun refreshAll(): Boolean =
        gmailAccounts().map { GmailSendAsWorker(context, it, factory).refreshAllSignature() != null }.all { it }
}
