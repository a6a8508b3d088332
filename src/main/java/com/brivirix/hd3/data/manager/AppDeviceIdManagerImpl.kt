/*
 * Supplies the device identifiers the app sends to servers. These are a random UUID, made on first
 * read and stored in the AppDeviceId preferences, and the platform ANDROID_ID, with a flag
 * choosing between them for ActiveSync.
 */
package com.brivirix.hd3.data.manager

import android.content.Context
import android.provider.Settings
import com.brivirix.hd3.domain.manager.AppDeviceIdManager
import java.util.UUID

/**
 * The app's device id: made once and kept in the app's preferences. The legacy id is the one the
 * platform gives (ANDROID_ID), used until the move to the app's own id is done.
 */
class AppDeviceIdManagerImpl(private val context: Context) : AppDeviceIdManager {

    private val prefs get() = context.getSharedPreferences("AppDeviceId", Context.MODE_PRIVATE)

    override val useLegacyAppDeviceId: Boolean get() = prefs.getBoolean(USE_LEGACY, false)

    override val legacyDeviceId: String?
        get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /** ActiveSync takes up to 32 letters and digits. */
    override val easDeviceId: String
        get() = ((if (useLegacyAppDeviceId) legacyDeviceId else null) ?: appDeviceId).filter { it.isLetterOrDigit() }.take(32)

    /**
     * Synchronized so that two first reads cannot each make and store a different UUID. commit
     * writes the id before it is returned.
     */
    @get:Synchronized
    override val appDeviceId: String
        get() = prefs.getString(DEVICE_ID, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(DEVICE_ID, it).commit()
        }

    override fun migrationDeviceIdCompleted() {
        prefs.edit().putBoolean(USE_LEGACY, false).apply()
    }

    override fun useLegacyDeviceId() {
        prefs.edit().putBoolean(USE_LEGACY, true).apply()
    }

    /**
     * DirectCloud gets the stored UUID as is, hyphens included. The ActiveSync form of
     * 123e4567-e89b-42d3-a456-426614174000 drops the four hyphens, leaving 32 characters that
     * take(32) keeps whole.
     */
    override val deviceIdDcloud: String get() = appDeviceId

    private companion object {
        const val DEVICE_ID = "app_device_id"
        const val USE_LEGACY = "use_legacy_device_id"
    }
}
