/*
 * Declares permission checks, one per kind, a factory for NotificationPermission, device and
 * operator info, and a log string of permissions in use.
 */
package com.brivirix.hd3.domain.manager

import androidx.fragment.app.FragmentActivity
import com.brivirix.hd3.domain.model.notification.NotificationType

interface PermissionManager {

    /**
     * Returns the NotificationPermission whose showDialogIfNeed the caller then invokes; enforce
     * and type are passed through to it.
     */
    fun createNotificationPermission(
        activity: FragmentActivity,
        enforce: Boolean,
        type: NotificationType
    ): NotificationPermission

    fun getNetworkOperatorName(): String?

    fun getPlatformDeviceId(): String?

    fun hasContactPermission(): Boolean

    fun hasCalendarPermission(): Boolean

    fun hasNotificationPermission(): Boolean

    fun hasSmsPermission(): Boolean

    /**
     * Storage is the only check that takes an argument, a StorageOption.
     */
    fun hasStoragePermission(option: StorageOption): Boolean

    fun hasPhoneStatePermission(): Boolean

    fun hasCameraPermission(): Boolean

    fun hasPhonePermission(): Boolean

    fun toLogUsingPermission(): String
}
