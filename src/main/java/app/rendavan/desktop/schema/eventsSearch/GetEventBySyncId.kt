/*
 * Carries a single nullable _sync_id string, so data-class equality compares only that field.
 */
package app.rendavan.desktop.schema.eventsSearch

data class GetEventBySyncId(
    val _sync_id: String?,
)
