/*
 * Holds one search row, filled by
 * ExtendedPropertiesSearchQueries.getExtendedPropertiesValueByEventId in column order.
 */
package app.rendavan.desktop.schema

public data class ExtendedPropertiesSearch(
  public val _id: Long,
  public val eventId: Long?,
  public val name: String?,
  public val value_: String?,
)
