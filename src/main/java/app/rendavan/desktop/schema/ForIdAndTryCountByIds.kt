/*
 * Pairs a row's required _id with its nullable tryCount value.
 */
package app.rendavan.desktop.schema

public data class ForIdAndTryCountByIds(
  public val _id: Long,
  public val tryCount: Long?,
)
