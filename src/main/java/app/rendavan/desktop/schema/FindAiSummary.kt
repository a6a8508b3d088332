/*
 * Pairs a row's required _id with its nullable aiEmailClassification.
 */
package app.rendavan.desktop.schema

public data class FindAiSummary(
  public val _id: Long,
  public val aiEmailClassification: String?,
)
