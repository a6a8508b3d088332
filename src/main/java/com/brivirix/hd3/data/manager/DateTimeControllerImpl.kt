/*
 * Turns epoch-millisecond timestamps into display text for mail detail, mail lists, plain date and
 * time fields, calendar events and agenda rows. Date and time patterns come from the app-wide
 * DateFormatOption and TimeFormatOption in AppStateManager. The two fields start from their
 * current values, and collectors launched on the app scope keep them updated, so each formatting
 * call reads the option emitted most recently. Mail and field formatters build Joda-Time pattern
 * formatters in the default zone. Event formatting uses java.time with the event's own zone IDs
 * and the device zone, and it reads the all-day label from StringManager, which is why those two
 * methods suspend.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.manager.AppStateManager
import com.brivirix.hd3.domain.manager.DateTimeController
import com.brivirix.hd3.domain.manager.StringManager
import com.brivirix.hd3.domain.manager.StringResId
import com.brivirix.hd3.domain.model.DateFormatOption
import com.brivirix.hd3.domain.model.TimeFormatOption
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.format.DateTimeFormat
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Locale
import java.util.TimeZone

class DateTimeControllerImpl(
    private val stringManager: StringManager,
    private val appStateManager: AppStateManager,
) : DateTimeController {

    /**
     * Falls back to System when the state manager has no value yet, so formatters have a usable
     * pattern before the collector below first runs.
     */
    private var dateFormatOption: DateFormatOption = appStateManager.dateFormat.value ?: DateFormatOption.System
    private var timeFormatOption: TimeFormatOption = appStateManager.timeFormat.value ?: TimeFormatOption.System

    init {
        // 설정 변경 시 포맷 옵션 갱신
        appStateManager.appScope.launch {
            // A null emission keeps the previous option instead of resetting it; collection lasts
            // as long as appScope does.
            appStateManager.dateFormat.collect { dateFormatOption = it ?: dateFormatOption }
        }
        appStateManager.appScope.launch {
            appStateManager.timeFormat.collect { timeFormatOption = it ?: timeFormatOption }
        }
    }

    /**
     * The pattern reads as abbreviated weekday, then the user's date pattern, then the time
     * pattern; the formatter is rebuilt on every call, so a changed option takes effect on the
     * next call.
     */
    override fun getDatetimeToMailDetail(millis: Long): String {
        val pattern = "E, ${dateFormatOption.format}, ${timeFormatOption.format}"
        val formatter = DateTimeFormat.forPattern(pattern)
        return formatter.print(millis)
    }

    /**
     * Picks one of three tiers: today shows only the time, fewer than 30 days shows weekday plus
     * month/day, and anything older shows the full date pattern.
     */
    override fun getDatetimeToMailList(millis: Long): String {
        if (isToday(millis)) {
            val formatter = DateTimeFormat.forPattern(timeFormatOption.format)
            return formatter.print(millis)
        }
        val now = DateTime(System.currentTimeMillis())
        val then = DateTime(millis)
        // daysBetween counts whole days from then to now; a message from 3 days ago gives 3, which
        // is under 30 and takes the short form. A future timestamp not on today gives a negative
        // count and also takes the short form.
        return if (Days.daysBetween(then, now).days < 30) {
            // The Full option keeps zero-padded month and day, as in "Tue 03-05"; every other
            // option gets the unpadded form "Tue 3/5".
            val pattern = if (dateFormatOption == DateFormatOption.Full) "E MM-dd" else "E M/d"
            DateTimeFormat.forPattern(pattern).print(millis)
        } else {
            DateTimeFormat.forPattern(dateFormatOption.format).print(millis)
        }
    }

    /**
     * Passing false means the time part is always appended.
     */
    override fun getDateTimeFormat(millis: Long): String = getDateTimeFormat(millis, false)

    fun getDateTimeFormat(millis: Long, allDay: Boolean): String {
        // The date part is always zero-padded month-day with no year, whatever dateFormatOption
        // is; only the time part follows the user's option, and allDay drops it.
        val pattern = if (allDay) "MM-dd" else "MM-dd ${timeFormatOption.format}"
        val formatter = DateTimeFormat.forPattern(pattern)
        return formatter.print(millis)
    }

    override fun getDateFormat(millis: Long): String {
        val formatter = DateTimeFormat.forPattern(dateFormatOption.format)
        return formatter.print(millis)
    }

    override fun getTimeFormat(millis: Long): String {
        val formatter = DateTimeFormat.forPattern(timeFormatOption.format)
        return formatter.print(millis)
    }

    /**
     * Returns the short standard-time name, because the daylight flag is false.
     * TimeZone.getTimeZone returns GMT for an unknown ID rather than throwing, so an unrecognized
     * ID displays GMT's name.
     */
    private fun getTimezoneName(timezoneId: String): String {
        return try {
            val tz = TimeZone.getTimeZone(timezoneId)
            tz.getDisplayName(false, TimeZone.SHORT) ?: timezoneId
        } catch (e: Exception) {
            timezoneId
        }
    }

    /**
     * Uses the caller's timeFormat pattern rather than timeFormatOption, and treats timezone2 as
     * the end zone, defaulting to timezone. ZoneId.of throws for an invalid ID, and that exception
     * reaches the caller.
     */
    override suspend fun getEventTimeFormat(
        startMillis: Long,
        endMillis: Long,
        timezone: String,
        timezone2: String?,
        allDay: Boolean,
        rrule: String?,
        timeFormat: String
    ): String {
        if (allDay) {
            val startDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(startMillis), ZoneId.of(timezone))
            val calEndDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(endMillis), ZoneId.of(timezone2 ?: timezone))
            
            // Calendar API 규칙: 종일 이벤트의 종료 날짜는 실제 종료일 + 1
            val startDate = startDateTime.toLocalDate()
            val startDateFormatted = startDate.format(
                java.time.format.DateTimeFormatter
                    .ofLocalizedDate(java.time.format.FormatStyle.LONG)
                    .withLocale(Locale.getDefault())
            )
            val dayOfWeek = startDate.dayOfWeek.getDisplayName(java.time.format.TextStyle.FULL, Locale.getDefault())

            // Example: start on day D with end stored as D+1 gives actualEndDate D, which equals
            // the start, so one day is shown; end stored as D+3 shows the range D to D+2.
            val calEndDate = calEndDateTime.toLocalDate()

            // 실제 종료일 = calEndDate - 1
            val actualEndDate = calEndDate.minusDays(1)

            return if (startDate.isEqual(actualEndDate)) {
                // 하루 종일
                val allDayText = stringManager.getStringAsync(StringResId.AllDay)

                "$dayOfWeek, $startDateFormatted ($allDayText)"
            } else {
                // 여러 날 종일
                val endDateFormatted = actualEndDate.format(
                    java.time.format.DateTimeFormatter
                        .ofLocalizedDate(java.time.format.FormatStyle.LONG)
                        .withLocale(Locale.getDefault())
                )
                val endDayOfWeek = actualEndDate.dayOfWeek.getDisplayName(java.time.format.TextStyle.FULL, Locale.getDefault())

                "$dayOfWeek, $startDateFormatted →\n$endDayOfWeek, $endDateFormatted"
            }
        } else {
            // 디바이스 타임존 가져오기
            val deviceTimezone = ZoneId.systemDefault().id
            val actualEndTimezone = timezone2 ?: timezone

            // 원본 타임존의 시간 (서버가 의도한 시간)
            val startOriginal = LocalDateTime.ofInstant(Instant.ofEpochMilli(startMillis), ZoneId.of(timezone))
            val endOriginal = LocalDateTime.ofInstant(Instant.ofEpochMilli(endMillis), ZoneId.of(actualEndTimezone))

            // 디바이스 타임존의 시간 (사용자가 보는 시간)
            val startDevice = LocalDateTime.ofInstant(Instant.ofEpochMilli(startMillis), ZoneId.of(deviceTimezone))
            // These are the same two instants re-expressed in the device zone, used only for the
            // secondary line.
            val endDevice = LocalDateTime.ofInstant(Instant.ofEpochMilli(endMillis), ZoneId.of(deviceTimezone))

            // ofPattern throws IllegalArgumentException if the caller passes an invalid pattern.
            val timeFormatter = java.time.format.DateTimeFormatter.ofPattern(timeFormat)
            val dateFormatter = java.time.format.DateTimeFormatter
                .ofLocalizedDate(java.time.format.FormatStyle.LONG)
                .withLocale(Locale.getDefault())

            // 타임존이 다른지 확인
            val hasMultipleTimezones = (timezone != deviceTimezone) || (actualEndTimezone != deviceTimezone)

            // Each endpoint is judged in its own zone. An event that stays within one day there
            // counts as single-day even if the device-zone times cross midnight.
            return if (startOriginal.toLocalDate() == endOriginal.toLocalDate()) {
                // 같은 날짜
                val dayOfWeek = startOriginal.dayOfWeek.getDisplayName(java.time.format.TextStyle.FULL, Locale.getDefault())
                val dateStr = startOriginal.toLocalDate().format(dateFormatter)
                val startTimeStr = startOriginal.toLocalTime().format(timeFormatter)
                val endTimeStr = endOriginal.toLocalTime().format(timeFormatter)

                // 메인 시간 표시 (원본 타임존)
                val mainTimeDisplay = if (hasMultipleTimezones || (timezone == actualEndTimezone && timezone != deviceTimezone)) {
                    // 타임존이 표시될 경우
                    if (timezone == actualEndTimezone) {
                        // 같은 타임존
                        "$startTimeStr → $endTimeStr (${getTimezoneName(timezone)})"
                    } else {
                        // 다른 타임존 (start, end가 다를 경우)
                        val startTz = if (timezone == deviceTimezone) "" else " (${getTimezoneName(timezone)})"
                        // An endpoint whose zone matches the device gets no label, so only the
                        // foreign side is tagged.
                        val endTz = if (actualEndTimezone == deviceTimezone) "" else " (${getTimezoneName(actualEndTimezone)})"
                        "$startTimeStr$startTz → $endTimeStr$endTz"
                    }
                } else {
                    // 디바이스와 같은 타임존
                    "$startTimeStr → $endTimeStr"
                }

                // 서브 시간 표시 (디바이스 타임존이 다를 때만)
                val deviceTimeDisplay = if (hasMultipleTimezones) {
                    // Only times are shown here, so a device-zone conversion that lands on another
                    // day does not show the date shift.
                    val startDeviceTimeStr = startDevice.toLocalTime().format(timeFormatter)
                    val endDeviceTimeStr = endDevice.toLocalTime().format(timeFormatter)
                    "$startDeviceTimeStr → $endDeviceTimeStr (${getTimezoneName(deviceTimezone)})"
                } else {
                    null
                }

                // The single-day result is "weekday, date" followed by the main time line and,
                // when present, the device-time line, each on its own line.
                val subLine = if (deviceTimeDisplay != null) {
                    "\n$mainTimeDisplay\n$deviceTimeDisplay"
                } else {
                    "\n$mainTimeDisplay"
                }

                "$dayOfWeek, $dateStr$subLine"
            } else {
                // 다른 날짜
                val startDayOfWeek = startOriginal.dayOfWeek.getDisplayName(java.time.format.TextStyle.SHORT, Locale.getDefault())
                // Multi-day output uses SHORT weekday names, while the single-day branch uses FULL
                // names.
                val endDayOfWeek = endOriginal.dayOfWeek.getDisplayName(java.time.format.TextStyle.SHORT, Locale.getDefault())
                val startTimeStr = startOriginal.toLocalTime().format(timeFormatter)
                val endTimeStr = endOriginal.toLocalTime().format(timeFormatter)

                // 메인 날짜/시간 표시 (원본 타임존)
                val mainDisplay = if (timezone == deviceTimezone && actualEndTimezone == deviceTimezone) {
                    // 디바이스와 같은 타임존
                    "$startDayOfWeek, ${startOriginal.toLocalDate().format(dateFormatter)} $startTimeStr →\n$endDayOfWeek, ${endOriginal.toLocalDate().format(dateFormatter)} $endTimeStr"
                } else if (timezone == actualEndTimezone) {
                    // 같은 타임존 (디바이스와 다름)
                    "$startDayOfWeek, ${startOriginal.toLocalDate().format(dateFormatter)} $startTimeStr →\n$endDayOfWeek, ${endOriginal.toLocalDate().format(dateFormatter)} $endTimeStr (${getTimezoneName(timezone)})"
                } else {
                    // 다른 타임존
                    val startTzName = if (timezone == deviceTimezone) "" else " (${getTimezoneName(timezone)})"
                    val endTzName = if (actualEndTimezone == deviceTimezone) "" else " (${getTimezoneName(actualEndTimezone)})"
                    "$startDayOfWeek, ${startOriginal.toLocalDate().format(dateFormatter)} $startTimeStr$startTzName →\n$endDayOfWeek, ${endOriginal.toLocalDate().format(dateFormatter)} $endTimeStr$endTzName"
                }

                // 서브 날짜/시간 표시
                val subDisplay = if (hasMultipleTimezones) {
                    // 디바이스 타임존의 시간 표시
                    val deviceStartDate = startDevice.toLocalDate()
                    // Dates are taken again in the device zone, because the conversion can move
                    // either endpoint onto a different calendar day.
                    val deviceEndDate = endDevice.toLocalDate()
                    val deviceStartDowDevice = deviceStartDate.dayOfWeek.getDisplayName(java.time.format.TextStyle.SHORT, Locale.getDefault())
                    val deviceEndDowDevice = deviceEndDate.dayOfWeek.getDisplayName(java.time.format.TextStyle.SHORT, Locale.getDefault())
                    val startDeviceDateStr = deviceStartDate.format(dateFormatter)
                    val startDeviceTimeStr = startDevice.toLocalTime().format(timeFormatter)
                    val endDeviceDateStr = deviceEndDate.format(dateFormatter)
                    val endDeviceTimeStr = endDevice.toLocalTime().format(timeFormatter)
                    "$deviceStartDowDevice, $startDeviceDateStr $startDeviceTimeStr →\n$deviceEndDowDevice, $endDeviceDateStr $endDeviceTimeStr (${getTimezoneName(deviceTimezone)})"
                } else {
                    null
                }

                // Unlike the single-day branch, there is no separate leading date line, since
                // mainDisplay already carries both dates across two lines.
                val subLine = if (subDisplay != null) {
                    "$mainDisplay\n$subDisplay"
                } else {
                    mainDisplay
                }

                subLine
            }
        }
    }

    /**
     * All-day rows show only the localized all-day label. Timed rows use a fixed 12-hour US
     * pattern in the JVM default zone and ignore timeFormatOption.
     */
    override suspend fun getAgendaTimeFormat(
        startTime: Long,
        endTime: Long,
        isAllDay: Boolean
    ): String? {
        return if (isAllDay) {
            stringManager.getStringAsync(StringResId.AllDay)
        } else {
            val startDate = java.util.Date(startTime)
            val endDate = java.util.Date(endTime)
            // SimpleDateFormat is created per call, so no instance is shared between callers.
            val formatter = java.text.SimpleDateFormat("h:mm a", Locale.US)
            "${formatter.format(startDate)} → ${formatter.format(endDate)}"
        }
    }

    private fun isToday(millis: Long): Boolean {
        val now = DateTime(System.currentTimeMillis())
        val then = DateTime(millis)
        // Compares year, month and day in the JVM default zone, so a message from 23:59 yesterday
        // is not today even when it is only a minute old.
        return (now.year == then.year && now.monthOfYear == then.monthOfYear && now.dayOfMonth == then.dayOfMonth)
    }
}
