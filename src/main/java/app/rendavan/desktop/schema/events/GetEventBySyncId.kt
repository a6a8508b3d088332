/*
 * Holds one nullable _sync_id string as an immutable value with generated equality and copy.
 */
package app.rendavan.desktop.schema.events

data class GetEventBySyncId(
    val _sync_id: String?,
)
