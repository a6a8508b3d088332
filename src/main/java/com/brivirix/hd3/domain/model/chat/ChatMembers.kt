/*
 * Flattens required and pending members into email and find-status pairs, with required members
 * listed first.
 */
package com.brivirix.hd3.domain.model.chat

data class ChatMembers(
    val requiredMembers: List<ChatRemoteMember>,
    val pendingMembers: List<ChatRemoteMember>
) {

    fun getMembers(): List<Pair<String, ChatFindMemberStatus>> {
        val finds = mutableListOf<Pair<String, ChatFindMemberStatus>>()
        // Required members get Yes and pending members get Pending, so an email in both lists
        // appears twice.
        finds.addAll(requiredMembers.map { Pair(it.email, ChatFindMemberStatus.Yes) })
        finds.addAll(pendingMembers.map { Pair(it.email, ChatFindMemberStatus.Pending) })

        return finds
    }
}
