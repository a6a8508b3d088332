/*
 * Appends one text line per log entry to logs/report.log under filesDir, and copies that file into
 * cacheDir when a dump is asked for. insert and dump both lock this object, so a dump never copies
 * a half-written line.
 */
package com.brivirix.hd3.data.repository

import com.brivirix.hd3.domain.model.LogData
import com.brivirix.hd3.domain.repository.LogReportRepository
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Log entries are appended, a line each, to a file in the app's files directory; a dump is a copy of it. */
class LogReportRepositoryImpl(private val filesDir: File, private val cacheDir: File) : LogReportRepository {

    /**
     * This is a getter, so each access rebuilds the File and creates the logs directory if it is
     * missing.
     */
    private val logFile get() = File(filesDir, "logs/report.log").apply { parentFile?.mkdirs() }

    @Synchronized
    override fun insert(data: LogData) {
        // Locale.US keeps the date digits and layout the same whatever the device locale.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date(data.date))
        logFile.appendText("$date ${data.type} ${data.tag.orEmpty()} account=${data.accountId} flags=${data.flags} ${data.description}\n")
    }

    override suspend fun dump(): File = synchronized(this) {
        val dump = File(cacheDir, "log-report-${System.currentTimeMillis()}.txt")
        // When no log exists yet, an empty dump file is still created and returned. The
        // millisecond timestamp in the name keeps dumps apart, and overwrite covers a repeat
        // within the same millisecond.
        if (logFile.exists()) logFile.copyTo(dump, overwrite = true) else dump.apply { createNewFile() }
    }
}
