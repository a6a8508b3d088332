/*
 * Reads the notification switches out of one rule's flags word: each is* method and usePebble test
 * one bit through has, useWear inverts its bit, and getHeadsUp folds two bits into one of three
 * levels. All fields are read-only vals, so every answer depends on flags alone and the methods
 * can be called in any order.
 */
package com.brivirix.hd3.domain.model.notification

import com.brivirix.hd3.domain.model.notification.RuleActionFlags.FLAGS_NOTIFICATION_ENABLE
import com.brivirix.hd3.domain.model.notification.RuleActionFlags.FLAGS_NOTIFICATION_HEADS_UP
import com.brivirix.hd3.domain.model.notification.RuleActionFlags.FLAGS_NOTIFICATION_HEADS_UP_ONLY_PRIORITY
import com.brivirix.hd3.domain.model.notification.RuleActionFlags.FLAGS_NOTIFICATION_INSISTENT
import com.brivirix.hd3.domain.model.notification.RuleActionFlags.FLAGS_NOTIFICATION_LED
import com.brivirix.hd3.domain.model.notification.RuleActionFlags.FLAGS_NOTIFICATION_NOTIFY_ONCE
import com.brivirix.hd3.domain.model.notification.RuleActionFlags.FLAGS_NOTIFICATION_PEBBLE_NOTIFY
import com.brivirix.hd3.domain.model.notification.RuleActionFlags.FLAGS_NOTIFICATION_PREVIEW
import com.brivirix.hd3.domain.model.notification.RuleActionFlags.FLAGS_NOTIFICATION_SILENT
import com.brivirix.hd3.domain.model.notification.RuleActionFlags.FLAGS_NOTIFICATION_VIBRATION
import com.brivirix.hd3.domain.model.notification.RuleActionFlags.FLAGS_NOTIFICATION_WEAR_IGNORE

/**
 * The notification settings a rule gives the new mail of one folder: the switches are bits of
 * flags (RuleActionFlags); sequence orders rules when several match (lower first).
 */
class NotificationRuleAction(
    @JvmField val ruleId: Long,
    @JvmField val folderId: Long,
    @JvmField val description: String,
    @JvmField val lastChangedTime: Long,
    @JvmField val flags: Int,
    @JvmField val sound: String?,
    @JvmField val ledColor: Int,
    @JvmField val vibratePattern: String?,
    @JvmField val iconStyle: Int,
    @JvmField val sequence: Int,
    @JvmField val doNotDisturbActive: DoNotDisturbActive,
    @JvmField val doNotDisturbInfo: UiDoNotDisturb
) {
    /**
     * The other switches do not consult this bit, so isVibrate, for example, can be true on a rule
     * whose enable bit is clear.
     */
    fun isEnabled(): Boolean = has(FLAGS_NOTIFICATION_ENABLE)

    fun isVibrate(): Boolean = has(FLAGS_NOTIFICATION_VIBRATION)

    fun isLed(): Boolean = has(FLAGS_NOTIFICATION_LED)

    fun isSilent(): Boolean = has(FLAGS_NOTIFICATION_SILENT)

    fun isShowPreview(): Boolean = has(FLAGS_NOTIFICATION_PREVIEW)

    fun usePebble(): Boolean = has(FLAGS_NOTIFICATION_PEBBLE_NOTIFY)

    fun isNotifyOnce(): Boolean = has(FLAGS_NOTIFICATION_NOTIFY_ONCE)

    fun isInsistent(): Boolean = has(FLAGS_NOTIFICATION_INSISTENT)

    /** The wear bit says to leave wearables out, so it being clear means notify them. */
    fun useWear(): Boolean = !has(FLAGS_NOTIFICATION_WEAR_IGNORE)

    /**
     * HEADS_UP_OFF, HEADS_UP_ON, or HEADS_UP_ONLY_PRIORITY when both heads-up bits are set.
     */
    fun getHeadsUp(): Int = when {
        // The ONLY_PRIORITY bit counts only together with the heads-up bit: flags with
        // ONLY_PRIORITY set but HEADS_UP clear give HEADS_UP_OFF.
        !has(FLAGS_NOTIFICATION_HEADS_UP) -> HEADS_UP_OFF
        has(FLAGS_NOTIFICATION_HEADS_UP_ONLY_PRIORITY) -> HEADS_UP_ONLY_PRIORITY
        else -> HEADS_UP_ON
    }

    /**
     * Infix and binds tighter than !=, so this is (flags and flag) != 0; e.g. flags 0b0110 and
     * flag 0b0100 give 4, which is true.
     */
    private fun has(flag: Int): Boolean = flags and flag != 0

    companion object {
        /**
         * These are the levels getHeadsUp returns. Callers compare against these constants, not
         * against the flag bits.
         */
        const val HEADS_UP_OFF = 0
        const val HEADS_UP_ON = 1
        const val HEADS_UP_ONLY_PRIORITY = 2
    }
}
