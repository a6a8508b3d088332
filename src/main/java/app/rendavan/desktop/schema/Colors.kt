/*
 * One row of the Colors table: an account's color value of one type and key.
 */
package app.rendavan.desktop.schema

public data class Colors(
  public val _id: Long,
  public val accountName: String,
  public val accountType: String,
  public val data: String?,
  public val colorType: Long,
  public val colorKey: String,
  public val color: Long,
)
