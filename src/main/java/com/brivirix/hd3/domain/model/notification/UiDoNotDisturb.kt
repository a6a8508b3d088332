/*
 * Holds the do-not-disturb switch and its optional schedule, and converts both to and from a
 * packed string with two keyed entries. encodeDoNotDisturb writes the flag as text and the
 * schedule as JSON; create and decodeDoNotDisturb read them back and return the supplied default
 * for null or empty input.
 */
package com.brivirix.hd3.domain.model.notification

import android.text.TextUtils
import com.brivirix.hd3.utils.PackedString
import com.rework.foundation.platform.Parcelable
import kotlin.jvm.JvmStatic

data class UiDoNotDisturb(
    var dndActive: Boolean,
    val schedules: DoNotDisturbSchedule?,
) : Parcelable {

    companion object {
        private const val SCHEDULE = "dndSchedule"
        private const val ACTIVE = "dndActive"

        @JvmStatic
        fun create(value: String?, defaultDnd: DoNotDisturbDefault): UiDoNotDisturb {
            if (value.isNullOrEmpty()) {
                return defaultDnd.default
            }

            // The elvis fallback only covers a null result from decoding, since empty input has
            // already returned above.
            return decodeDoNotDisturb(value, defaultDnd) ?: defaultDnd.default
        }

        @JvmStatic
        fun encodeDoNotDisturb(doNotDisturb: UiDoNotDisturb?): String {
            if (doNotDisturb == null) {
                return ""
            }

            val builder = PackedString.Builder()
            builder.put(ACTIVE, doNotDisturb.dndActive.toString())
            // A null schedule is stored as an empty string, so the schedule key is written either
            // way.
            val schedules = doNotDisturb.schedules?.toJson() ?: ""
            builder.put(SCHEDULE, schedules)
            return builder.toString()
        }

        @JvmStatic
        fun decodeDoNotDisturb(value: String?, defaultDnd: DoNotDisturbDefault): UiDoNotDisturb? {
            if (TextUtils.isEmpty(value)) {
                return defaultDnd.default
            }

            val packedString = PackedString(value)
            // A missing key, or any text other than true in any letter case, yields false.
            val dndActive = packedString[ACTIVE]?.toBoolean() ?: false
            val schedules = packedString[SCHEDULE] ?: ""

            return UiDoNotDisturb(dndActive, DoNotDisturbSchedule.fromJson(schedules))
        }
    }
}
