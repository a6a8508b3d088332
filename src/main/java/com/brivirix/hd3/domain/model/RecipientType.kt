/*
 * Names three recipient types; their ordinals follow the listed order.
 */
package com.brivirix.hd3.domain.model

enum class RecipientType {
    To,
    Cc,
    Bcc,
}
