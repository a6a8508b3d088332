/*
 * Per-account peak schedule settings: a type, interval, day, and start and end times, plus a
 * TIME_NONE constant of -100.
 */
package com.brivirix.hd3.domain.entity

interface PeakScheduleEntity {
  var accountKey: Long
  var peakType   : Int
  var interval   : Int
  var peakDay    : Int
  var startTime  : Long
  var endTime    : Long

  companion object {
    const val TIME_NONE             = -100L
  }
}
