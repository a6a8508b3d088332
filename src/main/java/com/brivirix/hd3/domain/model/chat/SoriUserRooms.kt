/*
 * Wraps a list of room identifiers kept as plain strings.
 */
package com.brivirix.hd3.domain.model.chat

data class SoriUserRooms(
    val rooms: List<String>
)
