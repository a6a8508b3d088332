/*
 * Defines how a DetectWord compares with a token; createWord chooses the type from asterisk
 * placement.
 */
package com.brivirix.hd3.domain.composer

enum class DetectWordType {
    Exact,
    Contain,
    Prefix,
    Suffix
}
