/*
 * Wraps the nullable ownerAccount string of a one-column query row.
 */
package app.rendavan.desktop.schema

public data class GetOwnerAccountByCalendarId(
  public val ownerAccount: String?,
)
