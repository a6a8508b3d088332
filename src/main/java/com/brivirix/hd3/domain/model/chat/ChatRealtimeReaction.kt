/*
 * Pairs a reaction with the type and id of the item it targets.
 */
package com.brivirix.hd3.domain.model.chat

data class ChatRealtimeReaction(val reaction: ChatReaction,
                                val parentType: ChatItemParentType,
                                val parentId: String)
