/*
 * Each option holds two time patterns; System and Hour_24 are identical, and Hour_AM_PM's patterns
 * differ only in the AM/PM letter's case.
 */
package com.brivirix.hd3.domain.model

enum class TimeFormatOption(
    val format: String,
    val momentFormat: String,
) {
    System(
        format = "HH:mm",
        momentFormat = "HH:mm",
    ),
    Hour_24(
        format = "HH:mm",
        momentFormat = "HH:mm",
    ),
    Hour_AM_PM(
        format = "h:mm a",
        momentFormat = "h:mm A",
    )
}
