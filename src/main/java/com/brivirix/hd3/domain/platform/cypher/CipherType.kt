/*
 * Lists the block cipher modes a caller can pick: ECB, CBC or GCM.
 */
package com.brivirix.hd3.domain.platform.cypher

enum class CipherType {
    ECB,
    CBC,
    GCM,
}
