/*
 * Contract for inserting log entries one at a time and producing them as a File from a suspending
 * dump.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.model.LogData

import java.io.File

interface LogReportRepository {
    fun insert(data: LogData)

    suspend fun dump(): File
}
