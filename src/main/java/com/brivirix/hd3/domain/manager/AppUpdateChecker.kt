/*
 * Checks for a newer app version and exposes the version to show in update UI through two nullable
 * StateFlows.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.model.AppUpdateVersion
import kotlinx.coroutines.flow.StateFlow

interface AppUpdateChecker {
    val showUpdateUi: StateFlow<AppUpdateVersion?>
    val showUpdateVersionUi: StateFlow<AppUpdateVersion?>
    fun canDoOnlineUpdates(): Boolean
    suspend fun getRemoteAppVersion(): String?
    suspend fun updateCheck(): Boolean
    suspend fun checkUpdateDialog(manual: Boolean)
}
