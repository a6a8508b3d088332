/*
 * Folds bytes one at a time into a 64-bit FNV-1a hash, relying on Long multiplication wrapping on
 * overflow; the same input always gives the same id.
 */
package com.brivirix.hd3.utils

/** Stable 64-bit ids from strings and numbers (FNV-1a), for items that have no database id. */
object IdUtils {
    /**
     * Written as a negative literal because the 64-bit offset basis does not fit a signed Long as
     * a positive value.
     */
    private const val FNV_OFFSET = -0x340d631b7bdddcdbL // 0xcbf29ce484222325
    private const val FNV_PRIME = 0x100000001b3L

    @JvmStatic
    fun hashString64Bit(value: String): Long {
        var hash = FNV_OFFSET
        for (b in value.toByteArray(Charsets.UTF_8)) {
            // Masking with 0xff turns a signed byte such as -1 into 255 before the xor.
            hash = (hash xor (b.toLong() and 0xff)) * FNV_PRIME
        }
        return hash
    }

    @JvmStatic
    fun hashLong64Bit(value: Long): Long {
        var hash = FNV_OFFSET
        // The eight bytes are taken lowest first, and ushr keeps the sign bit from spreading into
        // the shifted bytes.
        for (shift in 0 until 64 step 8) {
            hash = (hash xor ((value ushr shift) and 0xff)) * FNV_PRIME
        }
        return hash
    }
}
