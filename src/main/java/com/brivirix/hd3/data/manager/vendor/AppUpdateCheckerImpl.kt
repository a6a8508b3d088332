/*
 * Decides when to ask the vendor's version service and publishes the outcome through two state
 * flows. showUpdateUi receives a version the user should be prompted about, and
 * showUpdateVersionUi receives the up-to-date answer of a manual check. Every successful check
 * stores its time in the preferences, and automatic checks compare that time with the chosen
 * interval.
 */
package com.brivirix.hd3.data.manager.vendor

import com.brivirix.hd3.domain.manager.AppUpdateChecker
import com.brivirix.hd3.domain.model.AppUpdateVersion
import com.brivirix.hd3.domain.model.CheckUpdateEnable
import com.brivirix.hd3.domain.model.CheckUpdateOption
import com.brivirix.hd3.domain.model.config.CheckVersion
import com.brivirix.hd3.domain.model.config.RemoteVersionApp
import com.brivirix.hd3.domain.repository.PreferenceRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

/**
 * Asks the vendor's update service ("update/version") which versions it publishes and compares
 * them with [currentVersion]. Automatic checks follow the update settings (on, the date range, how
 * often); a manual check always asks and also reports when the app is up to date.
 */
internal class AppUpdateCheckerImpl(
    private val preferences: PreferenceRepository,
    private val api: () -> VendorApi,
    private val currentVersion: String
) : AppUpdateChecker {

    /**
     * Set when a check finds a version to offer. It holds the current version, the required
     * version and the check time.
     */
    override val showUpdateUi = MutableStateFlow<AppUpdateVersion?>(null)
    /**
     * Set only by a manual check that finds nothing newer, with the current version as both the
     * current and the required version.
     */
    override val showUpdateVersionUi = MutableStateFlow<AppUpdateVersion?>(null)

    /**
     * Only the Automatically setting allows checks. An unset date range allows any time, and a set
     * one must contain now.
     */
    override fun canDoOnlineUpdates(): Boolean =
        preferences.checkUpdateEnable == CheckUpdateEnable.Automatically &&
            preferences.checkUpdateRange.let { !it.isSet || it.isInRange(System.currentTimeMillis()) }

    /**
     * The blocking request runs on the IO dispatcher, off the caller's thread.
     */
    private suspend fun remote(): RemoteVersionApp =
        withContext(Dispatchers.IO) { RemoteVersionApp.createFromJson(api().call("GET", "version")) }

    /** The newest version published, mandatory or optional; null when none is or the service can't be reached. */
    override suspend fun getRemoteAppVersion(): String? = runCatching { remote() }.getOrNull()
        ?.let { listOfNotNull(it.mandatory, it.optional).maxOrNull()?.toString() }

    /** True, and the update prompt shown, when a newer version applies (an optional one the user skipped doesn't). */
    override suspend fun updateCheck(): Boolean = check(preferences.skipUpdateAppVersion)

    private suspend fun check(skipVersion: String?): Boolean {
        // A failed request returns false before the check time is stored, so the next automatic
        // call asks again regardless of the interval.
        val remote = runCatching { remote() }.getOrElse { return false }
        val now = System.currentTimeMillis()
        preferences.lastAppCheckUpdateTime = now
        // The manual path passes a null skipVersion, so a version the user skipped is still
        // offered there.
        val result = remote.checkVersion(currentVersion, skipVersion)
        if (result.checkVersion == CheckVersion.None) return false
        showUpdateUi.value = AppUpdateVersion(currentVersion, result.requiredVersion, now)
        return true
    }

    override suspend fun checkUpdateDialog(manual: Boolean) {
        if (manual) {
            if (!check(null)) showUpdateVersionUi.value = AppUpdateVersion(currentVersion, currentVersion, System.currentTimeMillis())
            return
        }
        // For example, with Weekly the interval is 604,800,000 ms, so a check made three days ago
        // blocks another one. WhenRunningTheApp gives 0, so every call checks.
        val every = when (preferences.checkUpdateOption) {
            CheckUpdateOption.WhenRunningTheApp -> 0L
            CheckUpdateOption.Daily -> TimeUnit.DAYS.toMillis(1)
            CheckUpdateOption.Weekly -> TimeUnit.DAYS.toMillis(7)
            CheckUpdateOption.Monthly -> TimeUnit.DAYS.toMillis(30)
        }
        if (canDoOnlineUpdates() && System.currentTimeMillis() - preferences.lastAppCheckUpdateTime >= every) updateCheck()
    }
}
