/*
 * A row of OrganizationUser as selectAll reads it; no field may be null.
 */
package app.rendavan.desktop.schema

public data class OrganizationUser(
  public val _id: Long,
  public val accountKey: Long,
  public val userId: String,
  public val displayName: String,
  public val emails: String,
  public val `data`: String,
)
