/*
 * Models one mail conversation or single message as a mutable list row that carries server, read,
 * AI, chat and scheduling state, and derives display values from those fields. Sender and
 * recipient display go through the lazily built senderPerson and recipientName, and getSenderKey
 * and getSenderName choose between them. The unified getters prefer conversationInfo over the
 * row's own snippet and counts, and getLatestEmail searches the child messages list. Lazy values
 * and abbrSubject are computed once, so later writes to the var fields they read do not update
 * them.
 */
package com.brivirix.hd3.domain.model.virtual

import android.text.TextUtils
import android.text.util.Rfc822Token
import android.text.util.Rfc822Tokenizer

import com.brivirix.hd3.domain.entity.values.Address
import com.brivirix.hd3.domain.model.MessageClass
import com.brivirix.hd3.domain.model.MessageType
import com.brivirix.hd3.domain.model.PriorityFocusInbox
import com.brivirix.hd3.domain.model.chat.TransientChatData
import com.brivirix.hd3.domain.status.ConversationFlag
import com.rework.foundation.logic.OxPattern
import com.rework.foundation.model.ai.AiEmailStatus
import com.rework.foundation.model.ai.AiExtraction
import com.rework.foundation.model.ai.AiFeedBack
import com.rework.foundation.model.ai.AiLoading
import com.rework.foundation.model.ai.AiSummary
import com.rework.foundation.model.ai.IgnoreEventId
import com.rework.foundation.model.ai.IgnoreTaskId
import com.rework.foundation.model.schedulesend.ScheduledEmailStatus

/**
 * Child rows live in messages as the same type. Equality, hashCode and copy use only the
 * constructor properties, so the values derived in the body are left out of comparisons, and copy
 * recomputes them from the new fields.
 */
data class Conversation(
    var id: ConversationItemId,
    var serverId: String? = null,
    var subject: String = "",
    var dateMs: Long = 0,
    var snippet: String? = null,
    var hasAttachments: Boolean = false,
    var senderName: String? = null,
    var numMessages: Int = 0,
    var numDrafts: Int = 0,
    var sendingState: Int = 0,
    override var priority: Int = 0,
    var sensitivity: Long = 0,
    var tempRead: Boolean? = null,
    var read: Boolean = false,
    var seen: Boolean = false,
    var flagged: Int = 0,
    var meetingInfo: String? = null,
    var convFlags: ConversationFlag = ConversationFlag(0),
    var color: Int = 0,
    var accountId: Long = 0,
    var conversationInfo: ConversationInfo? = null,
    var isRemote: Boolean = false,
    var lastReplyTime: Long = 0,
    var categoryIndex: String? = null,
    var inviteCount: Int = 0,
    var mailboxId: Long = 0,
    var sourceMailboxId: Long = 0,
    var hasInlineAttachments: Boolean = false,
    var smimeFlags: Int = 0,
    var irmFlags: Int = 0,
    var fromAddress: String? = null,
    var draftFlags: Int = 0,
    var flagErrorDetail: Int = 0,
    var classification: String? = null,
    var messageType: MessageType = MessageType.Other,
    var flagsDMS: Int = 0,
    var focusedInbox: Boolean = false,
    var position: Int = 0,
    var localDeleteOnUpdate: Boolean = false,
    var localUnDeleteOnDelete: Boolean = false,
    var flagLocalUnDeleteOnDelete: Boolean = false,
    var isViewed: Boolean = false,
    var singleCommand: Boolean = false,
    var inboxCategory: Int = 0,
    var conversationFolderIds: String? = null,
    var groupMailboxIds: String? = null,
    var groupMailboxIdList: List<Long>? = null,
    var primaryMessageId: String? = null,
    var internetMessageId: String? = null,
    var conversationId: String? = null,
    var hasChat: Boolean = false,
    var roomAttr: Int = 0,
    var chatRoomMembers: String? = null,
    var chatRead: Boolean = false,
    var chatMeta: String? = null,
    var chatMetaItem: TransientChatData? = null,
    var favoriteOrder: Int = 0,
    var chatRoomId: Long = 0,
    var formattedDate: String? = null,
    var messages: List<Conversation> = emptyList(),
    var toList: String?,
    var ccList: String?,
    var bccList: String?,
    var replyToList: String?,
    var messageClass: MessageClass,
    var priorityFocusInbox: PriorityFocusInbox,
    var unifiedPriorityInbox: Boolean,
    var aiSummary: AiSummary?,
    var aiFeedBack: AiFeedBack?,
    var aiExtractionFeedBack: AiFeedBack?,
    var aiEmailStatus: AiEmailStatus?,
    val aiExtraction: AiExtraction?,
    val unifiedIgnoreTaskIds: List<IgnoreTaskId>,
    val unifiedIgnoreEventIds: List<IgnoreEventId>,
    val isAssignedMe: Boolean,
    val folderType: Int,
    val aiLoading: AiLoading?,
    val scheduledStatus: ScheduledEmailStatus?,
    val timeStamp: Long,
    val flagLoaded: Int,
    val rfc822Size: Long
    ): SectionSource {

    // This item's id followed by the ids of its child messages
    val ids: Set<ConversationItemId> by lazy {
        // A child with the same id as the parent adds nothing here, so the set can hold fewer than
        // messages.size + 1 entries. Insertion order is kept.
        mutableSetOf<ConversationItemId>().apply {
            add(id)
            addAll(messages.map { it.id })
        }
    }

    // Computed once from subject at construction, so a later assignment to subject leaves it
    // stale. A null result becomes an empty string.
    val abbrSubject: String = OxPattern.removeConsecutivePrefixes(subject) ?: ""

    val senderPerson: Person by lazy {
        // A missing fromAddress becomes an empty email, so getSenderKey then returns an empty key.
        Person(senderName, fromAddress ?: "")
    }

    // Recipients parsed from the To and Cc lists
    val recipientName: RecipientName? by lazy {
        // To tokens come before Cc tokens. Bcc and reply-to lists are never read, and a null list
        // adds no tokens.
        val tokens = mutableListOf<Rfc822Token>()
        tokens.addAll(toList?.let { Rfc822Tokenizer.tokenize(it) } ?: emptyArray())
        tokens.addAll(ccList?.let { Rfc822Tokenizer.tokenize(it) } ?: emptyArray())

        if (tokens.isNotEmpty()) {
            // count is the total across both lists. For example, "a@x, b@y" in To and "c@z" in Cc
            // gives 3.
            RecipientName(tokens.map {
                createPerson(it)
            }, null, count = tokens.size)
        } else {
            null
        }
    }

    fun isDraft(): Boolean {
        return draftFlags > 0
    }

    // Only the sender path lowercases its key. The recipient key is used exactly as RecipientName
    // provides it.
    fun getSenderKey(recipientsDisplay: Boolean): String {
        return if (recipientsDisplay) {
            recipientName?.key ?: ""
        } else {
            senderPerson.emailAddress.lowercase()
        }
    }

    override fun getSenderName(recipientsDisplay: Boolean): String {
        return if (recipientsDisplay) {
            recipientName?.name ?: ""
        } else {
            senderPerson.displayName
        }
    }

    private fun createPerson(token: Rfc822Token): Person {
        // A token without an address gives a Person with an empty email rather than null.
        val name = Address.decodeAddressName(token.name)
        val email = token.address ?: ""
        return Person(name, email)
    }

    override val title: String
        get() = subject

    val size: Long
        get() = rfc822Size

    // Only the exact value 1 counts as high. Any other priority reads as not high.
    val isHighPriority: Boolean
        get() = priority == 1

    fun isEnableProgrammaticAccess(): Boolean {
        // Tests bit 0x80 of irmFlags. For example, 0xC0 enables both this and printing, while 0x40
        // enables printing alone.
        return irmFlags and 0x80 != 0
    }

    fun isEnablePrint(): Boolean {
        return irmFlags and 0x40 != 0
    }

    override val otherDateMs: Long
        get() = dateMs

    override val defaultDateMs: Long
        get() = dateMs

    fun getUnifiedSnippet(): String {
        // firstSnippet is used only when it is non-null and non-empty. Otherwise the row's own
        // snippet is used, and a null from either branch ends up as "".
        return if (conversationInfo != null) {
            if (TextUtils.isEmpty(conversationInfo?.firstSnippet).not()) {
                conversationInfo?.firstSnippet
            } else {
                snippet
            }
        } else {
            snippet
        } ?: ""
    }

    fun getUnifiedNumMessages(): Int {
        // Falls back to numMessages when conversationInfo or its count is null. A non-null count
        // wins even when it is zero.
        return conversationInfo?.messageCount?: numMessages
    }

    fun getUnifiedNumDrafts(): Int {
        return conversationInfo?.draftCount?: numDrafts
    }

    fun getLatestEmail(): Conversation? {
        // A child row never reports a latest email.
        if (id.itemType == ConversationItemType.Child) {
            return null
        }

        // A row with no children stands for itself, even when it is a draft.
        if (messages.isEmpty()) {
            return this
        }

        // Drafts are skipped, so a conversation whose children are all drafts returns null. When
        // dates tie, maxByOrNull keeps the first child in list order.
        return messages
            .filter { it.isDraft().not() }
            .maxByOrNull { it.dateMs }
    }

    fun createScheduledEmailId(time: Long): ScheduledEmailId? {
        // Needs both the Schedule type and a non-empty server id. Otherwise the
        // result is null.
        if (messageType == MessageType.Schedule && serverId.isNullOrEmpty().not()) {
            // The id comes from this row, and the given time is used rather than dateMs.
            return ScheduledEmailId(id, time)
        }
        return null
    }
}
