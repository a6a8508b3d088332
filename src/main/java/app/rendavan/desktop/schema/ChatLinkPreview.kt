/*
 * Holds one ChatLinkPreview row; title, description and imageUrl may be null.
 */
package app.rendavan.desktop.schema

public data class ChatLinkPreview(
  public val _id: Long,
  public val url: String,
  public val title: String?,
  public val description: String?,
  public val imageUrl: String?,
  public val timestamp: Long,
)
