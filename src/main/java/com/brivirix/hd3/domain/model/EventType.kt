/*
 * Enum of event types whose string form is its value text.
 */
package com.brivirix.hd3.domain.model

enum class EventType(val value: String) {
    Anniversary("Anniversary"),
    Other("Other");

    override fun toString(): String {
        return value
    }

    companion object {
        @JvmStatic
        fun foundType(typeValue: String?, targetType: EventType): Boolean {
            // Compares typeValue to constant names ignoring case; a null or unknown string gives
            // false.
            return values().firstOrNull { it.name.equals(typeValue, true) } == targetType
        }
    }
}
