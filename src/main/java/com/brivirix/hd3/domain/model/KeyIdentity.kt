/*
 * Carries key bytes, certificate bytes, a password and PEM data under an alias, but toString shows
 * only the alias, so printing an instance leaves out the key material and password.
 */
package com.brivirix.hd3.domain.model

data class KeyIdentity(
    val privateKey: ByteArray?,
    val certKey: ByteArray?,
    val password: String?,
    val alias: String,
    val keyName: String?,
    val pemData: ByteArray?
) {
    override fun toString(): String {
        return "alias:$alias"
    }

    /**
     * Equality and hashing use only alias and keyName, so two instances with different key bytes
     * still compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as KeyIdentity

        if (alias != other.alias) return false
        if (keyName != other.keyName) return false

        return true
    }

    override fun hashCode(): Int {
        var result = alias.hashCode()
        result = 31 * result + (keyName?.hashCode() ?: 0)
        return result
    }
}
