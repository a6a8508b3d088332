/*
 * Wraps the nullable filePath column of a one-column query row.
 */
package app.rendavan.desktop.schema

public data class FindCompanyLogoPath(
  public val filePath: String?,
)
