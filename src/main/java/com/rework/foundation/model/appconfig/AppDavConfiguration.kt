package com.rework.foundation.model.appconfig

/** The CalDAV server an app configuration (managed device policy) sets. */
data class AppCalDAVConfiguration(val serverAddress: String, val port: Int, val useSsl: Boolean)

/** The CardDAV server an app configuration (managed device policy) sets. */
data class AppCardDAVConfiguration(val serverAddress: String, val port: Int, val useSsl: Boolean)
