/*
 * Password strength kinds, each with an integer level; Unspecific uses 0.
 */
package com.brivirix.hd3.domain.model

enum class PasswordType(val level: Int) {
    Simple(1),
    StrongAlphaNumeric(2),
    StrongComplex(3),
    Unspecific(0)
}
