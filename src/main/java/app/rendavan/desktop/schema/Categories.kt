/*
 * Holds one Categories row as CategoriesQueries maps and binds it; the nullable fields are the
 * columns read without a null check.
 */
package app.rendavan.desktop.schema

public data class Categories(
  public val _id: Long,
  public val accountId: Long,
  public val displayName: String?,
  public val color: Long,
  public val isDeleted: Long,
  public val orderItem: Long,
  public val textColor: Long,
  public val syncId: String?,
  public val extraInfo: String?,
  public val mailboxId: Long,
  public val resourceName: String?,
)
