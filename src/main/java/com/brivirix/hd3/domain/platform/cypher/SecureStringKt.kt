@file:JvmName("SecureStringKt")

package com.brivirix.hd3.domain.platform.cypher

fun CharArray.toSecureString(eraseSource: Boolean = true): SecureString {
    return SecureString(this, eraseSource)
}

/**
 * A null receiver yields an empty SecureString instead of throwing.
 */
fun CharSequence?.toSecureString(): SecureString {
    val chars = this ?: ""
    // Copies into a fresh array, so erasing that array leaves the caller's sequence unchanged.
    return CharArray(chars.length) { i ->
        chars[i]
    }.toSecureString()
}

operator fun SecureString.Companion.invoke(charSequence: CharSequence): SecureString {
    return charSequence.toSecureString()
}

/**
 * Allows to combine a [SecureString] with a [CharSequence] into a new
 * [SecureString]. Note that either input won't be touched, only the
 * returned object has a sensitive information.
 */
operator fun SecureString.plus(other: CharSequence): SecureString {
    val otherSecureString = other.toSecureString()
    val result = (this + otherSecureString)
    // Clear the temporary copy of other, so only result keeps its characters.
    otherSecureString.clear()
    return result
}
