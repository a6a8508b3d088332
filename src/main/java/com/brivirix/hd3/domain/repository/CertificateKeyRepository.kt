/*
 * Declares CertificateKeyRepository, which supplies certificate material by String alias in
 * several forms: java.security objects (X509Certificate chains, PrivateKey), raw ByteArray values,
 * PEM text, and the model types IDCertificate, NxCertificate and NineCertInfo. It also answers
 * per-message questions keyed by account and message id, returning File objects for encrypted
 * MIME.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.model.smime.IDCertificate
import com.brivirix.hd3.domain.model.smime.NineCertInfo
import com.brivirix.hd3.domain.model.smime.NxCertificate

import java.io.File
import java.security.PrivateKey
import java.security.cert.X509Certificate

import kotlin.Pair

interface CertificateKeyRepository {
    @Throws(Exception::class)
    fun getSystemCertificateChain(alias: String): Array<X509Certificate>?
    @Throws(Exception::class)
    fun getSystemPrivateKey(alias: String): PrivateKey?
    fun getAppClientCertificate(alias: String): Pair<ByteArray, String>?
    fun getSignEntrustClientCertificate(alias: String): ByteArray?
    fun getSignEntrustClientPrivateKey(alias: String): ByteArray?
    fun isDeviceValidKey(key: String?): Boolean
    /**
     * The three key checks accept a null key and return a plain Boolean.
     */
    fun isEntrustValidKey(key: String?): Boolean
    fun isInAppValidKey(key: String?): Boolean
    fun hasEntrustCertificates(useVerify: Boolean): Boolean
    fun hasInAppCertificates(useVerify: Boolean): Boolean
    fun getEntrustKeyPair(): List<NineCertInfo>
    fun getInAppPublicCertificate(alias: String): NxCertificate?
    fun createPKCS12Data(rawData: String?) : IDCertificate?
    fun loadInAppPemData(keyAlias: String?): String?
    fun getSMIMEInAppIDCertificatesList(): List<IDCertificate>

    /**
     * The credential-store methods return nullable raw ByteArray values rather than parsed key or
     * certificate objects.
     */
    fun getSignPrivateKeyFromEntrustCredentialStore(alias: String): ByteArray?
    fun getSignCertificateFromEntrustCredentialStore(alias: String): ByteArray?
    fun getEncryptCertificateFromEntrustCredentialStore(alias: String): ByteArray?

    fun hasEncryptedMIME(accountKey: Long, messageId: Long): Boolean
    /**
     * Each has/get pair shares the same (accountKey, messageId) arguments, with the get variant
     * returning a nullable File.
     */
    fun hasEntrustEncryptedMIME(accountKey: Long, messageId: Long): Boolean
    fun getEncryptedMIME(accountKey: Long, messageId: Long): File?
    fun getEntrustEncryptedMIME(accountKey: Long, messageId: Long): File?
}
