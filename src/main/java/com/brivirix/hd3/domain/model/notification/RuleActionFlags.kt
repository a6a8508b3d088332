/*
 * Bit masks for a rule's notification options, meant to be combined with or and tested with and.
 */
package com.brivirix.hd3.domain.model.notification

object RuleActionFlags {
    /**
     * Sits at bit 28, apart from the option bits 0 through 10, so it never collides with them; for
     * example ENABLE or VIBRATION is 268435457.
     */
    const val FLAGS_NOTIFICATION_ENABLE = 1 shl 28
    const val FLAGS_NOTIFICATION_VIBRATION = 1
    const val FLAGS_NOTIFICATION_LED = 1 shl 1
    const val FLAGS_NOTIFICATION_SILENT = 1 shl 2
    const val FLAGS_NOTIFICATION_FLASH_LIGHT = 1 shl 3
    const val FLAGS_NOTIFICATION_PREVIEW = 1 shl 4
    const val FLAGS_NOTIFICATION_PEBBLE_NOTIFY = 1 shl 5
    const val FLAGS_NOTIFICATION_NOTIFY_ONCE = 1 shl 6
    const val FLAGS_NOTIFICATION_HEADS_UP = 1 shl 7
    const val FLAGS_NOTIFICATION_HEADS_UP_ONLY_PRIORITY = 1 shl 8
    const val FLAGS_NOTIFICATION_WEAR_IGNORE = 1 shl 9
    const val FLAGS_NOTIFICATION_INSISTENT = 1 shl 10
}
