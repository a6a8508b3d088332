/*
 * Holds the nullable syncServerId string read back for one row.
 */
package app.rendavan.desktop.schema

public data class ForServerIdById(
  public val syncServerId: String?,
)
