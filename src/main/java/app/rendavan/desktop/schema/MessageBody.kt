/*
 * Holds one MessageBody row: its HTML and text bodies, reply parts, intro text and quoted-text
 * start position.
 */
package app.rendavan.desktop.schema

public data class MessageBody(
  public val _id: Long,
  public val messageKey: Long,
  public val htmlContent: String?,
  public val textContent: String?,
  public val htmlReply: String?,
  public val textReply: String?,
  public val sourceKey: Long,
  public val introText: String?,
  public val quotedTextStartPos: Long,
)
