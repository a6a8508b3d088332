/*
 * Parcelable argument bundle carrying a chat item's id, type, reactions, members and whether
 * reacting is allowed.
 */
package com.brivirix.hd3.domain.model.chat

import com.rework.foundation.platform.IgnoredOnParcel
import com.rework.foundation.platform.Parcelable
import com.rework.foundation.platform.Parcelize

@Parcelize
data class ReactionArgs(
    val chatRawId: Long,
    val type: ChatItemType,
    val canReaction: Boolean,
    val reactions: List<ChatReaction>,
    val members: List<ChatRemoteMember>
): Parcelable {
    /**
     * Not parceled; computed once on first access as the input of the first reaction with
     * selfAction set, or null when none matches.
     */
    @IgnoredOnParcel
    val selfReaction: ChatReactionInput? by lazy {
        reactions.find {
            it.selfAction
        }?.input
    }
}
