/*
 * Holds one nullable customUid value read from an eventsSearch query.
 */
package app.rendavan.desktop.schema.eventsSearch

public data class FindCustomUidByEventId(
  public val customUid: String?,
)
