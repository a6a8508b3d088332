/*
 * Returns true only when typeValue names this enum constant, ignoring case; unknown names give
 * false.
 */
package com.brivirix.hd3.domain.model

inline fun <reified T: Enum<T>> T.foundType(typeValue: String): Boolean {
    if (enumValues<T>().find { it.name.equals(typeValue, ignoreCase = true) } == this) {
        return true
    }
    return false
}
