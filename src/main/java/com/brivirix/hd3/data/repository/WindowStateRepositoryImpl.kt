/*
 * Saves and restores the window state per monitor id in private shared preferences, with only the
 * default display ever reported as the current monitor; getCurrentWindowState looks up the entry
 * that updateWindowState wrote under that id.
 */
package com.brivirix.hd3.data.repository

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display
import com.brivirix.hd3.domain.model.MonitorInfo
import com.brivirix.hd3.domain.model.WindowStateInfo
import com.brivirix.hd3.domain.repository.WindowStateRepository

/**
 * The app window's placement and bounds on each monitor (display), kept as JSON in the
 * "window_state" preferences under the monitor's id.
 */
class WindowStateRepositoryImpl(private val context: Context) : WindowStateRepository {
    private val preferences = context.getSharedPreferences("window_state", Context.MODE_PRIVATE)

    /** The default display, its bounds in pixels. */
    override fun getCurrentMonitorsInfo(): MonitorInfo {
        val display = (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(Display.DEFAULT_DISPLAY)
        val metrics = context.resources.displayMetrics
        // The bounds come from the app's display metrics with the origin at 0,0, and the id falls
        // back to "0" when the default display is not found.
        return MonitorInfo(display?.displayId?.toString() ?: "0", 0f, 0f, metrics.widthPixels.toFloat(), metrics.heightPixels.toFloat())
    }

    override suspend fun updateWindowState(monitorInfo: MonitorInfo, windowStateInfo: WindowStateInfo) {
        // apply() writes asynchronously, so the call returns before the value reaches disk.
        preferences.edit().putString(monitorInfo.id, windowStateInfo.toJson()).apply()
    }

    /** The state kept for the current monitor, else placement 0 with no bounds. */
    override suspend fun getCurrentWindowState(): WindowStateInfo {
        val id = getCurrentMonitorsInfo().id
        // An entry saved under another monitor's id is not read here.
        return preferences.getString(id, null)?.let(WindowStateInfo::fromJson) ?: WindowStateInfo(id, 0, null, null, null, null)
    }

    override suspend fun clearData() {
        preferences.edit().clear().apply()
    }
}
