/*
 * Maps codes 0 to 2 to three states. For any other value, such as 3, of returns null instead of a
 * fallback, so callers must check for null.
 */
package com.brivirix.hd3.domain.status

enum class OofState(val value: Int) {

    DISABLED(0), GLOBAL(1), TIME_BASED(2);
    companion object {
        @JvmStatic
        fun of(value: Int): OofState? {
            for (item in values()) {
                if (item.value == value) {
                    return item
                }
            }

            return null
        }
    }

}
