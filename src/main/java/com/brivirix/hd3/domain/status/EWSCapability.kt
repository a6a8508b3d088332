/*
 * Encodes EWS capabilities as distinct bits, combines sets into one `Int`, and tests them.
 */
package com.brivirix.hd3.domain.status

enum class EWSCapability(val value: Int) {
    SEND_MAIL(1 shl 0),

    CREATE_ROOT_SUBFOLDER(1 shl 1);

    companion object {

        @JvmStatic
        fun toFlag(ewsCapability: Set<EWSCapability>): Int {
            var flags = 0
            ewsCapability.forEach {
                // Each value is a distinct bit and a `Set` has no duplicates, so summing equals
                // OR-ing; both values give 3.
                flags += it.value
            }

            return flags
        }
    }

    fun isUse(flag: Int): Boolean {
        if ((flag and value) != 0) {
            return true
        }

        return false
    }
}
