/*
 * Lists the alarm kinds that AppAlarmManager scheduling takes; only RtcWakeUp exists.
 */
package com.brivirix.hd3.domain.manager

enum class AlarmType {
    RtcWakeUp
}
