/*
 * Builds conversation list item ids whose uniqueId is derived from the Parent or Child type and
 * rawId, with accountId and conversationId carried as given.
 */
package com.brivirix.hd3.domain.model.virtual

import com.brivirix.hd3.utils.IdUtils

data class ConversationItemId(
    val rawId: Long,
    val accountId: Long,
    val conversationId: String,
    val uniqueId: Long,
    val itemType: ConversationItemType,
) {

    /**
     * Recomputes uniqueId through create rather than copying it.
     */
    fun changeToChild(): ConversationItemId =
        create(rawId, accountId, conversationId, ConversationItemType.Child)

    companion object {
        fun create(
            rawId: Long,
            accountId: Long,
            conversationId: String,
            itemType: ConversationItemType,
        ): ConversationItemId {
            // uniqueId is 31 times the label's 64-bit hash plus rawId's hash, wrapping on Long
            // overflow; Parent and Child of one rawId differ only in the label term.
            val suffix = when (itemType) {
                ConversationItemType.Parent -> {
                    IdUtils.hashString64Bit("parent").let { 31 * it + IdUtils.hashLong64Bit(rawId) }
                }
                ConversationItemType.Child -> {
                    IdUtils.hashString64Bit("child").let { 31 * it + IdUtils.hashLong64Bit(rawId) }
                }
            }
            return ConversationItemId(
                rawId = rawId,
                accountId = accountId,
                conversationId = conversationId,
                uniqueId = suffix,
                itemType = itemType,
            )
        }
    }
}
