/*
 * Holds one email message's fields as an immutable value with no logic of its own. Every property
 * is a val, so callers build an instance whole and get changed versions only through the generated
 * copy.
 */
package com.brivirix.hd3.domain.model

import com.rework.foundation.model.ai.AiEmailStatus
import com.rework.foundation.model.ai.AiExtraction
import com.rework.foundation.model.ai.AiFeedBack
import com.rework.foundation.model.ai.AiLoading
import com.rework.foundation.model.ai.AiSummary

/**
 * As a data class, its equals, hashCode and toString cover every constructor parameter. Two
 * instances are therefore equal only when all fields match, including the nullable AI values. For
 * example, copy(flagRead = 1) returns a new instance and leaves the original untouched. The flags
 * stay plain Int values and the list fields stay plain Strings, with no parsing here.
 */
data class EmailMessageInfo(
    val id: Long,
    val conversationId: String,
    val priority: Int,
    val flagRead: Int,
    val categories: String,
    val mailboxKey: Long,
    val accountKey: Long,
    val sourceMailboxKey: Long,
    val flagAttachment: Int,
    val flagInlineAttachments: Int,
    val messageType: Int,
    val flags: Int,
    val messageHeader: String?,
    val messageAttribute: Int,
    val irmPolicyFlags: Int,
    val flagFavorite: Int,
    val delaySendType: Long,
    val mailboxKeys: String,
    val subject: String?,
    val timeStamp: Long,
    val sensitivity: Long?,
    val snippet: String?,
    val flagSeen: Int,
    val lastReplyTime: Long,
    val smimeFlags: Int,
    val fromAddress: String?,
    val flagErrorDetail: Int,
    val classification: String?,
    val flagsDMS: Int,
    val inboxFocused: Int,
    val gmailOption: Int,
    val primaryMessageId: String?,
    val srvMessageId: String?,
    val fromList: String?,
    val flags2: Int,
    val syncServerId: String?,
    val toList: String?,
    val ccList: String?,
    val bccList: String?,
    val replyToList: String?,
    val priorityFocusInbox: Int,
    val aiSummary: AiSummary?,
    val aiFeedBack: AiFeedBack?,
    val aiEmailStatus: AiEmailStatus?,
    val aiExtraction: AiExtraction?,
    val aiExtractionFeedback: AiFeedBack?,
    val meetingInfo: String?,
    val unifiedIgnoreTaskIds: String?,
    val unifiedIgnoreEventIds: String?,
    val aiLoading: AiLoading?,
    val flagLoaded: Int,
    val rfc822size: Long,
)
