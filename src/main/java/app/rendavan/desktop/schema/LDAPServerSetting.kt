/*
 * Holds one row; LDAPServerSettingQueries.row fills it by column position, so the field order must
 * follow the table.
 */
package app.rendavan.desktop.schema

public data class LDAPServerSetting(
  public val _id: Long,
  public val accountKey: Long,
  public val serverId: String?,
  public val serverAddress: String?,
  public val serverPort: Long,
  public val securityType: Long,
  public val bindDN: String?,
  public val bindPassword: String?,
  public val baseDN: String?,
  public val flags: Long,
)
