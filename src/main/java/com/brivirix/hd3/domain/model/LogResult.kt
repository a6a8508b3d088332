/*
 * Gives a log export's outcome as a failure, a java.io.File for email, or a file path string.
 */
package com.brivirix.hd3.domain.model

sealed interface LogResult {
    data object Failed : LogResult
    data class Email(val path: java.io.File) : LogResult
    data class File(val path: String) : LogResult
}
