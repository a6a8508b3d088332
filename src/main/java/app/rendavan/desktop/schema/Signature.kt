/*
 * Holds one Signature row with fields in the table's column order, which SignatureQueries reads by
 * position; timeStamp, flags, deleteFlag, defaultFlag and dirty are non-null.
 */
package app.rendavan.desktop.schema

public data class Signature(
  public val _id: Long,
  public val uid: String?,
  public val signatureData: String?,
  public val signatureTitle: String?,
  public val timeStamp: Long,
  public val flags: Long,
  public val snippet: String?,
  public val email: String?,
  public val serverId: String?,
  public val deleteFlag: Long,
  public val defaultFlag: Long,
  public val dirty: Long,
  public val images: String?,
)
