/*
 * Pairs a row's required _id with its required sync_events value.
 */
package app.rendavan.desktop.schema

public data class GetNativeCalendarId(
  public val _id: Long,
  public val sync_events: Long,
)
