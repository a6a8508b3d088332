/*
 * Mutable record of an online meeting tied to an account. It holds the meeting type, an optional
 * argument and result, a retry count, and delete, dirty and timestamp markers.
 */
package com.brivirix.hd3.domain.entity

import com.brivirix.hd3.domain.model.OnlineMeetingArg
import com.brivirix.hd3.domain.model.OnlineMeetingResult
import com.brivirix.hd3.domain.model.OnlineMeetingType

interface OnlineMeetingEntity {
  var rawId: Long
  var identity: String
  var accountKey: Long
  var meetingType: OnlineMeetingType
  var meetingInfo: OnlineMeetingResult?
  var meetingArg: OnlineMeetingArg?
  var tryCount: Int
  var deleteFlag: Boolean
  var dirty: Boolean
  var timestamp: Long
}
