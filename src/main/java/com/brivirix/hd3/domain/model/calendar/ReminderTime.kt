/*
 * Lists reminder offsets before an event in minutes, with -1 for off and 0 for the event's own
 * time, and finds a constant from its minute count.
 */
package com.brivirix.hd3.domain.model.calendar

enum class ReminderTime(val value: Int) {
    Off(-1),
    AtTimeOfEvent(0),
    Before5Minutes(5),
    Before10Minutes(10),
    Before15Minutes(15),
    Before30Minutes(30),
    Before1Hour(60),
    Before2Hours(120),
    Before12Hours(720),
    Before1Day(1440),
    Before2Days(2880),
    Before1Week(10080);

    companion object {
        /**
         * Returns null instead of throwing when no constant matches, so 45 gives null while 1440
         * gives Before1Day.
         */
        fun value(time: Int): ReminderTime? {
            for (type in entries) {
                if (type.value == time) {
                    return type
                }
            }
            return null
        }
    }
}
