/*
 * A cached company logo row: its domain, file path, eTag and BIMI.
 */
package app.rendavan.desktop.schema

public data class CompanyLogo(
  public val _id: Long,
  public val domain: String,
  public val filePath: String?,
  public val eTag: String?,
  public val BIMI: String?,
)
