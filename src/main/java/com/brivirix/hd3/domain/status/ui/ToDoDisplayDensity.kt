/*
 * Density levels for the to-do list, looked up by ordinal from an Int or a numeric string.
 */
package com.brivirix.hd3.domain.status.ui

enum class ToDoDisplayDensity {
    Full,
    Medium,
    Compact;

    companion object {
        @JvmStatic
        fun of(value: Int): ToDoDisplayDensity {
            // Any negative value falls back to Full, which is index 0.
            if (value < 0) {
                return Full
            }

            return values()[value]
        }

        @JvmStatic
        fun of(value: String): ToDoDisplayDensity {
            return values()[value.toInt()]
        }
    }
}
