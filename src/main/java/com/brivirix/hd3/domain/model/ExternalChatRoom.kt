/*
 * Mutable chat room target that counts as valid when it has an account email or a positive room
 * id.
 */
package com.brivirix.hd3.domain.model

class ExternalChatRoom {
    var accountEmail: String? = null
    var chatRoomId: Long? = null

    fun isValid(): Boolean {
        if (!accountEmail.isNullOrEmpty()) {
            return true
        }
        // Reached only for a null or empty email, so an id of 0 or below is invalid.
        return chatRoomId != null && chatRoomId!! > 0
    }
}
