/*
 * Holds a third-party token as raw bytes, which ThirdPartyApp.buildUrl turns into text.
 */
package com.brivirix.hd3.domain.model.thirdparty

data class ThirdPartyToken(val byteArray: ByteArray) {

    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ThirdPartyToken

        return byteArray.contentEquals(other.byteArray)
    }

    /**
     * Hashes the contents so it stays consistent with equals.
     */
    override fun hashCode(): Int {
        return byteArray.contentHashCode()
    }
}
