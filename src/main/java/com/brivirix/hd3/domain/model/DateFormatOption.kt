/*
 * Date format choices, each with a pattern and a moment-style pattern; System and Full share
 * identical patterns.
 */
package com.brivirix.hd3.domain.model

enum class DateFormatOption(val format: String, val momentFormat: String) {
    System("YYYY-MM-dd", "YYYY-MM-DD"),
    Full("YYYY-MM-dd", "YYYY-MM-DD"),
    Medium("YYYY/M/d", "YYYY/M/D"),
    Short("YY/M/d", "YY/M/D")
}
