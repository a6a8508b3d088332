/*
 * Reports exceptions, with or without an extra message, to crash reporting.
 */
package com.brivirix.hd3.domain.manager

interface CrashReportManager {
    fun sendException(e: Exception, msg: String)
    fun sendException(exception: Exception)
}
