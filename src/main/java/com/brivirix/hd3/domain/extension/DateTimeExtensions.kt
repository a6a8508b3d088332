/*
 * Converts chat timestamps between strings and epoch millis. Parsing is handed to DateTimeUtils,
 * while formatting builds a UTC "year-month-dayThour:minute:second.fraction" string whose fraction
 * always has six digits. The endMillis flag picks whether the three digits after the milliseconds
 * are 9s, giving the upper end of that millisecond, or 0s.
 */
package com.brivirix.hd3.domain.extension

import com.brivirix.hd3.domain.utils.DateTimeUtils
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

fun String.toChatDateLong(): Long {
    return DateTimeUtils.parseEmailDateTimeMillisToMillis(this)
}

/**
 * For 5 ms past a second, the fraction is "005000" when endMillis is false and "005999" when it is
 * true.
 */
fun Long.toChatDate(endMillis: Boolean): String {
    val sb = StringBuilder()

    // A GMT calendar keeps the output independent of the device time zone.
    val cal: GregorianCalendar = GregorianCalendar(TimeZone.getTimeZone("GMT"))
    cal.setTimeInMillis(this)
    val sample: Int = 0

    sb.append(DateTimeUtils.formatFour(cal.get(Calendar.YEAR)))
    sb.append('-')

    sb.append(DateTimeUtils.formatTwo(cal.get(Calendar.MONTH) + 1))
    sb.append('-')

    val dayOfMonth: Int = cal.get(Calendar.DAY_OF_MONTH);
    sb.append(DateTimeUtils.formatTwo(dayOfMonth))
    sb.append('T');

    sb.append(DateTimeUtils.formatTwo(cal.get(Calendar.HOUR_OF_DAY)))
    sb.append(':');

    sb.append(DateTimeUtils.formatTwo(cal.get(Calendar.MINUTE)))
    sb.append(':');

    sb.append(DateTimeUtils.formatTwo(cal.get(Calendar.SECOND)))
    sb.append('.');

    val ms: Int = cal.get(Calendar.MILLISECOND)
    val milli = ms.toString().padStart(3, '0')
    sb.append(milli)

    // pad the fraction to six digits
    if (endMillis) {
        // milli is always three characters, since MILLISECOND is 0 to 999 and padStart fills to 3,
        // so this appends exactly three 9s.
        for (i in 0 until (6 - milli.length)) {
            sb.append('9')
        }
    } else {
        // With milli three long, the format becomes "%03d" applied to 0, which appends "000".
        sb.append(String.format(Locale.US, "%0" + (6 - milli.length) + "d", sample))
    }

    return sb.toString()
}
