/*
 * Holds one nullable value_ string read from an extendedProperties query.
 */
package app.rendavan.desktop.schema.extendedProperties

public data class GetExtendedPropertiesValueByEventIdAndName(
  public val value_: String?,
)
