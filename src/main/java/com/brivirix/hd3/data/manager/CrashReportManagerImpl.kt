/*
 * Records each exception twice: to the log through LogTimber, and as a crash row in the log report
 * repository. The row holds the message followed by the full stack trace.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.manager.CrashReportManager
import com.brivirix.hd3.domain.model.LogData
import com.brivirix.hd3.domain.repository.LogReportRepository

/** Crash reports are logged and kept in the log report, which the log dump hands on. */
class CrashReportManagerImpl(private val logReportRepository: LogReportRepository) : CrashReportManager {

    override fun sendException(e: Exception, msg: String) {
        LogTimber.e(e, msg)
        // The row is tagged crash and carries the exception's simple class name.
        logReportRepository.insert(LogData(System.currentTimeMillis(), "crash", e.javaClass.simpleName, -1, 0, "$msg\n${e.stackTraceToString()}"))
    }

    /**
     * A null message is recorded as empty.
     */
    override fun sendException(exception: Exception) = sendException(exception, exception.message.orEmpty())
}
