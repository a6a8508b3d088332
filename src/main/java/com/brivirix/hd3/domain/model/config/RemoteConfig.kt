/*
 * Remote app config, holding only the app version rules.
 */
package com.brivirix.hd3.domain.model.config

data class RemoteConfig(
    val versionApp: RemoteVersionApp
)
