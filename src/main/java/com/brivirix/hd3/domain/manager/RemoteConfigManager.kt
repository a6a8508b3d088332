/*
 * Declares a suspending fetch of the active RemoteConfig, a version check on a possibly null
 * config, and a cached config.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.model.config.RemoteConfig
import com.brivirix.hd3.domain.model.config.RemoteVersion

interface RemoteConfigManager {
    suspend fun active(): RemoteConfig?

    fun checkVersion(config: RemoteConfig?): RemoteVersion?

    val cachedConfig: RemoteConfig?
}
