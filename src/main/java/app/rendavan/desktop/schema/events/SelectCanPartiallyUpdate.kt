/*
 * Holds one nullable canPartiallyUpdate value read from an events query.
 */
package app.rendavan.desktop.schema.events

public data class SelectCanPartiallyUpdate(
  public val canPartiallyUpdate: Long?,
)
