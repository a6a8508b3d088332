/*
 * Lists the allowed event lengths in minutes and maps a minute count back to its constant.
 */
package com.brivirix.hd3.domain.model.calendar

enum class EventDuration(val value: Int) {
    MINUTES_15(15),
    MINUTES_20(20),
    MINUTES_30(30),
    MINUTES_45(45),
    MINUTES_60(60),
    MINUTES_90(90),
    MINUTES_120(120);

    companion object {
        /**
         * Throws NoSuchElementException when no constant has that count, for example 25.
         */
        fun of(value: Int): EventDuration {
            return EventDuration.entries.first { it.value == value}
        }
    }
}
