/*
 * Immutable value pairing a Long id with five nullable event strings, compared by value.
 */
package com.brivirix.hd3.domain.model.event

data class EventInfo(
    val id: Long,
    val syncId: String?,
    val organizerEmail: String?,
    val timezone: String?,
    val reconcileId: String?,
    val extendEventData: String?
)
