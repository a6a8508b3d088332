/*
 * Orders log severities by level from 0 to 5, each with a one-letter type name.
 */
package com.brivirix.hd3.domain.model

enum class LogType(val level: Int, val typeName: String) {
    VERBOSE(0, "V"),
    DEBUG(1, "D"),
    INFO(2, "I"),
    WARNING(3, "W"),
    ERROR(4, "E"),
    EXCEPTION(5, "X")
}
