/*
 * Wraps the nullable syncServerId that a one-column query returns.
 */
package app.rendavan.desktop.schema

public data class FindExistServerIds(
  public val syncServerId: String?,
)
