/*
 * Builds the user agent strings sent to servers from the build's version name, the Android release
 * and the device model. Every value is a getter, so it is rebuilt on each read.
 */
package com.brivirix.hd3.data.manager

import android.os.Build
import com.brivirix.hd3.domain.manager.UserAgentManager
import so.rework.app.desktop.BuildConfig

/** The app's user agent: its name and version, and the Android release and device it runs on. */
class UserAgentManagerImpl : UserAgentManager {

    /**
     * A blank extra leaves the agent as it is; otherwise the extra is appended after one space, so
     * "A/1" with "X" becomes "A/1 X".
     */
    override fun replaceUserAgent(userAgent: String, userAgentExtra: String): String =
        if (userAgentExtra.isBlank()) userAgent else "$userAgent $userAgentExtra"

    /** The server type is added in brackets, as the server learns from it which client it talks to. */
    override fun rebuildForSpecificServer(legacyUserAgent: String, serverType: String?): String =
        if (serverType.isNullOrBlank()) legacyUserAgent else "$legacyUserAgent ($serverType)"

    /** The value of the X-MS-WL header: the app and its version. */
    override val XMSWL: String get() = "$APP_NAME/${BuildConfig.VERSION_NAME}"

    /**
     * Built from the default agent with a fixed server tag in brackets, so it changes whenever the
     * default agent changes.
     */
    override val ATT: String get() = rebuildForSpecificServer(defaultUserAgent, "ATT")

    override val defaultUserAgent: String
        get() = "$APP_NAME/${BuildConfig.VERSION_NAME} (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"

    private companion object {
        const val APP_NAME = "RendaVan"
    }
}
