/*
 * Declares persistence of window state against monitor information. Reading the current monitors
 * is synchronous, while updating, reading and clearing stored state are suspend functions.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.model.MonitorInfo
import com.brivirix.hd3.domain.model.WindowStateInfo

interface WindowStateRepository {

    fun getCurrentMonitorsInfo(): MonitorInfo

    suspend fun updateWindowState(monitorInfo: MonitorInfo, windowStateInfo: WindowStateInfo)

    suspend fun getCurrentWindowState(): WindowStateInfo

    suspend fun clearData()
}
