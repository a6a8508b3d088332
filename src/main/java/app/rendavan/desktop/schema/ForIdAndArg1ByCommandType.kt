/*
 * Pairs a row's _id with its arg1; both are required longs.
 */
package app.rendavan.desktop.schema

public data class ForIdAndArg1ByCommandType(
  public val _id: Long,
  public val arg1: Long,
)
