/*
 * ConferenceItem.findEntryPoint matches entry points by one of these kinds.
 */
package com.brivirix.hd3.domain.model.event

/**
 * How a conference is joined. Stored by ordinal (ConferenceEntryPoint), so the order of the
 * entries must not change.
 */
enum class EntryPointType {
    Video,
    Phone,
    More,
}
