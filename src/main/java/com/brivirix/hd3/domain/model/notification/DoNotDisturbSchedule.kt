/*
 * Holds a weekly do-not-disturb grid of hourly boolean flags, picks the row for a Joda DateTime's
 * weekday, and converts the grid to and from a nested JSON array. Both conversion directions
 * enforce the 7-by-24 shape and throw IllegalArgumentException on any other size, while fromJson
 * returns null for a blank string. equals and hashCode compare row contents, so two schedules with
 * the same flags are equal even when they hold different array instances.
 */
package com.brivirix.hd3.domain.model.notification

import com.brivirix.hd3.domain.debug.NPDebug
import com.rework.foundation.platform.Parcelable

import org.joda.time.DateTime
import org.joda.time.DateTimeConstants
import org.json.JSONArray

// 7 rows (Sunday first), each with 24 hourly flags
data class DoNotDisturbSchedule(
    val rows: Array<BooleanArray>
) : Parcelable {

    /**
     * A generated data-class equals would compare the arrays by reference, so this compares nested
     * contents; hashCode uses the matching deep hash to stay consistent with it.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DoNotDisturbSchedule

        if (!rows.contentDeepEquals(other.rows)) return false

        return true
    }

    override fun hashCode(): Int {
        return rows.contentDeepHashCode()
    }

    /**
     * Joda numbers Monday 1 through Sunday 7, so Sunday is remapped to row 0; a Wednesday date
     * returns rows[3]. The stored array itself is returned, so writing to it changes this
     * schedule.
     */
    fun findDoNotDisturbDay(dateTime: DateTime): BooleanArray {
        return when (dateTime.dayOfWeek) {
            DateTimeConstants.SUNDAY -> rows[0]
            DateTimeConstants.MONDAY -> rows[1]
            DateTimeConstants.TUESDAY -> rows[2]
            DateTimeConstants.WEDNESDAY -> rows[3]
            DateTimeConstants.THURSDAY -> rows[4]
            DateTimeConstants.FRIDAY -> rows[5]
            DateTimeConstants.SATURDAY -> rows[6]
            else -> throw NPDebug.shouldNotBeHere()
        }
    }

    fun toJson(): String {
        return Companion.toJson(this)
    }

    companion object {
        private const val NUM_OF_COLUMNS = 24
        private const val NUM_OF_ROWS = 7

        fun toJson(schedules: DoNotDisturbSchedule): String {
            // Row count is checked first; each row's length is checked inside the loop, so a short
            // later row throws after earlier rows were already added to the discarded JSON.
            if (schedules.rows.size != NUM_OF_ROWS) {
                throw IllegalArgumentException("Error : Array format - 24 * 7 #1 (len = ${schedules.rows.size})")
            }

            val arrayJson = JSONArray()

            schedules.rows.forEach { arrayItem ->
                val itemLen = arrayItem.size

                if (itemLen != NUM_OF_COLUMNS) {
                    throw IllegalArgumentException("Error : Array format - 24 * 7 #2 (len = $itemLen)")
                }

                val itemJsonArray = JSONArray()

                arrayItem.forEach {
                    itemJsonArray.put(it)
                }

                arrayJson.put(itemJsonArray)
            }

            return arrayJson.toString()
        }

        fun fromJson(json: String): DoNotDisturbSchedule? {
            // Whitespace-only input also counts as blank; malformed JSON or entries that cannot be
            // read as booleans still throw JSONException from the org.json calls.
            if (json.isBlank()) {
                return null
            }

            val arrayJson = JSONArray(json)

            val jsonLen = arrayJson.length()

            if (jsonLen != NUM_OF_ROWS) {
                throw IllegalArgumentException("Error : Array format - 24 * 7 #1 (len = $jsonLen)")
            }

            val result = mutableListOf<BooleanArray>()
            for (index in 0 until jsonLen) {
                val item = arrayJson.getJSONArray(index)
                val itemLen = item.length()

                if (itemLen != NUM_OF_COLUMNS) {
                    throw IllegalArgumentException("Error : Array format - 24 * 7 #2 (len = $itemLen)")
                }

                val times = BooleanArray(NUM_OF_COLUMNS) { false }

                for (itemIndex in 0 until itemLen) {
                    times[itemIndex] = item.getBoolean(itemIndex)
                }

                result.add(times)
            }

            return DoNotDisturbSchedule(result.toTypedArray())
        }
    }
}
