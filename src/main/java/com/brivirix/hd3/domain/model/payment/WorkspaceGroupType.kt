/*
 * Converts a role string into a WorkspaceGroupType, comparing case-insensitively.
 */
package com.brivirix.hd3.domain.model.payment

enum class WorkspaceGroupType {
    Admin, Member, Owner;

    companion object {
        fun of(value: String): WorkspaceGroupType {
            return when {
                value.equals("admin", true) -> {
                    Admin
                }
                value.equals("owner", true) -> {
                    Owner
                }
                else -> {
                    Member
                }
            }
        }
    }
}
