/*
 * Holds one main event entity together with its exception event entities, which default to an
 * empty list.
 */
package com.brivirix.hd3.api.imap.worker.converter

import com.brivirix.hd3.domain.entity.EventEntity

data class ICalEventWithExceptions(
    val mainEvent: EventEntity,
    val exceptions: List<EventEntity> = emptyList()
)
