/*
 * Holds secret characters in a private copy that can be wiped in place, and hands out plaintext
 * only through toInsecureString or a fresh array from toCharArray. Every derived value
 * (subSequence, plus) is a new SecureString over a new array, so clearing one never affects
 * another.
 */
package com.brivirix.hd3.domain.platform.cypher

/**
 * Sensitive text (a password or token) kept in its own char array, which [clear] overwrites.
 * It is a [CharSequence], but [toString] never shows the characters: [toInsecureString] does.
 * When [eraseSource] is set the source array is wiped once it has been copied.
 */
class SecureString(source: CharArray, eraseSource: Boolean = true) : CharSequence {
    /**
     * This is a copy, so wiping the caller's array in init leaves this one intact.
     */
    private val chars: CharArray = source.copyOf()

    init {
        if (eraseSource) source.fill('\u0000')
    }

    override val length: Int
        get() = chars.size

    override fun get(index: Int): Char = chars[index]

    /**
     * The range copy is passed with eraseSource true, so the constructor copies it again and
     * zeroes the intermediate array.
     */
    override fun subSequence(startIndex: Int, endIndex: Int): SecureString =
        SecureString(chars.copyOfRange(startIndex, endIndex), true)

    /** A new SecureString holding this one's characters followed by [other]'s; neither is touched. */
    operator fun plus(other: SecureString): SecureString {
        val joined = CharArray(chars.size + other.chars.size)
        chars.copyInto(joined)
        other.chars.copyInto(joined, chars.size)
        return SecureString(joined, true)
    }

    /** Overwrites the characters; the value reads as blanks from then on. */
    fun clear() = chars.fill('\u0000')

    fun toInsecureString(): String = String(chars)

    /** A copy that the caller owns (and should wipe). */
    fun toCharArray(): CharArray = chars.copyOf()

    override fun equals(other: Any?): Boolean = other is SecureString && chars.contentEquals(other.chars)

    override fun hashCode(): Int = chars.contentHashCode()

    override fun toString(): String = "SecureString(length=$length)"

    companion object
}
