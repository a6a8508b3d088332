package com.brivirix.hd3.data.repository

import com.brivirix.hd3.domain.manager.TimeZoneMonitor
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Implementation of TimeZoneMonitor that periodically polls for time zone changes.
 *
 * @param scope CoroutineScope for the monitoring job
 * @param checkIntervalMillis How often to check for changes (default: 1 hour)
 * @param onTimeZoneChanged Callback invoked when time zone changes
 */
class TimeZoneMonitorImpl(
    private val scope: CoroutineScope,
    private val checkIntervalMillis: Long = 60 * 60 * 1000L, // 1 hour
    private val onTimeZoneChanged: (oldZone: ZoneId, newZone: ZoneId) -> Unit
) : TimeZoneMonitor {

    private var currentZone: ZoneId = ZoneId.systemDefault()
    private var job: Job? = null

    /**
     * Start polling for time zone changes.
     */
    override fun start() {
        // A second start while the loop runs keeps the existing poller instead of launching
        // another.
        if (job?.isActive == true) return

        job = scope.launch {
            while (isActive) {
                // The first check comes only after a full interval, so a change just after start
                // is reported late.
                delay(checkIntervalMillis)
                val newZone = ZoneId.systemDefault()
                if (newZone != currentZone) {
                    val oldZone = currentZone
                    onTimeZoneChanged(oldZone, newZone)
                    // The baseline moves only after the callback returns. If the callback throws,
                    // the loop ends with the old zone kept.
                    currentZone = newZone
                }
            }
        }
    }

    /**
     * Stop polling for time zone changes.
     */
    override fun stop() {
        job?.cancel()
        job = null
    }
}
