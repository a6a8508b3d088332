/*
 * Holds a chat member's profile and membership data as a parcelable value, with a factory that
 * builds a member list from a JSON array string.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.Parcelable
import com.rework.foundation.platform.Parcelize
import org.json.JSONArray

@Parcelize
data class ChatRemoteMember(
    val name: String,
    val email: String,
    val photoUrl: String? = null,
    val type: ChatMemberType,
    val createdAt: Long? = null,
    val status: ChatMemberStatus? = null,
    val confirm: Boolean = true
) : Parcelable {

    companion object {
        fun simpleMembers(json: String?): List<ChatRemoteMember> {
            if (json.isNullOrEmpty()) {
                return emptyList()
            }
            val jsonMembers = JSONArray(json)
            val members = mutableListOf<ChatRemoteMember>()
            (0 until jsonMembers.length()).forEach {
                val jsonMember = jsonMembers.getJSONObject(it)
                // Missing display_name or email become empty strings; every entry is typed Member
                // with other fields defaulted, so [{"email":"a@b"}] yields one member with an
                // empty name.
                val name = jsonMember.optString("display_name", "")
                val email = jsonMember.optString("email", "")
                val member = ChatRemoteMember(name, email, type = ChatMemberType.Member)
                members.add(member)
            }
            return members
        }
    }
}
