/*
 * Holds an event's _sync_id, sync_data2 and original-event columns, all nullable.
 */
package app.rendavan.desktop.schema.eventsSearch

public data class GetEventValueById(
  public val _sync_id: String?,
  public val sync_data2: String?,
  public val originalId: Long?,
  public val originalInstanceTime: Long?,
  public val originalAllDay: Long?,
  public val originalSyncId: String?,
)
