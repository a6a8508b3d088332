/*
 * Maps member-type strings to enum values, with unrecognized or null input becoming Unknown.
 * isAdmin counts both Owner and Manager as administrators.
 */
package com.brivirix.hd3.domain.model.chat

enum class ChatMemberType(val value: String) {
    Unknown("unknown"),
    NotMember("notmember"),
    Member("member"),
    @Deprecated("사용하지 않음")
    Owner("owner"),
    Manager("manager");

    fun isAdmin(): Boolean = this == Owner || this == Manager

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Member" yields Unknown.
         */
        fun of(value: String?): ChatMemberType {
            return when (value) {
                "member" -> Member
                "owner" -> Owner
                "manager" -> Manager
                "notmember" -> NotMember
                else -> Unknown
            }
        }
    }
}
