/*
 * Holds one AccountExt row: a propertyKey and its propertyData for accountKey.
 */
package app.rendavan.desktop.schema

public data class AccountExt(
  public val _id: Long,
  public val accountKey: Long,
  public val propertyKey: String,
  public val propertyData: String,
)
