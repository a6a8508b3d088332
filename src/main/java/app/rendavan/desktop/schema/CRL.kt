/*
 * Holds one CRL row: a url, its data bytes and lastUpdate.
 */
package app.rendavan.desktop.schema

public data class CRL(
  public val _id: Long,
  public val url: String,
  public val data_: ByteArray,
  public val lastUpdate: Long,
)
