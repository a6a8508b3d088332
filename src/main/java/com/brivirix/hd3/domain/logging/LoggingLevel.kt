/*
 * Enum of two logging levels, Info and Verbose.
 */
package com.brivirix.hd3.domain.logging

enum class LoggingLevel {
    Info,
    Verbose
}
