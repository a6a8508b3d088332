/*
 * Base for stored records: an id whose positive value marks the record as saved.
 */
package com.brivirix.hd3.domain.entity

interface Entity {

    var id: Long

    /**
     * Only ids above zero count, so NO_ID (-1) and 0 both give false.
     */
    val isSaved: Boolean
        get() = id > 0L

    companion object {
        const val NO_ID: Long = -1L
    }
}
