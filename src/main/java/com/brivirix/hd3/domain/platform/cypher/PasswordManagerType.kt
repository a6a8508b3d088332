/*
 * Lists the two password manager kinds: PIN-based or SHA-256.
 */
package com.brivirix.hd3.domain.platform.cypher

enum class PasswordManagerType {
    PinBased,
    Sha256
}
