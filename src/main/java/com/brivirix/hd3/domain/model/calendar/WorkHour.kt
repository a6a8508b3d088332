/*
 * Models one weekday's work hours and converts them to and from a flat JSONObject, with each time
 * split into separate hour and minute integers. toJson and fromJson must use the same key names,
 * so a key renamed in one must be renamed in the other.
 */
package com.brivirix.hd3.domain.model.calendar

import java.time.DayOfWeek
import java.time.LocalTime
import org.json.JSONObject

data class WorkHour(
  val dayOfWeek: DayOfWeek,
  val enable: Boolean = false,
  val fromTime: LocalTime = LocalTime.of(9, 0),
  val toTime: LocalTime = LocalTime.of(18, 0),
  val location: WorkHoursLocation = WorkHoursLocation.NoLocation,
) {
    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        // Written as the ISO number, Monday 1 to Sunday 7, which DayOfWeek.of turns back into the
        // day.
        jsonObject.put("dayOfWeek", dayOfWeek.value)
        jsonObject.put("enable", enable)
        jsonObject.put("fromTimeHour", fromTime.hour)
        jsonObject.put("fromTimeMinute", fromTime.minute)
        jsonObject.put("toTimeHour", toTime.hour)
        jsonObject.put("toTimeMinute", toTime.minute)
        jsonObject.put("location", location)
        return jsonObject
    }

    companion object {
        /**
         * A missing key throws JSONException, and a day outside 1 to 7 or an invalid hour or
         * minute throws DateTimeException. Only hour and minute are written, so 9:30:15 comes back
         * as 9:30.
         */
        fun fromJson(jsonObject: JSONObject): WorkHour {
            val dayOfWeek = DayOfWeek.of(jsonObject.getInt("dayOfWeek"))
            val enable = jsonObject.getBoolean("enable")
            val fromTime = LocalTime.of(jsonObject.getInt("fromTimeHour"), jsonObject.getInt("fromTimeMinute"))
            val toTime = LocalTime.of(jsonObject.getInt("toTimeHour"), jsonObject.getInt("toTimeMinute"))
            // valueOf needs the exact constant name, such as Office, and throws
            // IllegalArgumentException for any other text.
            val location = WorkHoursLocation.valueOf(jsonObject.getString("location"))
            return WorkHour(dayOfWeek, enable, fromTime, toTime, location)
        }
    }

}
