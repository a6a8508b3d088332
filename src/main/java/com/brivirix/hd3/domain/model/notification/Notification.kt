/*
 * Carries one notification kind's settings and round-trips them through a JSONObject. toJson
 * writes every key except a null sound or vibration pattern. The JSON constructor reads each key
 * with a fallback, so partial JSON still yields a full value. createNotification gives a kind's
 * defaults, while createEmpty sets every flag bit and the LED colour to 0.
 */
package com.brivirix.hd3.domain.model.notification

import com.rework.foundation.platform.Parcelable
import org.json.JSONObject

/**
 * How one kind of notification is given: the switches as RuleActionFlags bits, the sound, LED
 * colour, vibration pattern and icon style, and the do-not-disturb setting. Kept as JSON (toJson,
 * and the constructor that reads it back).
 */
data class Notification(
    val type: NotificationType,
    val flags: Int,
    val sound: String?,
    val ledColor: Int,
    val vibratePattern: String?,
    val iconStyle: Int,
    val doNotDisturb: UiDoNotDisturb?
) : Parcelable {

    /**
     * Reads what toJson wrote; a missing key takes its default, and a missing or empty
     * do-not-disturb setting the given default.
     */
    constructor(json: JSONObject, doNotDisturbDefault: DoNotDisturbDefault) : this(
        type = NotificationType.entries.getOrElse(json.optInt(TYPE)) { NotificationType.Common },
        flags = json.optInt(FLAGS, DEFAULT_FLAGS),
        sound = json.optString(SOUND).ifEmpty { null },
        ledColor = json.optInt(LED_COLOR, DEFAULT_LED_COLOR),
        vibratePattern = json.optString(VIBRATE_PATTERN).ifEmpty { null },
        iconStyle = json.optInt(ICON_STYLE),
        doNotDisturb = UiDoNotDisturb.create(json.optString(DO_NOT_DISTURB), doNotDisturbDefault)
    )

    fun toJson(): JSONObject = JSONObject().apply {
        // The type is stored by ordinal. On reading back, a missing key gives ordinal 0 and an
        // out-of-range one falls back to Common, so NotificationType's order must not change.
        put(TYPE, type.ordinal)
        put(FLAGS, flags)
        // A null sound is left out; the reader's optString then gives "", and ifEmpty turns it
        // back into null, so null survives the round trip.
        sound?.let { put(SOUND, it) }
        put(LED_COLOR, ledColor)
        vibratePattern?.let { put(VIBRATE_PATTERN, it) }
        put(ICON_STYLE, iconStyle)
        // Always written, even for a null setting; encodeDoNotDisturb decides how null is encoded.
        put(DO_NOT_DISTURB, UiDoNotDisturb.encodeDoNotDisturb(doNotDisturb))
    }

    companion object {
        /**
         * These keys are the stored format, so renaming one makes saved settings read back as
         * their defaults.
         */
        private const val TYPE = "type"
        private const val FLAGS = "flags"
        private const val SOUND = "sound"
        private const val LED_COLOR = "ledColor"
        private const val VIBRATE_PATTERN = "vibratePattern"
        private const val ICON_STYLE = "iconStyle"
        private const val DO_NOT_DISTURB = "doNotDisturb"

        /** Enabled, with vibration, preview and heads-up. */
        const val DEFAULT_FLAGS = RuleActionFlags.FLAGS_NOTIFICATION_ENABLE or
            /**
             * The bits are combined with or; createEmpty's 0 leaves all of them off, the enable
             * bit included.
             */
            RuleActionFlags.FLAGS_NOTIFICATION_VIBRATION or
            RuleActionFlags.FLAGS_NOTIFICATION_PREVIEW or
            RuleActionFlags.FLAGS_NOTIFICATION_HEADS_UP

        /** Opaque white. */
        const val DEFAULT_LED_COLOR = -1

        /** No switch on and no do-not-disturb setting: the stand-in before any is loaded. */
        @JvmStatic
        fun createEmpty(): Notification =
            Notification(NotificationType.Common, 0, null, 0, null, 0, null)

        /** The default settings for a kind of notification. */
        @JvmStatic
        fun createNotification(type: NotificationType, doNotDisturbDefault: DoNotDisturbDefault): Notification =
            Notification(type, DEFAULT_FLAGS, null, DEFAULT_LED_COLOR, null, 0, doNotDisturbDefault.default)
    }
}
