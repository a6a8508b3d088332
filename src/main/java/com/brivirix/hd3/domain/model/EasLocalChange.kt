/*
 * Wraps a nullable change bitmask; a null mask never reports a reminder-only change.
 */
package com.brivirix.hd3.domain.model

data class EasLocalChange(
    val value: Int?
) {
    val isOnlyReminderChanged: Boolean
        get() {
            value ?: return false
            return (value and LocalChangeFlags.OnlyReminderChanged.value) != 0
        }
}
