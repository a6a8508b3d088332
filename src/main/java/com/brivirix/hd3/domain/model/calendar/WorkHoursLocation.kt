/*
 * Lists where work hours are spent and is marked for kotlinx.serialization.
 */
package com.brivirix.hd3.domain.model.calendar

import kotlinx.serialization.Serializable

@Serializable
enum class WorkHoursLocation {
    NoLocation, Office, Remote
}
