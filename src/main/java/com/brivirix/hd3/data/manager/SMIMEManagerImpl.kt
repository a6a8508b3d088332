/*
 * Produces S/MIME mail for sending and opens stored S/MIME mail for display, with Bouncy Castle
 * CMS doing the cryptography. On send, the message is rendered to bytes and MimeEntity.split
 * separates the outer headers from the content entity. Only the content entity is wrapped: signed
 * first, then enveloped. The outer headers are then prepended unchanged. On receive, layers are
 * peeled one at a time until plain content remains, and the result goes to a separate file.
 * MimeEntity handles text as ISO-8859-1 so that every byte maps to one char and back unchanged.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.data.repository.CertificateKeyRepositoryImpl
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.EasRecipientEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.entity.values.Address
import com.brivirix.hd3.domain.manager.SMIMEManager
import com.brivirix.hd3.domain.model.smime.IDCertificate
import com.brivirix.hd3.domain.model.smime.KeyAlias
import com.brivirix.hd3.domain.model.smime.ResultVerifyOrDecrypt
import com.brivirix.hd3.domain.model.smime.SMIMERfc822File
import com.brivirix.hd3.domain.model.smime.SMIMEStatus
import com.brivirix.hd3.domain.model.smime.SMIMEUiStatus
import com.brivirix.hd3.domain.platform.cypher.file.IFile
import com.brivirix.hd3.domain.platform.cypher.file.SMIMEFile
import com.brivirix.hd3.domain.utils.mime.MimeUtility
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.PublicKey
import java.security.cert.CertPathBuilder
import java.security.cert.CertificateFactory
import java.security.cert.PKIXBuilderParameters
import java.security.cert.X509CertSelector
import java.security.cert.X509Certificate
import java.security.spec.MGF1ParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import org.bouncycastle.asn1.x500.style.BCStyle
import org.bouncycastle.asn1.x500.style.IETFUtils
import org.bouncycastle.cert.jcajce.JcaCertStore
import org.bouncycastle.cert.jcajce.JcaCertStoreBuilder
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cms.CMSAlgorithm
import org.bouncycastle.cms.CMSEnvelopedData
import org.bouncycastle.cms.CMSEnvelopedDataGenerator
import org.bouncycastle.cms.CMSProcessableByteArray
import org.bouncycastle.cms.CMSSignedData
import org.bouncycastle.cms.CMSSignedDataGenerator
import org.bouncycastle.cms.SignerInformation
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder
import org.bouncycastle.util.io.pem.PemReader

/**
 * Signs and encrypts outgoing mail (RFC 8551: multipart/signed with a detached CMS signature,
 * application/pkcs7-mime enveloped data) and decrypts and verifies incoming S/MIME mail, with Bouncy
 * Castle's CMS. The keys are the in-app identities of [CertificateKeyRepositoryImpl]; recipients'
 * certificates come from the account's directory servers.
 */
class SMIMEManagerImpl(private val factory: DomainFactory) : SMIMEManager {
    /**
     * Read through the factory on every access rather than cached.
     */
    private val keys get() = factory.certificateKeyRepository

    /**
     * True when either of the repository's two certificate checks finds a certificate for the
     * requested use.
     */
    override fun hasCertificates(useVerify: Boolean): Boolean = keys.hasInAppCertificates(useVerify) || keys.hasEntrustCertificates(useVerify)

    /** The keys here are in-app ones; no smart-card reader is attached to this host. */
    override val isSmartCard: Boolean
        get() = false

    /**
     * Falls back whenever alias is null or its PEM data or PKCS#12 conversion yields null. For
     * example, an alias with no stored PEM falls back to loading fallback.
     */
    private fun identity(alias: String?, fallback: String): IDCertificate? =
        alias?.let { keys.loadInAppPemData(it) }?.let { keys.createPKCS12Data(it) }
            ?: keys.loadInAppPemData(fallback)?.let { keys.createPKCS12Data(it) }

    /** The key that encrypts and decrypts: [alias], else the in-app encryption key, else the signing one. */
    private fun encryptionIdentity(alias: String?): IDCertificate? =
        identity(alias, CertificateKeyRepositoryImpl.ENCRYPT) ?: identity(null, CertificateKeyRepositoryImpl.SIGN)

    /**
     * Writes the message's RFC 822 form to [mimeFile], its content signed ([smimeSigned]) and/or
     * encrypted ([smimeSecured]) for every recipient and the sender.
     */
    override fun makeRfc822Output(
        accountEntity: AccountEntity, messageEntity: MessageEntity, displayName: String?, sendBcc: Boolean,
        mimeFile: IFile, smimeSigned: Boolean, smimeSecured: Boolean, draft: Boolean,
    ): SMIMEStatus {
        // The whole message is rendered into memory first, because signing and encryption need the
        // finished bytes of the content entity.
        val plain = ByteArrayOutputStream()
        val output = factory.createRfc822Output(true, null, displayName, draft)
        output.setup(accountEntity.id)
        output.intWriteTo(accountEntity, messageEntity.id, plain, false, false, null, true)
        // With sendBcc false, Bcc headers are dropped from the outer headers. The content entity
        // is the only part that gets wrapped, so the outer headers stay readable.
        var (outer, entity) = MimeEntity.split(plain.toByteArray(), sendBcc)
        // Signing runs before encryption, so the signature ends up inside the envelope.
        // decryptOrVerify's loop unwraps either order.
        if (smimeSigned) {
            val signer = identity(accountEntity.smimeSignedKey, CertificateKeyRepositoryImpl.SIGN) ?: return SMIMEStatus.SMIME_PERSONAL_CERTIFICATE_NOT_FOUND
            entity = try {
                sign(signer, entity)
            } catch (e: Exception) {
                LogTimber.tag(TAG).wtf(e, "sign")
                return SMIMEStatus.SMIME_SIGN_FAILED
            }
        }
        if (smimeSecured) {
            // Only the certificate of this identity is used: recipientCertificates puts it first
            // so the sender can decrypt the sent copy.
            val own = encryptionIdentity(accountEntity.smimeEncryptedKey) ?: return SMIMEStatus.SMIME_PERSONAL_CERTIFICATE_NOT_FOUND
            // Null means at least one recipient has no valid directory certificate, so nothing is
            // written.
            val recipients = recipientCertificates(accountEntity, messageEntity, own) ?: return SMIMEStatus.SMIME_RECIPIENTS_CERTIFICATE_ERROR
            entity = try {
                encrypt(recipients, entity)
            } catch (e: Exception) {
                LogTimber.tag(TAG).wtf(e, "encrypt")
                return SMIMEStatus.SMIME_ENCRYPT_FAILED
            }
        }
        // This is reached only when every requested step succeeded; each failure returns before
        // mimeFile is opened.
        mimeFile.newBufferedOutputStream().use { it.write(outer + entity) }
        return SMIMEStatus.SUCCESS
    }

    /** The sender's own certificate and each recipient's from the directory; null when one has none. */
    private fun recipientCertificates(account: AccountEntity, message: MessageEntity, own: IDCertificate): List<X509Certificate>? {
        val ownAddress = account.emailAddress.orEmpty()
        // Own address is dropped case-insensitively because the sender is covered by own's
        // certificate.
        val addresses = listOf(message.to, message.cc, message.bcc).flatMap { Address.parse(it).map { a -> a.address } }
            .filter { !it.equals(ownAddress, ignoreCase = true) }.distinct()
        val found = HashMap<String, EasRecipientEntity>()
        // The lookup fills found keyed by address; with no other recipients it is skipped and the
        // result is just own's certificate.
        if (addresses.isNotEmpty()) factory.lDAPRepository.getRecipientInfoByEmailSearch(account.id, addresses, found)
        // A missing entry gives null, so `!= true` rejects both absent and invalid ones.
        if (addresses.any { found[it]?.isValid() != true }) return null
        val factoryX509 = CertificateFactory.getInstance("X.509")
        return listOf(own.certificates.first()) + addresses.map {
            // The getValue and `!!` calls only run after the check above has passed for every
            // address.
            factoryX509.generateCertificate(found.getValue(it).certificate!!.byteInputStream()) as X509Certificate
        }
    }

    private fun sign(signer: IDCertificate, entity: ByteArray): ByteArray {
        val generator = CMSSignedDataGenerator()
        // The signature uses the first certificate of the identity, which is taken to be the
        // signer's own.
        generator.addSignerInfoGenerator(
            JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", signer.privateKey.key, signer.certificates.first())
        )
        // The whole chain is carried in the signature so receivers can build a path without
        // fetching intermediates.
        generator.addCertificates(JcaCertStore(signer.certificates))
        // false leaves the content out of the CMS structure (detached), matching multipart/signed.
        // The signature covers exactly entity's bytes.
        val signature = generator.generate(CMSProcessableByteArray(entity), false).encoded
        val boundary = "----=_smime_" + UUID.randomUUID()
        // entity is inserted byte for byte between the delimiters, since any change would break
        // the signature. signedParts recovers exactly these bytes by splitting on CRLF plus the
        // boundary.
        return ("Content-Type: multipart/signed; protocol=\"application/pkcs7-signature\"; micalg=sha-256;\r\n" +
            "\tboundary=\"$boundary\"\r\n\r\n" +
            "This is an S/MIME signed message\r\n\r\n--$boundary\r\n").toByteArray() + entity +
            ("\r\n--$boundary\r\nContent-Type: application/pkcs7-signature; name=\"smime.p7s\"\r\n" +
                "Content-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=\"smime.p7s\"\r\n\r\n" +
                base64(signature) + "\r\n--$boundary--\r\n").toByteArray()
    }

    private fun encrypt(recipients: List<X509Certificate>, entity: ByteArray): ByteArray {
        val generator = CMSEnvelopedDataGenerator()
        // Each certificate gets its own key-transport RecipientInfo, so every holder can unwrap
        // the same content key.
        recipients.forEach { generator.addRecipientInfoGenerator(JceKeyTransRecipientInfoGenerator(it)) }
        // The content is encrypted once with AES-256-CBC under a content key the generator
        // creates.
        val enveloped = generator.generate(CMSProcessableByteArray(entity), JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).build())
        return ("Content-Type: application/pkcs7-mime; smime-type=enveloped-data; name=\"smime.p7m\"\r\n" +
            "Content-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=\"smime.p7m\"\r\n\r\n" +
            base64(enveloped.encoded) + "\r\n").toByteArray()
    }

    /**
     * Lines of 76 characters joined by CRLF, as MIME body lines expect.
     */
    private fun base64(data: ByteArray) = Base64.getMimeEncoder(76, "\r\n".toByteArray()).encodeToString(data)

    /**
     * Opens the message's S/MIME original (SMIMEFile): decrypts it with [alias] (or the in-app
     * encryption key) and verifies its signature, then keeps the result as its SMIMERfc822File.
     */
    override fun decryptOrVerify(account: AccountEntity, message: MessageEntity, alias: KeyAlias?): ResultVerifyOrDecrypt {
        val source = SMIMEFile(factory.fileManager, message.id)
        if (!source.exists()) return ResultVerifyOrDecrypt(SMIMEStatus.SMIME_MESSAGE_NOT_FOUND, SMIMEUiStatus.SMIME_ERROR_RECEIVE_SMIME_FETCH)
        // Incoming mail keeps Bcc headers, since only outgoing mail strips them.
        var (outer, entity) = MimeEntity.split(source.newBufferedInputStream().use { it.readBytes() }, true)
        var opened = false
        // Peels layers until neither type matches. For example, enveloped around signed is
        // decrypted, then verified, then the plain content breaks the loop. opened makes a message
        // with no S/MIME layer at all an error rather than a success.
        while (true) {
            val type = MimeEntity.contentType(entity).lowercase()
            entity = when {
                type.startsWith("application/pkcs7-mime") || type.startsWith("application/x-pkcs7-mime") -> {
                    // A caller-chosen alias takes precedence over the account's encryption key.
                    val key = encryptionIdentity(alias?.name ?: account.smimeEncryptedKey)
                        ?: return ResultVerifyOrDecrypt(SMIMEStatus.ERR_LOAD_PRIVATE_KEY, SMIMEUiStatus.SMIME_ERROR_RECEIVE_NEED_PERSONAL_CERTIFICATE_FOR_DECRYPT)
                    decrypt(key, MimeEntity.decodedBody(entity))
                        ?: return ResultVerifyOrDecrypt(SMIMEStatus.ERR_CMS_DECRYPT, SMIMEUiStatus.SMIME_ERROR_RECEIVE_CMS_DECRYPT)
                }
                type.startsWith("multipart/signed") -> {
                    val (content, signature) = MimeEntity.signedParts(entity)
                        ?: return ResultVerifyOrDecrypt(SMIMEStatus.ERR_INVALID_MIME_TYPE, SMIMEUiStatus.SMIME_ERROR_INVALID_MIME)
                    // Verification failures are reported with the invalid-MIME UI status.
                    if (!verify(content, signature, message.from)) return ResultVerifyOrDecrypt(SMIMEStatus.ERR_CMS_VERIFY, SMIMEUiStatus.SMIME_ERROR_INVALID_MIME)
                    content
                }
                opened -> break
                else -> return ResultVerifyOrDecrypt(SMIMEStatus.ERR_NOT_SMIME_MIME_TYPE, SMIMEUiStatus.SMIME_ERROR_RECEIVE_NO_SMIME_MESSAGE)
            }
            opened = true
        }
        // The original outer headers are written back in front of the unwrapped content.
        SMIMERfc822File(factory.fileManager, account.id, message.id).newBufferedOutputStream().use { it.write(outer + entity) }
        return ResultVerifyOrDecrypt(SMIMEStatus.SUCCESS, SMIMEUiStatus.SMIME_ERROR_NO)
    }

    private fun decrypt(key: IDCertificate, data: ByteArray): ByteArray? = try {
        val enveloped = CMSEnvelopedData(data)
        // Prefers the RecipientInfo matching the key's first certificate by issuer and serial;
        // otherwise it tries the first recipient.
        val recipient = enveloped.recipientInfos.get(JceKeyTransRecipientId(key.certificates.first())) ?: enveloped.recipientInfos.recipients.first()
        // Any parse or unwrap exception ends up in the catch and becomes null.
        recipient.getContent(JceKeyTransEnvelopedRecipient(key.privateKey.key))
    } catch (e: Exception) {
        LogTimber.tag(TAG).w("decrypt failed: %s", e.message)
        null
    }

    /**
     * True when every signer's signature over [content] holds, with the certificate the signature
     * carries, that certificate chains (through the ones carried) to a trusted anchor, and it names
     * the sender [from] when it names any mail address (RFC 8550, section 3).
     */
    private fun verify(content: ByteArray, signature: ByteArray, from: String?): Boolean = try {
        // The content is supplied separately because the signature is detached.
        val signed = CMSSignedData(CMSProcessableByteArray(content), signature)
        val signers: Collection<SignerInformation> = signed.signerInfos.signers
        // The carried certificates serve as a store of intermediates for path building.
        val carried = JcaCertStoreBuilder().addCertificates(signed.certificates).build()
        // Only the first From address is compared. A null sender matches no name.
        val sender = Address.parse(from).firstOrNull()?.address
        signers.isNotEmpty() && signers.all { signer ->
            @Suppress("UNCHECKED_CAST")
            val holder = (signed.certificates.getMatches(signer.sid as org.bouncycastle.util.Selector<org.bouncycastle.cert.X509CertificateHolder>) as Collection<org.bouncycastle.cert.X509CertificateHolder>).first()
            val certificate = JcaX509CertificateConverter().getCertificate(holder)
            // Throws when the certificate is outside its validity period at the current time.
            certificate.checkValidity()
            // The path must end at one of the repository's trust anchors. build throws when no
            // path exists.
            val chain = PKIXBuilderParameters(factory.certificateRepository.trustAnchors, X509CertSelector().apply { this.certificate = certificate })
            chain.addCertStore(carried)
            chain.isRevocationEnabled = false
            CertPathBuilder.getInstance("PKIX").build(chain)
            // GeneralName tag 1 is rfc822Name. Addresses in the subject's emailAddress attribute
            // count as well.
            val names = certificate.subjectAlternativeNames.orEmpty().filter { it[0] == 1 }.map { it[1].toString() } +
                holder.subject.getRDNs(BCStyle.EmailAddress).map { IETFUtils.valueToString(it.first.value) }
            (names.isEmpty() || names.any { it.equals(sender, ignoreCase = true) }) && signer.verify(JcaSimpleSignerInfoVerifierBuilder().build(certificate))
        }
    } catch (e: Exception) {
        // Every exception means failure, so partial results never count as verified.
        LogTimber.tag(TAG).w("signature does not verify: %s", e.message)
        false
    }

    /** RSA-OAEP (SHA-256) encryption of [jsonData] for the PEM public key [publicKey]. */
    override fun oaepEncrypt(publicKey: String, jsonData: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        // The explicit spec makes MGF1 use SHA-256 as well as the main digest.
        cipher.init(Cipher.ENCRYPT_MODE, pemToPublicKey(publicKey.toByteArray()),
            OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT))
        return cipher.doFinal(jsonData)
    }

    override fun pemToPublicKey(toByteArray: ByteArray): PublicKey {
        // Only the first PEM object is read. Its content must be a DER SubjectPublicKeyInfo for an
        // RSA key.
        val der = PemReader(toByteArray.inputStream().reader()).use { it.readPemObject().content }
        return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(der))
    }

    private companion object {
        const val TAG = "SMIME"
    }
}

/** The bits of a MIME entity that S/MIME handles: splitting off the outer headers, signed parts, a base64 body. */
internal object MimeEntity {
    /** Lines ended CRLF; then the outer headers (less Bcc unless [keepBcc]) and the content entity (content headers and body). */
    fun split(message: ByteArray, keepBcc: Boolean): Pair<ByteArray, ByteArray> {
        // Bare LF becomes CRLF and existing CRLF stays single. For example, "a\nb\r\n" becomes
        // "a\r\nb\r\n".
        val text = String(message, Charsets.ISO_8859_1).replace("\r\n", "\n").replace("\n", "\r\n")
        // end keeps the last header's CRLF. For "A: 1\r\n\r\nbody", the blank line is at 4, end is
        // 6, headers is "A: 1\r\n" and body is "body". With no blank line, the whole text counts
        // as headers.
        val end = text.indexOf("\r\n\r\n").let { if (it < 0) text.length else it + 2 }
        val headers = unfoldedHeaders(text.substring(0, end))
        val body = text.substring(minOf(end + 2, text.length))
        // Every Content-* header moves into the entity, since it describes the body that gets
        // wrapped.
        val outer = headers.filter { !it.startsWith("content-", true) && (keepBcc || !it.startsWith("bcc:", true)) }
        // Without content headers, a plain-text type is supplied so the wrapped entity still
        // declares one.
        val content = headers.filter { it.startsWith("content-", true) }.ifEmpty { listOf("Content-Type: text/plain; charset=us-ascii\r\n") }
        return outer.joinToString("").toByteArray(Charsets.ISO_8859_1) to (content.joinToString("") + "\r\n" + body).toByteArray(Charsets.ISO_8859_1)
    }

    /** Each header with its folded continuation lines, ending CRLF. */
    private fun unfoldedHeaders(block: String): List<String> {
        val headers = mutableListOf<String>()
        for (line in block.split("\r\n").filter { it.isNotEmpty() }) {
            // Continuation lines stay attached to their header, folds included. One with no
            // preceding header becomes its own entry.
            if ((line.startsWith(" ") || line.startsWith("\t")) && headers.isNotEmpty()) headers[headers.size - 1] += line + "\r\n"
            else headers += line + "\r\n"
        }
        return headers
    }

    /**
     * Without a blank line, the whole entity is taken as headers.
     */
    private fun headerBlock(entity: ByteArray): String = String(entity, Charsets.ISO_8859_1).substringBefore("\r\n\r\n")

    /**
     * Folded whitespace collapses to one space. For example, "Content-Type:
     * multipart/signed;\r\n\tboundary=\"b\"" gives "multipart/signed; boundary=\"b\"". A missing
     * header gives "".
     */
    fun contentType(entity: ByteArray): String =
        unfoldedHeaders(headerBlock(entity) + "\r\n").firstOrNull { it.startsWith("content-type:", true) }
            ?.substringAfter(':')?.replace(Regex("\\s+"), " ")?.trim().orEmpty()

    fun decodedBody(entity: ByteArray): ByteArray =
        Base64.getMimeDecoder().decode(String(entity, Charsets.ISO_8859_1).substringAfter("\r\n\r\n").trim())

    /** The signed content (exactly as between the boundaries) and the signature of a multipart/signed entity. */
    fun signedParts(entity: ByteArray): Pair<ByteArray, ByteArray>? {
        val boundary = MimeUtility.getHeaderParameter(contentType(entity), "boundary")?.ifEmpty { null } ?: return null
        val text = String(entity, Charsets.ISO_8859_1)
        // The CRLF before each delimiter belongs to the delimiter. For sign's output,
        // "…message\r\n\r\n--b\r\n" + entity + "\r\n--b\r\n…" gives parts[1] = "\r\n" + entity.
        // parts[2] is the signature part, ending before "\r\n--b--".
        val parts = text.split("\r\n--$boundary")
        if (parts.size < 3) return null
        val content = parts[1].removePrefix("\r\n")
        // Removing the leading CRLF returns the signed bytes unchanged, which the detached
        // signature requires.
        return content.toByteArray(Charsets.ISO_8859_1) to decodedBody(parts[2].removePrefix("\r\n").toByteArray(Charsets.ISO_8859_1))
    }
}
