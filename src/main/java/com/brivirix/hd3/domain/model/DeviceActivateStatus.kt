/*
 * Two-state status saying whether a device is activated or deactivated.
 */
package com.brivirix.hd3.domain.model

enum class DeviceActivateStatus {
    Activate,
    Deactivate
}
