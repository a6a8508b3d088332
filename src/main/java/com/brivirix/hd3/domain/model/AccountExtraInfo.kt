/*
 * Holds optional per-account signature keys, alias, primary address and connected accounts.
 * Equality and hashing are written out by hand so that the connectedAccount array is compared by
 * its contents.
 */
package com.brivirix.hd3.domain.model

data class AccountExtraInfo(
    var newSignatureKey: Long? = null,
    var replySignatureKey: Long? = null,
    var alias: String? = null,
    var primaryEmail: String? = null,
    var connectedAccount: Array<String>? = null
) {
    /**
     * The generated data class equals would compare the array by reference. With contentEquals,
     * instances whose arrays hold equal elements are equal, and a null array matches only another
     * null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AccountExtraInfo

        if (newSignatureKey != other.newSignatureKey) return false
        if (replySignatureKey != other.replySignatureKey) return false
        if (alias != other.alias) return false
        if (primaryEmail != other.primaryEmail) return false
        if (connectedAccount != null) {
            if (other.connectedAccount == null) return false
            if (!connectedAccount.contentEquals(other.connectedAccount)) return false
        } else if (other.connectedAccount != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = newSignatureKey?.hashCode() ?: 0
        result = 31 * result + (replySignatureKey?.hashCode() ?: 0)
        result = 31 * result + (alias?.hashCode() ?: 0)
        result = 31 * result + (primaryEmail?.hashCode() ?: 0)
        // contentHashCode keeps the hash consistent with the content-based equals.
        result = 31 * result + (connectedAccount?.contentHashCode() ?: 0)
        return result
    }

    /**
     * True as soon as any field is non-null. A default-constructed instance gives false, while one
     * holding only an empty connectedAccount array gives true.
     */
    fun isValid(): Boolean {
        if (newSignatureKey != null || replySignatureKey != null || alias != null || primaryEmail != null || connectedAccount != null) {
            return true
        }
        return false
    }
}
