/*
 * Declares storage for salt strings keyed by KeyType; getStringValue and setStringValue declare
 * NxCryptoException, while getStringValueOrNull takes a nullable default.
 */
package com.brivirix.hd3.domain.platform.cypher

import com.securepreferences.NxCryptoException

interface IEncryptedSecurity {
    enum class KeyType {
        Salt,
        EnhancedSalt
    }

    fun getStringValueOrNull(key: KeyType, defValue: String?): String?
    @Throws(NxCryptoException::class)
    fun getStringValue(key: KeyType, defValue: String): String
    @Throws(NxCryptoException::class)
    fun setStringValue(key: KeyType, value: String)
}
