/*
 * Tracks device and workspace activation. Suspend calls update, check, query and activate device
 * status. Plain calls read and set workspace close and expiry state, and clear stored data.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.model.UpdateDeviceResult
import com.brivirix.hd3.domain.model.workspace.WorkspaceActivate

interface DeviceActivateManager {

    suspend fun updateStatus(updateResult: UpdateDeviceResult)

    suspend fun checkStatusIfExpired()

    suspend fun isDeactivate(): Boolean

    fun isWorkspaceClose(): Boolean

    fun updateWorkspaceStatus(status: WorkspaceActivate)

    fun isWorkspaceExpire(): Boolean

    fun clearData()

    suspend fun activate(): Boolean

}
