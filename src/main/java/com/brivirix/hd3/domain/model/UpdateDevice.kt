/*
 * Immutable device record; only the old UUID and token may be null.
 */
package com.brivirix.hd3.domain.model

data class UpdateDevice(
    val oldDeviceUUID: String?,
    val deviceUUID: String,
    val fcmToken: String?,
    val deviceName: String,
    val os: String,
    val type: String,
)
