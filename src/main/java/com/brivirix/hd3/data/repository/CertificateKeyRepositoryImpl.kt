/*
 * Supplies certificates and private keys from two sources: the Android KeyChain for device
 * aliases, and the app configuration for in-app identities. identities decodes the configured sign
 * and encrypt PKCS#12 data again on every call, keyed by the alias constants, and almost every
 * in-app member goes through it. An identity that is missing, empty or fails to load is simply
 * absent from the result. PEM text is parsed separately by createPKCS12Data, and kept S/MIME mail
 * is located through its SMIMEFile on disk.
 */
package com.brivirix.hd3.data.repository

import android.content.Context
import android.security.KeyChain
import android.util.Base64
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.model.smime.IDCertificate
import com.brivirix.hd3.domain.model.smime.NineCertInfo
import com.brivirix.hd3.domain.model.smime.NxCertificate
import com.brivirix.hd3.domain.platform.cypher.file.SMIMEFile
import com.brivirix.hd3.domain.repository.CertificateKeyRepository
import java.io.File
import java.io.StringReader
import java.io.StringWriter
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.X509Certificate
import org.bouncycastle.cert.X509CertificateHolder
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.openssl.PEMKeyPair
import org.bouncycastle.openssl.PEMParser
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter
import org.bouncycastle.openssl.jcajce.JcaPEMWriter
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo

/**
 * The keys for signing and encrypting mail and for signing in: the device's (Android KeyChain) and
 * the in-app identities, which the app configuration hands in as base64 PKCS#12 with a password
 * (aliases [SIGN] and [ENCRYPT], its keys). No Entrust credential store exists on this host, so
 * the Entrust members find nothing.
 */
class CertificateKeyRepositoryImpl(private val context: Context, private val factory: DomainFactory) : CertificateKeyRepository {

    private fun identities(): Map<String, IDCertificate> {
        // With no configuration there are no in-app identities at all.
        val config = factory.appConfigManager.requestAppConfig() ?: return emptyMap()
        // Each alias is paired with its base64 data and password. Entries whose data is null or
        // empty, or whose data fails to load, are dropped by mapNotNull.
        return listOf(
            SIGN to (config.userSMIMESignCertificate to config.userSMIMESignCertificatePassword),
            ENCRYPT to (config.userSMIMEEncryptCertificate to config.userSMIMEEncryptCertificatePassword),
        ).mapNotNull { (alias, pkcs12) -> pkcs12.first?.takeIf { it.isNotEmpty() }?.let { data -> readPkcs12(data, pkcs12.second)?.let { alias to it } } }
            .toMap()
    }

    /**
     * Any failure, such as bad base64, a wrong password or no key entry, yields null through
     * runCatching instead of throwing.
     */
    private fun readPkcs12(base64: String, password: String?): IDCertificate? = runCatching {
        val store = KeyStore.getInstance("PKCS12")
        // A null password is tried as an empty one, both for the store and, below, for the key.
        store.load(Base64.decode(base64, Base64.DEFAULT).inputStream(), password.orEmpty().toCharArray())
        // Takes the first alias that holds a private key and passes over certificate-only entries;
        // if there is none, first throws into runCatching.
        val alias = store.aliases().toList().first { store.isKeyEntry(it) }
        val chain = store.getCertificateChain(alias).map { it as X509Certificate }
        val key = store.getKey(alias, password.orEmpty().toCharArray())
        // The first certificate's public key becomes the identity's. The PEM form of the key and
        // chain is kept as raw data for loadInAppPemData.
        IDCertificate(key as PrivateKey, chain.first().publicKey, chain, pem(key, chain))
    }.getOrNull()

    /**
     * Writes the key first, then each certificate in chain order, into one PEM text.
     */
    private fun pem(key: Any, chain: List<X509Certificate>): String = StringWriter().also { writer ->
        JcaPEMWriter(writer).use { pem -> pem.writeObject(key); chain.forEach { pem.writeObject(it) } }
    }.toString()

    /**
     * KeyChain calls may block while reaching the system service, so these two belong on a
     * background thread.
     */
    override fun getSystemCertificateChain(alias: String): Array<X509Certificate>? = KeyChain.getCertificateChain(context, alias)

    override fun getSystemPrivateKey(alias: String): PrivateKey? = KeyChain.getPrivateKey(context, alias)

    /** The app configuration's sign-in certificate (PKCS#12 bytes and its password) when [alias] is its alias. */
    override fun getAppClientCertificate(alias: String): Pair<ByteArray, String>? {
        val config = factory.appConfigManager.requestAppConfig() ?: return null
        // Answers only for the configured alias, and only when a login certificate is set.
        if (config.clientCertificateAlias != alias || config.loginCertificate.isNullOrEmpty()) return null
        // A missing password is returned as an empty string.
        return Base64.decode(config.loginCertificate, Base64.DEFAULT) to config.loginCertificatePassword.orEmpty()
    }

    override fun getSignEntrustClientCertificate(alias: String): ByteArray? = null

    override fun getSignEntrustClientPrivateKey(alias: String): ByteArray? = null

    /**
     * An alias counts as valid when a chain can be read for it; an exception from KeyChain counts
     * as invalid.
     */
    override fun isDeviceValidKey(key: String?): Boolean = key != null && runCatching { getSystemCertificateChain(key) }.getOrNull() != null

    override fun isEntrustValidKey(key: String?): Boolean = false

    /**
     * Only SIGN or ENCRYPT can be valid, and only when that identity loaded.
     */
    override fun isInAppValidKey(key: String?): Boolean = key != null && identities().containsKey(key)

    override fun hasEntrustCertificates(useVerify: Boolean): Boolean = false

    /** With [useVerify], only identities whose certificate is within its dates count. */
    override fun hasInAppCertificates(useVerify: Boolean): Boolean = identities().values.any { identity ->
        !useVerify || runCatching { identity.certificates.first().checkValidity() }.isSuccess
    }

    override fun getEntrustKeyPair(): List<NineCertInfo> = emptyList()

    /**
     * Wraps only the first certificate of the chain.
     */
    override fun getInAppPublicCertificate(alias: String): NxCertificate? = identities()[alias]?.let { NxCertificate(it.certificates.first()) }

    /** Reads an identity from PEM text: its private key and certificate chain. */
    override fun createPKCS12Data(rawData: String?): IDCertificate? {
        // Null or empty text gives null without parsing.
        if (rawData.isNullOrEmpty()) return null
        var key: PrivateKey? = null
        val chain = mutableListOf<X509Certificate>()
        // Objects are read until the parser returns null. A later key replaces an earlier one, and
        // certificates are appended in file order.
        PEMParser(StringReader(rawData)).use { parser ->
            while (true) {
                // PEM object kinds other than these three are ignored.
                when (val item = parser.readObject() ?: break) {
                    is PEMKeyPair -> key = JcaPEMKeyConverter().getKeyPair(item).private
                    is PrivateKeyInfo -> key = JcaPEMKeyConverter().getPrivateKey(item)
                    is X509CertificateHolder -> chain += JcaX509CertificateConverter().getCertificate(item)
                }
            }
        }
        val privateKey = key ?: return null
        // No key, or no certificate to supply a public key, gives null. The raw PEM text is kept
        // exactly as given.
        return IDCertificate(privateKey, chain.firstOrNull()?.publicKey ?: return null, chain, rawData)
    }

    override fun loadInAppPemData(keyAlias: String?): String? = keyAlias?.let { identities()[it]?.rawData }

    override fun getSMIMEInAppIDCertificatesList(): List<IDCertificate> = identities().values.toList()

    override fun getSignPrivateKeyFromEntrustCredentialStore(alias: String): ByteArray? = null

    override fun getSignCertificateFromEntrustCredentialStore(alias: String): ByteArray? = null

    override fun getEncryptCertificateFromEntrustCredentialStore(alias: String): ByteArray? = null

    /**
     * True only when the SMIMEFile for the message exists on disk.
     */
    override fun hasEncryptedMIME(accountKey: Long, messageId: Long): Boolean = getEncryptedMIME(accountKey, messageId) != null

    override fun hasEntrustEncryptedMIME(accountKey: Long, messageId: Long): Boolean = false

    /** The S/MIME message as it arrived, kept before it is decrypted: its SMIMEFile. */
    override fun getEncryptedMIME(accountKey: Long, messageId: Long): File? =
        File(SMIMEFile(factory.fileManager, messageId).absolutePath).takeIf { it.exists() }

    override fun getEntrustEncryptedMIME(accountKey: Long, messageId: Long): File? = null

    /**
     * These aliases key the identities map and are the in-app key names that callers pass in.
     */
    companion object {
        const val SIGN = "UserSMIMESignCertificate"
        const val ENCRYPT = "UserSMIMEEncryptCertificate"
    }
}
