/*
 * Exposes the primary identifier of a chat room.
 */
package com.brivirix.hd3.domain.model

interface ChatPrimaryRoomId {
    val primaryId: String
}
