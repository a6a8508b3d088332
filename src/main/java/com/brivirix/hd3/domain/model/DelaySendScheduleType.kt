/*
 * Lists three delayed-send schedule kinds: unknown, quick and scheduled.
 */
package com.brivirix.hd3.domain.model

enum class DelaySendScheduleType {
    UnknownType,
    QuickType,
    ScheduleType;
}
