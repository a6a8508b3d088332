/*
 * Holds the steps that run before and after a message is sent. OutgoingNormalInteractor's
 * executeInternal has sMIMEManager write the signed and/or encrypted output.
 * OutgoingSMIMECACInteractor first checks the recipients' certificates against their CRLs and then
 * calls it. UpdateOriginalMessageAfterSendMailInteractor sets the replied or forwarded flag on the
 * message that was answered.
 */
package com.brivirix.hd3.data.interactor.message

import android.content.Context
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.exception.MessagingException
import com.brivirix.hd3.domain.model.smime.SMIMEStatus
import com.brivirix.hd3.domain.model.smime.SmartCardId
import com.brivirix.hd3.domain.platform.cypher.file.SMIMEFile

/**
 * Sends with in-app keys: a message flagged signed (0x200000) or encrypted (0x400000) is first
 * written out signed and/or encrypted (its SMIMEFile), which the sender then sends as it is.
 */
open class OutgoingNormalInteractor(
    context: Context,
    account: AccountEntity,
    message: MessageEntity,
    protocol: String,
    factory: DomainFactory,
) : OutgoingInteractor(context, account, message, protocol, factory) {

    override fun executeInternal(account: AccountEntity?, message: MessageEntity?, cardId: SmartCardId?) {
        // Both must be present; a null one fails the send with a MessagingException.
        if (account == null || message == null) throw MessagingException("nothing to send")
        val signed = message.flags and 0x200000 != 0
        val encrypted = message.flags and 0x400000 != 0
        // A message neither signed nor encrypted needs no S/MIME output and is left as it is.
        if (!signed && !encrypted) return
        // The output goes to the SMIMEFile of this message's id; the sender name falls back to the
        // display name.
        val status = factory.sMIMEManager.makeRfc822Output(
            account, message, account.senderName ?: account.displayName, false, SMIMEFile(factory.fileManager, message.id), signed, encrypted, false,
        )
        // Any status but SUCCESS fails the send with its legacy status code.
        if (status != SMIMEStatus.SUCCESS) throw MessagingException(status.toLegacyStatus(), "S/MIME output failed: $status")
    }
}

/**
 * Sends with the keys of a smart card (CAC): the recipients' certificates are checked against
 * their CRLs first (leniently when [lenientCRLCheck]: a CRL that can't be had doesn't stop it).
 */
class OutgoingSMIMECACInteractor(
    context: Context,
    account: AccountEntity,
    message: MessageEntity,
    protocol: String,
    private val lenientCRLCheck: Boolean,
    factory: DomainFactory,
) : OutgoingNormalInteractor(context, account, message, protocol, factory) {

    override fun executeInternal(account: AccountEntity?, message: MessageEntity?, cardId: SmartCardId?) {
        // Without a card nothing goes, not even a message that is neither signed nor encrypted.
        if (cardId == null) throw MessagingException("no smart card")
        // Only encrypted messages get the CRL check; signed-only ones go straight to the S/MIME
        // output.
        if (account != null && message != null && message.flags and 0x400000 != 0) {
            // All To, Cc and Bcc addresses, which are then looked up in the account's LDAP
            // directory for their certificates.
            val addresses = listOf(message.to, message.cc, message.bcc).flatMap { com.brivirix.hd3.domain.entity.values.Address.parse(it).map { a -> a.address } }
            val recipients = factory.lDAPRepository.getRecipientInfoByEmailSearch(account.id, addresses, HashMap())
            val wrappers = recipients.map { com.brivirix.hd3.domain.model.smime.CertificateCRLWrapper(it) }
            // Each recipient's certificate, parsed from PEM, gives its CRL distribution points; a
            // recipient without a certificate gets an empty list.
            wrappers.forEach { wrapper ->
                wrapper.setCRLDistributionPoints(
                    wrapper.recipient.certificate?.let { com.brivirix.hd3.domain.model.smime.CertificateCRLWrapper.createCertificateFromPEMData(it) }
                        ?.let { crlDistributionPoints(it) }.orEmpty()
                )
            }
            val crls = factory.createCRLDownloader(factory.certificateRepository, factory.lDAPRepository.getLDAPSettings(account.id))
                .downloadCRLList(wrappers, lenientCRLCheck, 30_000)
            // A non-empty result from the check stops the send as a certificate error, before any
            // S/MIME output is made.
            if (factory.certificateRepository.verifyCRLAndUpdateDB(wrappers, crls, !lenientCRLCheck).isNotEmpty()) {
                throw MessagingException(SMIMEStatus.SMIME_RECIPIENTS_CERTIFICATE_ERROR.toLegacyStatus(), "a recipient's certificate is revoked")
            }
        }
        super.executeInternal(account, message, cardId)
    }

    /**
     * A verifier is built only to read the distribution points of one certificate.
     */
    private fun crlDistributionPoints(certificate: java.security.cert.X509Certificate): List<String> =
        com.brivirix.hd3.data.manager.SMIMECertificateVerifierImpl(factory.certificateRepository) {
            factory.createCRLDownloader(factory.certificateRepository, emptyList())
        }.getCrlDistributionPoints(certificate)
}

/** After a reply or forward is sent, marks its original replied to (draft types 2, 3) or forwarded (4). */
class UpdateOriginalMessageAfterSendMailInteractor(private val factory: DomainFactory) {
    operator fun invoke(account: AccountEntity, draftType: Int, original: MessageEntity) {
        val flag = when (draftType) {
            4 -> com.brivirix.hd3.domain.entity.consts.EmailFlags.FLAG_FORWARDED
            2, 3 -> com.brivirix.hd3.domain.entity.consts.EmailFlags.FLAG_REPLIED_TO
            else -> return
        }
        // An original of another account is left alone.
        if (original.accountKey != account.id) return
        // OR-ing keeps the original's other flags.
        original.flags = original.flags or flag
        factory.messageRepository.update(original)
    }
}
