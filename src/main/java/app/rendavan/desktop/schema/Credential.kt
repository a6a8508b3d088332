/*
 * A row of the Credential table: provider id, both tokens and the expiration.
 */
package app.rendavan.desktop.schema

public data class Credential(
  public val _id: Long,
  public val providerId: String?,
  public val accessToken: String?,
  public val refreshToken: String?,
  public val expiration: Long,
)
