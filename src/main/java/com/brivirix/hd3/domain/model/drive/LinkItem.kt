/*
 * Holds a link's url, name and size, each of which can be reassigned.
 */
package com.brivirix.hd3.domain.model.drive

data class LinkItem(
    var url: String,
    var name: String,
    var size: Long
)
