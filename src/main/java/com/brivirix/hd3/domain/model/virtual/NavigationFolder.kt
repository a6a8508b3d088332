/*
 * Exposes a folder entry's id, optional name and integer type.
 */
package com.brivirix.hd3.domain.model.virtual

interface NavigationFolder {
    val id: Long
    val name: String?
    val type: Int
}
