package com.brivirix.hd3.domain.model.analytics

/**
 * Sum interface for analytics events.
 *
 * [AnalyticsEvent.Event] represents a single named event, with parameter(s) describing the
 *     condition the event occurred in.
 * [AnalyticsEvent.Increment] represents increments of counters, keyed by property name, with the
 *     given amounts.
 */
sealed interface AnalyticsEvent {
    /**
     * An event with no properties carries only its name.
     */
    data class Event(
        val name: String,
        val properties: Map<String, Any> = emptyMap(),
    ) : AnalyticsEvent

    /**
     * Each entry maps a counter property to the amount added; the default empty map carries no
     * counters.
     */
    data class Increment(
        val properties: Map<String, Long> = emptyMap(),
    ) : AnalyticsEvent
}
