/*
 * Declares the device and app environment that domain code reads. It covers identity strings such
 * as serial number, package name, device name and versions, and form-factor and mode flags. It
 * also covers sync sets for an account, broadcasts for hierarchy start and finish, account
 * verification and attachments, and a few utilities such as dp-to-pixel conversion, WebView cache
 * trimming and Sentry setup.
 */
package com.brivirix.hd3.domain.manager

import android.accounts.Account
import android.content.Context
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.AttachmentEntity
import com.brivirix.hd3.domain.model.BatteryOptimizationStatus
import com.brivirix.hd3.domain.restriction.AllowSyncOption
import com.rework.foundation.model.AppInfo

interface EnvironmentManager {

    val serialNumber: String

    val appInfo: AppInfo

    val isFeatureFreeFormWindow: Boolean

    val isEmulator: Boolean

    val isChromeBook: Boolean

    val isTablet: Boolean

    val isWorkProfile: Boolean

    val isWorkMode: Boolean

    val productName: String

    val appPackageName: String

    val deviceName: String

    val osVersion: String

    val supportDesktopBadgeCount: Boolean

    /**
     * Returns a mutable set, so the caller can add or remove entries before use. This variant
     * takes the AllowSyncOption explicitly, while getAuthsToSyncWithCompliance takes only the two
     * accounts.
     */
    fun getAuthsToSync(
        amAccount: Account,
        account: AccountEntity,
        allowSyncOption: AllowSyncOption
    ): MutableSet<String>

    fun getAuthsToSyncWithCompliance(
        amAccount: Account,
        account: AccountEntity
    ): MutableSet<String>

    /**
     * The array is nullable, so callers must handle the case of no caller package names.
     */
    fun getCallerPackageNames(context: Context): Array<String>?

    val isSdCardMounted: Boolean

    val isSupportKeyChainAPI: Boolean

    val isSupportBypassAppPasscode: Boolean

    val isBypassAppPasscode: Boolean

    fun rebuildForSpecificServerUserAgent(serverType: String): String

    fun broadcastHierarchyDone(account: Account)

    fun broadcastHierarchyStart(account: Account)

    fun broadcastVerifyAccountDone(accountEntity: AccountEntity, status: Int)

    fun broadcastAttachment(att: AttachmentEntity)

    fun appVersionCode(): String

    fun appVersion(): String

    fun getPackageName(): String

    fun retrieveIgnoringBatteryOptimizations(): BatteryOptimizationStatus?

    val isB2b: Boolean

    fun trimWebViewCache()

    fun dpToPX(dp: Int): Int

    fun browserInfo(): String

    fun initSentry()

}
