/*
 * Holds share settings for an attachment link and round-trips them through JSON strings. Expiry is
 * either an explicit date string or a day count added to the current UTC time. Three of the four
 * date getters use any non-null expireDate, with an empty one meaning no expiry, and fall back to
 * expireDateDuration only when it is null. setDefaultExpireDate stores the computed date, so later
 * reads stop depending on the clock.
 */
package com.brivirix.hd3.domain.model.cloudstorage

import com.brivirix.hd3.domain.model.drive.StorageType
import com.rework.foundation.platform.Parcelable

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

import org.joda.time.format.DateTimeFormat
import org.json.JSONObject

data class AttachmentLinkShareOptions(
        var permission: ShareOptionPermission = ShareOptionPermission.PreviewAndDownload,
        var expireDate: String? = null,
        var password: String = "",
        var visitLimit: Int = 0,
        var expireDateDuration: Int = 0
    ) : Parcelable {

    companion object {

        /**
         * Date strings are this pattern plus HourFormatStr, the shape getCalendarExpireDate
         * parses.
         */
        const val SimpleDateFormatStr = "yyyy-MM-dd"
        const val HourFormatStr = " 00:00:00"

        @JvmStatic
        fun getCloudExpireDate(timeInMillis: Long): String {
            val format = SimpleDateFormat(SimpleDateFormatStr)
            val limitDate = format.format(timeInMillis)
            return limitDate + HourFormatStr
        }

        @JvmStatic
        fun fromJson(json: String?): AttachmentLinkShareOptions {

            // Null or blank input yields the defaults: PreviewAndDownload, null expiry, empty
            // password, zero limit and zero duration.
            if (json.isNullOrBlank()) {
                return AttachmentLinkShareOptions()
            }

            val obj = JSONObject(json)

            val permission = ShareOptionPermission.of(obj.optString("permission"))
            // The has check keeps an absent key as null, so the duration fallback still applies,
            // while a present empty string stays empty.
            val expireDate = if (obj.has("expireDate")) {
                obj.optString("expireDate")
            } else null

            val password = obj.optString("password")
            // optInt gives 0 for missing keys, and a zero duration turns off the duration
            // fallback.
            val visitLimit = obj.optInt("visitLimit")
            val expireDateDuration = obj.optInt("expireDateDuration")

            return AttachmentLinkShareOptions(permission, expireDate, password, visitLimit, expireDateDuration)
        }
    }

    fun toJson(): String {
        val json = JSONObject()

        json.put("permission", permission.value)
        // Leaving out a null expireDate lets fromJson restore null rather than an empty string.
        if (expireDate != null) {
            json.put("expireDate", expireDate)
        }

        json.put("password", password)
        json.put("visitLimit", visitLimit)
        json.put("expireDateDuration", expireDateDuration)

        return json.toString()
    }

    fun getViewOption(): String {
        // The when expression must cover every ShareOptionPermission constant, so a new one needs
        // a branch here.
        return when (permission) {
            ShareOptionPermission.Preview -> "preview"
            ShareOptionPermission.Download -> "download"
            ShareOptionPermission.PreviewAndDownload -> "both"
        }
    }

    fun getExpirationDate(): String {
        val value = expireDate
        if (value != null) {
            if (value.isEmpty()) {
                return ""
            } else {
                return value
            }
        }

        // The fallback takes the current UTC date plus expireDateDuration days, formats it in UTC
        // and fixes the time at midnight; a duration of 7 gives the date seven days ahead.
        return if (expireDateDuration != 0) {
            val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            c.add(Calendar.DATE, expireDateDuration)
            val format = SimpleDateFormat(SimpleDateFormatStr)
            format.timeZone = TimeZone.getTimeZone("UTC")
            val limitDate = format.format(c.timeInMillis)
            limitDate + HourFormatStr
        } else {
            ""
        }
    }

    fun getExpirationDate(storageType: StorageType): String? {
        // DirectCloud gets the raw value, possibly null or empty. Other storage gets only its
        // first ten characters, the yyyy-MM-dd part, or null when the value is shorter, with no
        // duration fallback.
        return if (storageType == StorageType.DirectCloud) {
            expireDate
        } else {
            val value = expireDate
            if (value != null) {
                if (value.isEmpty()) {
                    null
                } else {
                    if (value.length > 9) {
                        value.substring(0, 10)
                    } else {
                        null
                    }
                }
            } else {
                null
            }
        }
    }

    fun getCalendarExpireDate(): Calendar? {
        val value = expireDate

        if (value != null) {
            if (value.isEmpty()) {
                return null
            }

            val dtf = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")
            // Needs the full date-and-time shape; a date-only string makes parseDateTime throw
            // IllegalArgumentException.
            val billDateTime = dtf.parseDateTime(value)
            val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            cal.timeInMillis = billDateTime.millis
            return cal
        } else {
            val duration = expireDateDuration
            return if (duration != 0) {
                // Unlike the string getters, keeps the current time of day instead of midnight.
                val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                cal.add(Calendar.DATE, expireDateDuration)
                cal
            } else {
                null
            }
        }
    }

    fun getViewingExpireDate(): String? {
        val value = expireDate
        if (value != null) {
            return if (value.isEmpty()) {
                null
            } else {
                // Takes the yyyy-MM-dd prefix and expects at least ten characters.
                value.substring(0, 10)
            }
        } else {
            val duration = expireDateDuration
            if (duration != 0) {
                val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                c.add(Calendar.DATE, duration)
                // No zone is set here, so the UTC calendar instant is printed as a default-zone
                // date, without the time suffix.
                val format = SimpleDateFormat(SimpleDateFormatStr)
                return format.format(c.timeInMillis)
            } else {
                return null
            }
        }
    }

    fun setDefaultExpireDate() {
        // Any non-null value, even an empty one, is kept; only a null expireDate with a non-zero
        // duration is filled in.
        if (expireDate != null) {
            return
        }

        if (expireDateDuration != 0) {

            val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            c.add(Calendar.DATE, expireDateDuration)
            val format = SimpleDateFormat(SimpleDateFormatStr)
            val limitDate = format.format(c.timeInMillis)

            expireDate = limitDate + HourFormatStr
        }
    }
}
