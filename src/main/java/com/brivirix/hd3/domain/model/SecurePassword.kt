/*
 * Keeps a password only in encrypted string form, encrypting on creation and decrypting on demand
 * through the supplied cipher.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.nfm.NFMCypher
import kotlinx.serialization.Serializable

@Serializable
data class SecurePassword(private val password: String) {

    fun getData(nfmCypher: NFMCypher): String? {
        return nfmCypher.decryptString(password)
    }

    companion object {
        fun create(nfmCypher: NFMCypher, password: String): SecurePassword {
            // Kotlin encodes the text as UTF-8 before encryption.
            val bytes = password.toByteArray()
            return SecurePassword(nfmCypher.encrypt(bytes))
        }
    }
}
