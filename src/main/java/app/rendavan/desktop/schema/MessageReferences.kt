/*
 * Row of nullable account and message keys plus an internet message id, keyed by _id.
 */
package app.rendavan.desktop.schema

public data class MessageReferences(
  public val _id: Long,
  public val accountKey: Long?,
  public val messageKey: Long?,
  public val internetMessageId: String?,
)
