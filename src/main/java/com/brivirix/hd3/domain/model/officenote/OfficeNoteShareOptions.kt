/*
 * Holds a share expiry either as an explicit date string or as a day count, and the explicit
 * string wins whenever it is non-null. The getters derive an API string, a display string or a
 * Calendar from whichever is set. A day count is resolved against the current time on each call,
 * so two calls can differ. setDefaultExpireDate freezes a day count into the string, and
 * toJson/fromJson round-trip both fields.
 */
package com.brivirix.hd3.domain.model.officenote

import com.brivirix.hd3.domain.model.drive.StorageType
import com.rework.foundation.platform.Parcelable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.json.JSONObject

data class OfficeNoteShareOptions(
    var expireDate: String? = null,
    var expireDateDuration: Int = 0
): Parcelable {

    /**
     * Acts only when no date is stored and the duration is non-zero: a duration of 7 stores today
     * plus 7 days as "yyyy-MM-dd", and later getters then read that fixed string.
     */
    fun setDefaultExpireDate() {
        if (expireDate == null) {
            if (expireDateDuration != 0) {
                val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                calendar.add(Calendar.DATE, expireDateDuration)
                // This formatter keeps the JVM default time zone, so the stored day follows that
                // zone even though the calendar is in UTC.
                val limitDateFormat = SimpleDateFormat(SimpleDateFormatStr)
                expireDate = limitDateFormat.format(calendar.timeInMillis)
            }
        }
    }

    /**
     * expireDate는 만료기간을 저장할때 사용한다.
     * expireDateDuration은 만료일을 지정할때 사용하며 만료일의 일수를 의미한다.
     * infinite의 경우, 0으로 한다.
     */
    fun getExpirationDate(): String {
        // An empty stored string and the no-date, zero-duration case both yield "0", which the doc
        // comment defines as infinite; any other stored string is returned unchanged.
        return if (expireDate != null) {
            if (expireDate!!.isEmpty()) {
                "0"
            }
            else {
                expireDate ?: "0"
            }
        }
        else if (expireDateDuration != 0) {
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            calendar.add(Calendar.DATE, expireDateDuration)
            val limitDateFormat = SimpleDateFormat(SimpleDateFormatStr)
            // The formatter is pinned to UTC here, so the day written is the UTC day of now plus
            // the duration.
            limitDateFormat.timeZone = TimeZone.getTimeZone("UTC")
            limitDateFormat.format(calendar.timeInMillis)
        } else {
            "0"
        }
    }

    /**
     * DirectCloud인 경우, expireDate를 그대로 표시한다.
     * 그외에는 yyyy-mm-dd까지만 표시한다.
     */
    fun getExpirationDate(storageType: StorageType): String? {
        // For other storage types, a stored value of 10 or more characters is cut to its first
        // ten, so "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd"; shorter or missing values give null.
        return if (storageType == StorageType.DirectCloud) {
            expireDate
        } else if (expireDate != null && expireDate!!.isNotEmpty() && expireDate!!.length > 9){
            expireDate!!.substring(0, 10)
        } else {
            null
        }
    }

    fun getCalendarExpireDate(): Calendar? {
        return if (expireDate != null) {
            if (expireDate!!.isEmpty()) {
                null
            } else {
                val dtf: DateTimeFormatter =
                    DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss") // Specify the expected date format
                // parseDateTime throws IllegalArgumentException unless the whole string matches
                // "yyyy-MM-dd HH:mm:ss".
                // A date-only value is completed with HourFormatStr before parsing.
                val dateText = if (expireDate!!.length == SimpleDateFormatStr.length) expireDate!! + HourFormatStr else expireDate!!
                val billDateTime = dtf.parseDateTime(dateText) // Parse the string into a DateTime object
                // The millis come from parsing in Joda's default time zone; only the returned
                // Calendar is set to UTC.
                val instance = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                instance.timeInMillis = billDateTime.millis
                instance
            }
        } else if (expireDateDuration != 0) {
            // The duration case keeps the current time of day rather than midnight, for example
            // now plus 3 days at the same hour.
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            calendar.add(Calendar.DATE, expireDateDuration)
            calendar
        } else {
            null
        }
    }

    /**
     * Viewing Date 표시를 위한 포맷이다.
     * 10자 까지만 표시한다.
     */
    fun getViewingExpireDate(): String? {
        return if (expireDate != null) {
            if (expireDate!!.isEmpty()) {
                null
            } else {
                // substring(0, 10) needs a stored value of at least ten characters.
                expireDate!!.substring(0, 10)
            }
        } else if (expireDateDuration != 0) {
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            calendar.add(Calendar.DATE, expireDateDuration)
            val limitDateFormat = SimpleDateFormat(SimpleDateFormatStr)
            // Formatted in the JVM default time zone, as in setDefaultExpireDate.
            limitDateFormat.format(calendar.timeInMillis)
        } else {
            null
        }
    }

    fun toJson(): String {
        val jsonObject = JSONObject()
        // A null date is left out so that fromJson reads it back as null; the duration is always
        // written, including 0.
        if (expireDate != null) {
            jsonObject.put("expireDate", expireDate)
        }
        jsonObject.put("expireDateDuration", expireDateDuration)
        return jsonObject.toString()
    }

    companion object {

        const val SimpleDateFormatStr: String = "yyyy-MM-dd"
        const val HourFormatStr: String = " 00:00:00"

        /**
         * @param timeInMillis : 만료시간
         * @return : 만료시간 > "yyyy-MM-dd"
         */
        @JvmStatic
        fun getCloudExpireDate(timeInMillis: Long): String {
            // Uses the JVM default time zone and keeps only the date part of the given instant.
            val limitDateFormat = SimpleDateFormat(SimpleDateFormatStr)
            return limitDateFormat.format(timeInMillis)
        }

        @JvmStatic
        fun fromJson(json: String?): OfficeNoteShareOptions {
            // Null or blank input gives the defaults (no date, duration 0), which
            // getExpirationDate reports as "0".
            if (json.isNullOrBlank()) {
                return OfficeNoteShareOptions()
            }

            val jsonObject = JSONObject(json)
            // The has check keeps a missing key as null; a present key becomes a string, and if
            // that string is empty the getters treat it as no expiry.
            val expireDate = if (jsonObject.has("expireDate")) {
                jsonObject.optString("expireDate")
            } else null
            // optInt returns 0 when the key is missing or not numeric, which means no duration.
            val expireDateDuration= jsonObject.optInt("expireDateDuration")
            return OfficeNoteShareOptions(expireDate, expireDateDuration)
        }
    }
}
