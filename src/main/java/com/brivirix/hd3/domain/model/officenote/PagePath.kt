/*
 * Pairs an optional title with the uuid of one path entry.
 */
package com.brivirix.hd3.domain.model.officenote

data class PagePath(
    val title: String?,
    val uuid: String
)
