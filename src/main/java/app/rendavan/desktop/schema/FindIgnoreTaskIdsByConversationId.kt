/*
 * A single-column row type holding a nullable unifiedIgnoreTaskIds string.
 */
package app.rendavan.desktop.schema

public data class FindIgnoreTaskIdsByConversationId(
  public val unifiedIgnoreTaskIds: String?,
)
