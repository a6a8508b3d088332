package com.rework.foundation.model

/** The running app as the vendor services are told about it. */
data class AppInfo(
    val packageName: String,
    val versionName: String,
    val versionCode: Long,
)
