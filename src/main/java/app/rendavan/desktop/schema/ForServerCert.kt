/*
 * Wraps a nullable serverCert array; data-class equality compares array references, not contents.
 */
package app.rendavan.desktop.schema

public data class ForServerCert(
  public val serverCert: ByteArray?,
)
