/*
 * Holds one MessageBridge row, with every field but _id nullable.
 */
package app.rendavan.desktop.schema

public data class MessageBridge(
  public val _id: Long,
  public val accountId: Long?,
  public val messageId: Long?,
  public val mailboxKey: Long?,
  public val conversationId: String?,
  public val flags: Long?,
)
