/*
 * Answers device and app questions from Android APIs at each read. Every property is a getter, so
 * nothing is cached and answers follow the current configuration and user. Sync authorities, the
 * user agent and battery status come from the factory's managers or from system services.
 * Broadcasts all go through one helper, which builds an action named under the package and limits
 * delivery to this app.
 */
package com.brivirix.hd3.data.manager

import android.accounts.Account
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Environment
import android.os.PowerManager
import android.os.Process
import android.os.UserManager
import android.provider.Settings
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.AttachmentEntity
import com.brivirix.hd3.domain.manager.EnvironmentManager
import com.brivirix.hd3.domain.model.BatteryOptimizationMode
import com.brivirix.hd3.domain.model.BatteryOptimizationStatus
import com.brivirix.hd3.domain.restriction.AllowSyncOption
import com.rework.foundation.model.AppInfo
import so.rework.app.desktop.BuildConfig
import java.io.File
import kotlin.math.roundToInt

/** The device and the app as Android reports them; account and attachment events as app broadcasts. */
class EnvironmentManagerImpl(
    private val context: Context,
    private val factory: DomainFactory
) : EnvironmentManager {

    private val packageManager get() = context.packageManager
    /**
     * Null when the service is missing; the profile checks below then count as false.
     */
    private val userManager get() = context.getSystemService(UserManager::class.java)

    /**
     * Build.UNKNOWN when no Android ID is available.
     */
    override val serialNumber: String
        get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: Build.UNKNOWN

    /**
     * longVersionCode needs API 28 or newer.
     */
    override val appInfo: AppInfo
        get() = AppInfo(context.packageName, BuildConfig.VERSION_NAME,
            packageManager.getPackageInfo(context.packageName, 0).longVersionCode)

    override val isFeatureFreeFormWindow: Boolean
        get() = packageManager.hasSystemFeature(PackageManager.FEATURE_FREEFORM_WINDOW_MANAGEMENT)

    /**
     * Any one of the four build strings matching counts as an emulator.
     */
    override val isEmulator: Boolean
        get() = Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE in setOf("goldfish", "ranchu") ||
            Build.MODEL.contains("Emulator") || Build.PRODUCT.contains("sdk")

    override val isChromeBook: Boolean get() = packageManager.hasSystemFeature("org.chromium.arc.device_management")

    /**
     * smallestScreenWidthDp does not change with rotation, so a 600 dp wide tablet stays a tablet
     * in portrait and in landscape.
     */
    override val isTablet: Boolean get() = context.resources.configuration.smallestScreenWidthDp >= 600

    /**
     * Comparing with true turns a missing UserManager into false.
     */
    override val isWorkProfile: Boolean get() = userManager?.isManagedProfile == true

    /** A work profile whose apps are switched on. */
    override val isWorkMode: Boolean
        get() = isWorkProfile && userManager?.isQuietModeEnabled(Process.myUserHandle()) == false

    override val productName: String get() = Build.PRODUCT

    override val appPackageName: String get() = context.packageName

    override val deviceName: String get() = "${Build.MANUFACTURER} ${Build.MODEL}"

    override val osVersion: String get() = Build.VERSION.RELEASE

    /**
     * Badge counts are offered only where free-form windows are supported.
     */
    override val supportDesktopBadgeCount: Boolean get() = isFeatureFreeFormWindow

    /**
     * toMutableSet gives a new set, so callers can change it without touching the repository's
     * own.
     */
    override fun getAuthsToSync(amAccount: Account, account: AccountEntity, allowSyncOption: AllowSyncOption): MutableSet<String> =
        factory.syncStateRepository.getAuthsToSync(amAccount, account, allowSyncOption).toMutableSet()

    /**
     * The allow-sync option comes from the compliance manager for this account.
     */
    override fun getAuthsToSyncWithCompliance(amAccount: Account, account: AccountEntity): MutableSet<String> =
        getAuthsToSync(amAccount, account, factory.complianceManager.getAllowSyncOption(account))

    /**
     * Outside a Binder transaction the calling uid is this process's own uid, so the app's own
     * packages are returned.
     */
    override fun getCallerPackageNames(context: Context): Array<String>? =
        context.packageManager.getPackagesForUid(Binder.getCallingUid())

    override val isSdCardMounted: Boolean get() = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    override val isSupportKeyChainAPI: Boolean get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH

    override val isSupportBypassAppPasscode: Boolean get() = context.getSystemService(KeyguardManager::class.java) != null

    /** The device's own lock stands in for the app passcode when the device is secured. */
    override val isBypassAppPasscode: Boolean
        get() = context.getSystemService(KeyguardManager::class.java)?.isDeviceSecure == true

    /**
     * The default user agent is rebuilt for the given server type.
     */
    override fun rebuildForSpecificServerUserAgent(serverType: String): String = factory.userAgentManager.let {
        it.rebuildForSpecificServer(it.defaultUserAgent, serverType)
    }

    /**
     * The action is the package name, then ".action.", then the name, for example
     * "com.example.app.action.ATTACHMENT"; setPackage limits delivery to this app.
     */
    private fun broadcast(action: String, fill: Intent.() -> Unit) =
        context.sendBroadcast(Intent("${context.packageName}.action.$action").setPackage(context.packageName).apply(fill))

    override fun broadcastHierarchyDone(account: Account) = broadcast("HIERARCHY_DONE") { putExtra(EXTRA_ACCOUNT, account) }

    override fun broadcastHierarchyStart(account: Account) = broadcast("HIERARCHY_START") { putExtra(EXTRA_ACCOUNT, account) }

    override fun broadcastVerifyAccountDone(accountEntity: AccountEntity, status: Int) = broadcast("VERIFY_ACCOUNT_DONE") {
        putExtra(EXTRA_ACCOUNT_ID, accountEntity.id)
        putExtra(EXTRA_STATUS, status)
    }

    override fun broadcastAttachment(att: AttachmentEntity) = broadcast("ATTACHMENT") {
        putExtra(EXTRA_ACCOUNT_ID, att.accountKey)
        putExtra(EXTRA_MESSAGE_ID, att.messageKey)
        putExtra(EXTRA_ATTACHMENT_ID, att.id)
    }

    /**
     * Read from PackageManager on each call, unlike appVersion, which uses the build constant.
     */
    override fun appVersionCode(): String = appInfo.versionCode.toString()

    override fun appVersion(): String = BuildConfig.VERSION_NAME

    override fun getPackageName(): String = context.packageName

    /**
     * Null when PowerManager is unavailable; the status maps only this app's mode, and the two
     * string fields are empty.
     */
    override fun retrieveIgnoringBatteryOptimizations(): BatteryOptimizationStatus? {
        val power = context.getSystemService(PowerManager::class.java) ?: return null
        return BatteryOptimizationStatus(
            mapOf(BatteryOptimizationMode.ReWork to power.isIgnoringBatteryOptimizations(context.packageName)), "", ""
        )
    }

    /** Managed by an organisation's app config rather than used personally. */
    override val isB2b: Boolean get() = !factory.appConfigManager.isPersonalMode()

    /**
     * Removes the WebView folder under the app cache and all its contents; the result of the
     * delete is ignored.
     */
    override fun trimWebViewCache() {
        File(context.cacheDir, "WebView").deleteRecursively()
    }

    /**
     * Rounded, not truncated: 3 dp at density 2.75 is 8.25 and gives 8, while 5 dp is 13.75 and
     * gives 14.
     */
    override fun dpToPX(dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()

    /** The package of the browser that opens web links. */
    override fun browserInfo(): String =
        packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://")), PackageManager.MATCH_DEFAULT_ONLY)
            ?.activityInfo?.packageName.orEmpty()

    /** Crashes go to the crash report manager before the default handler ends the app. */
    override fun initSentry() {
        // The earlier handler is kept so that the usual crash handling still follows the report.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // Only Exception subclasses are reported; Errors such as OutOfMemoryError go straight to
        // the earlier handler.
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            if (error is Exception) factory.crashReportManager.sendException(error, "uncaught in ${thread.name}")
            // With no earlier handler, nothing more happens after the report.
            previous?.uncaughtException(thread, error)
        }
    }

    /**
     * The extra keys that receivers read from the broadcasts.
     */
    private companion object {
        const val EXTRA_ACCOUNT = "account"
        const val EXTRA_ACCOUNT_ID = "accountId"
        const val EXTRA_MESSAGE_ID = "messageId"
        const val EXTRA_ATTACHMENT_ID = "attachmentId"
        const val EXTRA_STATUS = "status"
    }
}
