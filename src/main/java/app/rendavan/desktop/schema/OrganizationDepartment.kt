/*
 * A row of OrganizationDepartment as selectAll reads it; only parentServerId may be null.
 */
package app.rendavan.desktop.schema

public data class OrganizationDepartment(
  public val _id: Long,
  public val serverId: String,
  public val parentServerId: String?,
  public val name: String,
  public val description: String,
  public val position: Long,
  public val expanded: Long,
  public val members: String,
)
