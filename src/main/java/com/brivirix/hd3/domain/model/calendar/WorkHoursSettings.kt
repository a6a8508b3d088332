/*
 * Wraps a list of per-day work hours and stores it as a JSON array string, one object per
 * WorkHour. fromJson parses that string back into a plain list rather than a WorkHoursSettings.
 * When nothing is stored, it falls back to a default week.
 */
package com.brivirix.hd3.domain.model.calendar

import java.time.DayOfWeek
import java.time.LocalTime
import org.json.JSONArray
import org.json.JSONObject

data class WorkHoursSettings(
    val workHours: List<WorkHour>,
) {
    fun toJson(): String {
        val jsonArray = JSONArray()
        workHours.forEach { workHour ->
            jsonArray.put(workHour.toJson())
        }
        return jsonArray.toString()
    }

    companion object {
        fun fromJson(json: String?): List<WorkHour> {
            val workHours = mutableListOf<WorkHour>()

            // A null, empty or whitespace-only string gives the seven default days. Any other text
            // must be a JSON array of objects, or JSONException or ClassCastException is thrown.
            if (json.isNullOrBlank()) {
                return getDefaultWorkHoursSettings()
            }

            // Entries keep their stored order and count. Missing days are not filled in, and
            // duplicate days are kept.
            val jsonArray = JSONArray(json)
            (0 until jsonArray.length()).map(jsonArray::get).forEach { jsonObj ->
                workHours.add(WorkHour.fromJson(jsonObj as JSONObject))
            }
            return workHours
        }

        /**
         * Builds one entry for each DayOfWeek in enum order, Monday first. Monday to Friday are
         * enabled at Office, and Saturday and Sunday are disabled with NoLocation. All seven days
         * run from 9:00 to 18:00.
         */
        fun getDefaultWorkHoursSettings(): List<WorkHour> {
            val defaultWorkHours = mutableListOf<WorkHour>()
            DayOfWeek.entries.forEach { dayOfWeek ->
                val workHour = when (dayOfWeek) {
                    DayOfWeek.MONDAY,
                    DayOfWeek.TUESDAY,
                    DayOfWeek.WEDNESDAY,
                    DayOfWeek.THURSDAY,
                    DayOfWeek.FRIDAY -> WorkHour(dayOfWeek, true, LocalTime.of(9, 0), LocalTime.of(18, 0), WorkHoursLocation.Office)
                    DayOfWeek.SATURDAY,
                    DayOfWeek.SUNDAY -> WorkHour(dayOfWeek, false, LocalTime.of(9, 0), LocalTime.of(18, 0), WorkHoursLocation.NoLocation)
                }
                defaultWorkHours.add(workHour)
            }
            return defaultWorkHours
        }
    }
}
