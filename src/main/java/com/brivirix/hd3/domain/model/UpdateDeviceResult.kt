/*
 * Immutable pairing of a nullable result flag and nullable activation status.
 */
package com.brivirix.hd3.domain.model

data class UpdateDeviceResult(
        val result: Boolean?,
        val status: DeviceActivateStatus?
)
