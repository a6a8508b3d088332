/*
 * Gathers export results from several threads at once, using atomic counters and synchronized
 * success and failure lists.
 */
package com.brivirix.hd3.domain.model

import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger

class ExportEmailReportData {
    var totalCount: Int = 0
    var selectedCount: Int = 0
    var successCount = AtomicInteger(0)
    var failedCount = AtomicInteger(0)
    /**
     * Each add locks the list, but iterating it still needs a synchronized block on the list
     * itself.
     */
    val successEmails = Collections.synchronizedList(mutableListOf<ExportEmailInfo>())
    val failedEmails = Collections.synchronizedList(mutableListOf<ExportEmailInfo>())

    fun addFailed(info: ExportEmailInfo) {
        failedEmails.add(info)
    }

    fun addSuccess(info: ExportEmailInfo) {
        successEmails.add(info)
    }
}
