/*
 * Enumerates local change flags, each paired with an Int value.
 */
package com.brivirix.hd3.domain.model

enum class LocalChangeFlags(val value: Int) {
    OnlyReminderChanged(0x01)
}
