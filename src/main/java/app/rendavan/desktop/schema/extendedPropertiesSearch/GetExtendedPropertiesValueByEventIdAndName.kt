/*
 * Holds one nullable value_ string read from an extendedPropertiesSearch query.
 */
package app.rendavan.desktop.schema.extendedPropertiesSearch

public data class GetExtendedPropertiesValueByEventIdAndName(
  public val value_: String?,
)
