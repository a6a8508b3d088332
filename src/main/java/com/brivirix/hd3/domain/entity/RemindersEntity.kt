/*
 * Reminder row with an optional event id and minute count, and an integer method.
 */
package com.brivirix.hd3.domain.entity

interface RemindersEntity {
  var id: Long
  var eventId: Long?
  var minutes: Int?
  var method: Int
}
