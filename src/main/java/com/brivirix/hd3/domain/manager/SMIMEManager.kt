/*
 * Declares S/MIME operations: checking for installed certificates, writing RFC 822 output for a
 * message into a file under sign, encrypt and draft flags, and decrypting or verifying a received
 * message. It also declares turning PEM bytes into a PublicKey and OAEP encryption of data with a
 * key given as a string.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.exception.MessagingException
import com.brivirix.hd3.domain.model.smime.KeyAlias
import com.brivirix.hd3.domain.model.smime.ResultVerifyOrDecrypt
import com.brivirix.hd3.domain.model.smime.SMIMEStatus
import com.brivirix.hd3.domain.platform.cypher.file.IFile

import java.security.PublicKey

interface SMIMEManager {
    fun hasCertificates(useVerify: Boolean): Boolean
    val isSmartCard: Boolean
    fun makeRfc822Output(accountEntity: AccountEntity, messageEntity: MessageEntity, displayName: String?, sendBcc: Boolean, mimeFile: IFile, smimeSigned: Boolean, smimeSecured: Boolean, draft: Boolean): SMIMEStatus
    /**
     * Callers must handle MessagingException, as the annotation marks it; a null alias is
     * accepted.
     */
    @Throws(MessagingException::class)
    fun decryptOrVerify(account: AccountEntity, message: MessageEntity, alias: KeyAlias?): ResultVerifyOrDecrypt
    fun oaepEncrypt(publicKey: String, jsonData: ByteArray): ByteArray
    /**
     * Takes raw PEM bytes, whereas oaepEncrypt takes its key as a String.
     */
    fun pemToPublicKey(toByteArray: ByteArray): PublicKey
}
