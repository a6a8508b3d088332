/*
 * Turns a message's stored flags into the list's ConversationFlags bits and picks out its
 * remote-draft bits. It also checks whether a task found by the AI names the user. All three are
 * pure functions of their arguments.
 */
package com.brivirix.hd3.data.extension

import com.brivirix.hd3.domain.entity.consts.EmailAttribute
import com.brivirix.hd3.domain.entity.consts.EmailFlags
import com.brivirix.hd3.domain.entity.consts.EmailFlags2
import com.brivirix.hd3.domain.entity.values.Address
import com.brivirix.hd3.domain.model.virtual.UIProvider.ConversationFlags
import com.rework.foundation.model.ai.AiExtraction
import com.rework.foundation.model.ai.AiExtractionType

/**
 * The list flags (ConversationFlag bits) of a message from its stored flags: reply and forward
 * state, meeting invite, cancel and response, text message, S/MIME, rights protection, vault
 * shortcut, RSS, folder sharing invitation and newsletter.
 */
fun createMessageFlags(flags: Int, messageAttribute: Int, irmPolicyFlags: Int): Int {
    // Each stored bit maps to one list bit, and adding a pair here is enough for it to show.
    val bits = mapOf(
        EmailFlags.FLAG_REPLIED_TO to ConversationFlags.REPLIED,
        EmailFlags.FLAG_FORWARDED to ConversationFlags.FORWARDED,
        EmailFlags.FLAG_INCOMING_MEETING_INVITE to ConversationFlags.CALENDAR_INVITE,
        EmailFlags.FLAG_INCOMING_MEETING_CANCEL to ConversationFlags.CALENDAR_CANCEL,
        EmailFlags.FLAG_OUTGOING_MEETING_ACCEPT to ConversationFlags.CALENDAR_RESPONSE_ACCEPTED,
        EmailFlags.FLAG_OUTGOING_MEETING_TENTATIVE to ConversationFlags.CALENDAR_RESPONSE_TENTATIVELY,
        EmailFlags.FLAG_OUTGOING_MEETING_DECLINE to ConversationFlags.CALENDAR_RESPONSE_DECLINED,
        EmailFlags.FLAG_SMS to ConversationFlags.SMS,
        EmailFlags.FLAG_SMIME_SIGNED to ConversationFlags.SIGNED_MESSAGE,
        EmailFlags.FLAG_SMIME_SECURED to ConversationFlags.ENCRYPTED_MESSAGE,
        EmailFlags.FLAG_ENTERPRISE_VAULT_SHORTCUT to ConversationFlags.ENTERPRISE_VAULT_SHORTCUT_MESSAGE,
        EmailFlags.FLAG_RSS to ConversationFlags.RSS,
        EmailFlags.FLAG_INVITATION_SHARING to ConversationFlags.SHARING_FOLDER_INVITATION,
    )
    // Every stored bit set in flags adds its list bit: flags holding FLAG_REPLIED_TO and FLAG_SMS
    // give REPLIED or SMS.
    var result = bits.entries.filter { flags and it.key != 0 }.fold(0) { acc, entry -> acc or entry.value }
    // Any non-zero rights policy marks the message protected, whatever its bits.
    if (irmPolicyFlags != 0) result = result or ConversationFlags.PROTECTED_MESSAGE
    if (messageAttribute and EmailAttribute.NewsLetter.value != 0) result = result or ConversationFlags.NEWS_LETTER
    return result
}

/**
 * Non-zero for a draft the server keeps (a server id and a remote draft bit in flags2): those
 * bits, with the draft's reply or forward kind from flags.
 */
fun createDraftFlags(flags2: Int, serverId: String?, flags: Int): Int {
    // Only the remote-draft bits of flags2 are kept. With none, or without a server id, the result
    // is 0.
    val remote = flags2 and EmailFlags2.FLAGS2_REMOTE_DRAFT_ITEM_MASK
    if (remote == 0 || serverId.isNullOrEmpty()) return 0
    // The draft's kind comes from the type bits of flags, so the result holds both.
    return remote or (flags and EmailFlags.FLAG_TYPE_MASK)
}

/**
 * Whether a task the AI found in the message is assigned to the user: an assignee is one of the
 * account's addresses, or the name the message shows for one of them.
 */
fun AiExtraction.isAssignedMe(accountEmails: List<String>, addresses: List<Address>): Boolean {
    // Matching ignores case for both addresses and names.
    val mine = accountEmails.map { it.lowercase() }.toSet()
    // Names come only from the message's addresses that belong to the user, so a name counts only
    // where the message shows it for one of them.
    val myNames = addresses.filter { it.address.lowercase() in mine }.mapNotNull { it.name?.lowercase() }.toSet()
    // Only Task extractions count, and one assigned to the user is enough.
    return extractions.any { item ->
        item.type == AiExtractionType.Task && item.assignees.any { it.lowercase() in mine || it.lowercase() in myNames }
    }
}
