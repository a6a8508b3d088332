/*
 * Declares a time-zone monitor that callers start and later stop.
 */
package com.brivirix.hd3.domain.manager

interface TimeZoneMonitor {

    fun start()

    fun stop()
}
