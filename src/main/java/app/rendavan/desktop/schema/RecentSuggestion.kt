/*
 * A row of RecentSuggestion; every field but _id may be null.
 */
package app.rendavan.desktop.schema

public data class RecentSuggestion(
  public val _id: Long,
  public val suggestionData: String?,
  public val query: String?,
  public val timestamp: Long?,
  public val kind: Long?,
)
