/*
 * Wraps one nullable path string as a value with data-class equality.
 */
package com.brivirix.hd3.domain.model

data class LogoPath(
    val path: String?
) {
}
