/*
 * Keeps the device's activation state and the workspace status in the preferences and updates them
 * from the platform's answers. activate registers the device and stores the status it gets back.
 * checkStatusIfExpired re-asks the platform only while the workspace is marked expired. clearData
 * resets both values to active.
 */
package com.brivirix.hd3.data.manager.vendor

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.exception.NFALException
import com.brivirix.hd3.domain.manager.DeviceActivateManager
import com.brivirix.hd3.domain.manager.NFALManager
import com.brivirix.hd3.domain.model.DeviceActivateStatus
import com.brivirix.hd3.domain.model.UpdateDevice
import com.brivirix.hd3.domain.model.UpdateDeviceResult
import com.brivirix.hd3.domain.model.workspace.WorkspaceActivate
import android.os.Build

/**
 * Whether this device is active in the workspace and the workspace itself open, as the platform
 * last said; kept in the settings (currentDeviceActivate, workspaceStatus).
 */
internal class DeviceActivateManagerImpl(private val nfalManager: NFALManager, private val domainFactory: DomainFactory) : DeviceActivateManager {
    /**
     * A getter, so every access reads the repository the factory currently holds.
     */
    private val preferences get() = domainFactory.preferenceRepository

    override suspend fun updateStatus(updateResult: UpdateDeviceResult) {
        // A result without a status leaves the stored activation unchanged.
        updateResult.status?.let { preferences.currentDeviceActivate = it }
    }

    /** Asks the platform whether the workspace has expired, once it is marked expired here. */
    override suspend fun checkStatusIfExpired() {
        if (!isWorkspaceExpire()) return
        // Without a workspace account nothing is asked and the status stays expired.
        val account = domainFactory.accountRepository.getWorkspaceAccountOrNull() ?: return
        try {
            // A check that returns normally means the workspace is open again.
            nfalManager.checkExpired(account)
            updateWorkspaceStatus(WorkspaceActivate.Activate)
        } catch (e: NFALException) {
            // Only an expiry answer keeps Expire. Other NFALExceptions leave the status as it is,
            // and other exceptions propagate.
            if (e.isExpired) updateWorkspaceStatus(WorkspaceActivate.Expire)
        }
    }

    override suspend fun isDeactivate(): Boolean = preferences.currentDeviceActivate == DeviceActivateStatus.Deactivate

    override fun isWorkspaceClose(): Boolean = preferences.workspaceStatus == WorkspaceActivate.Deactivate

    override fun updateWorkspaceStatus(status: WorkspaceActivate) {
        preferences.workspaceStatus = status
    }

    override fun isWorkspaceExpire(): Boolean = preferences.workspaceStatus == WorkspaceActivate.Expire

    override fun clearData() {
        preferences.currentDeviceActivate = DeviceActivateStatus.Activate
        preferences.workspaceStatus = WorkspaceActivate.Activate
    }

    /** Registers this device with the platform as active; true when the platform agreed. */
    override suspend fun activate(): Boolean {
        val account = domainFactory.accountRepository.getWorkspaceAccountOrNull() ?: return false
        val deviceId = domainFactory.appDeviceIdManager.appDeviceId
        // The device is sent as its app device id, the device model and the Android release, with
        // the type "desktop".
        val result = nfalManager.updateDevice(account, UpdateDevice(null, deviceId, null, Build.MODEL, "Android ${Build.VERSION.RELEASE}", "desktop"))
        updateStatus(result)
        // Both the call's result flag and the returned status must say active. A null result
        // counts as false.
        return result.result == true && result.status == DeviceActivateStatus.Activate
    }
}
