/*
 * Maps workspace roles to their lowercase string values and decides admin rights.
 */
package com.brivirix.hd3.domain.model.workspace

import com.brivirix.hd3.domain.model.chat.ChatMemberType

enum class WorkspaceRole(val value: String) {
    Member("member"),
    Admin("admin"),
    Owner("owner");

    fun isAdmin(memberType: ChatMemberType?) : Boolean {
        return memberType?.isAdmin() == true || this == Owner || this == Admin
    }

    companion object {
        /**
         * Returns null for null input and for any string that is not an exact match. For example,
         * "Admin" finds nothing.
         */
        fun of(value: String?): WorkspaceRole? {
            if (value == null) return null
            return entries.find { it.value == value }
        }
    }
}
