/*
 * Pairs a Long id with its toList string, kept unparsed.
 */
package com.brivirix.hd3.domain.model

data class EmailItemForDisplayTo(
    val id: Long,
    val toList: String
)
