/*
 * Enumerates three mutually exclusive states, Gone, Enabled and Disabled, with no data attached.
 */
package com.brivirix.hd3.domain.model.virtual

enum class ScheduleSendPermission {
    Gone,
    Enabled,
    Disabled
}
