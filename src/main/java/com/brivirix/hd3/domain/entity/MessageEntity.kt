/*
 * Defines the mutable data of one mail message: account and mailbox keys, server sync ids, address
 * strings, bodies, follow-up flag dates, S/MIME, IRM and AI results. Much of the state the helpers
 * read is packed into integer bit fields: flags, flags2, smimeFlags, flagsDMS and
 * messageAttribute. The default helpers turn those bits, or the flagLoaded code, into booleans
 * without changing anything, while getAllAddresses parses the to, cc and bcc strings instead. The
 * companion holds the raw-integer forms of isRemoteDraft and isOutgoingDMS, which the instance
 * methods delegate to. It also holds delay-send constants and a mapping from sensitivity to header
 * text.
 */
package com.brivirix.hd3.domain.entity

import android.text.TextUtils

import com.google.common.collect.Sets
import com.brivirix.hd3.domain.defaultProvider
import com.brivirix.hd3.domain.entity.consts.EmailAttribute
import com.brivirix.hd3.domain.model.GmailLabel
import com.brivirix.hd3.domain.model.MessageType
import com.brivirix.hd3.domain.model.PriorityFocusInbox
import com.brivirix.hd3.domain.utils.mime.mail.Address
import com.brivirix.hd3.domain.utils.mime.mail.Part
import com.rework.foundation.model.ai.AiEmailStatus
import com.rework.foundation.model.ai.AiExtraction
import com.rework.foundation.model.ai.AiFeedBack
import com.rework.foundation.model.ai.AiSummary
import com.rework.foundation.model.ai.IgnoreTaskId

interface MessageEntity : Entity {
    var accountKey: Long
    var deleteFlags: Int
    var changeKey: String?
    var displayName: String?
    var timeStamp: Long
    var senderTimeStamp: Long
    var subject: String?
    var flagRead: Boolean
    var flagSeen: Boolean
    var flagLoaded: Int
    var flagFavorite: Int
    var flagAttachment: Boolean
    var flagInlineAttachments: Boolean
    var notUpdateMailbox: Boolean
    var newCategories: String?
    var flags: Int
    var serverId: String?
    var serverTimeStamp: Long
    var draftInfo: Int
    var messageId: String?
    var messageHeader: String?
    var mainMailboxKey: Long
    var mailboxKey: Long
    var from: String?
    var fromAddress: String?
    var to: String?
    var cc: String?
    var bcc: String?
    var replyTo: String?
    var historyId: Long
    var meetingInfo: String?
    var snippet: String?
    var protocolSearchInfo: String?

    var syncData: String?

    var serverConversationId: String?

    var priority: String?

    var smimeFlags: Int
    var fetchErrFlags: Int
    var bodyType: Int
    var newMeetingInfo: String?
    var loadingStatus: Int
    var threadTopic: String?
    var conversationId: String?

    var conversationIndex: String?
    var smimeSignatureState: Int
    var flagFavoriteComplete: Boolean
    var flagStartDate: Long
    var flagDueDate: Long
    var flagCompleteDate: Long
    var flagViewCompleteDate: Long
    var flagViewStartDate: Long
    var flagViewEndDate: Long
    var flagReminder: Long
    var flagReminderStatus: Int

    var displayTo: String?

    var flagInfo: String?
    var flagError: Int
    var signatureKey: Long
    var connectedAccountId: String?
    var classification: String?
    var failedRecipients: String?
    var smimeError: Int
    var categories: String?
    var markView: Boolean
    var flagNewMail: Int
    var fromDomain: String?
    var textForSnippet: String?
    var text: String?
    var html: String?
    var textReply: String?
    var htmlReply: String?
    var sourceKey: Long
    var attachments: List<AttachmentEntity>?
    var introText: String?
    var quotedTextStartPos: Int

    var duplicatedId: Long

    var flagsTracking: Int
    var lastReplyTime: Long
    var flags2: Int
    var sourceMailboxKey: Long

    var searchKeyword: String?
    var flagCalendarLoaded: Int

    var irmId: String?
    var irmName: String?
    var irmDescription: String?
    var irmContentOwner: String?
    var irmExpiryDate: Long
    var irmPolicyFlags: Long

    var flagSubject: String?
    var flagType: String?

    var sensitivity: Int
    var tmpCollectionId: String?
    var delaySendTime: Long
    var delaySendType: Int
    var serverMessageId: String?
    var serverInReplyTo: String?

    var flagErrorDetail: Int
    var smimeData: String?
    var referredConversationIndex: String?
    var referredMsgDateReceived: Long
    var messageClientId: String?
    var tryCount: Int
    var linkEwsId: String?

    var gmailLabels: List<GmailLabel>?
    var messageType: MessageType?


    var inboxCategory: Int
    var draftId: String?
    var messageReferences: String?

    var flagsDMS: Int

    var uid: String?

    var nrlLink: String?

    var focusedInbox: Boolean

    var metaGraphKey: Long

    var needToHtmlFetch: Boolean
    var flagMimeLoaded: Int
    var bodyFormatFromMIME: Boolean

    var primaryMessageId: String?

    var sourceOrgMessageId: String?

    fun isGmail(): Boolean = messageType == MessageType.Gmail

    var messageAttribute: Int
    var tmpMeetingPart: Part?

    var sendMailAsId: Long
    var priorityFocusInbox: PriorityFocusInbox

    // AI
    var aiSummary: AiSummary?
    var aiFeedBack: AiFeedBack?
    var aiExtractionFeedBack: AiFeedBack?
    var aiEmailStatus: AiEmailStatus?
    var aiExtraction: AiExtraction?
    var unifiedIgnoreTaskIds: List<IgnoreTaskId>

    var aiSummaryRequestTime: Long

    val isSigned: Boolean

    val isEncrypted: Boolean

    val isSMS: Boolean

    /**
     * True when either of two separate bits is set, 0x4000000 in flags or 0x40000 in flags2; each
     * is tested alone, so one is enough.
     */
    fun isOnlySendNormalOriginalMail(): Boolean {
        return flags and 0x4000000 != 0 || flags2 and 0x40000 != 0
    }

    fun isRemoteDraft(): Boolean {
        // Delegates to the companion check so the remote-draft bit rule sits in one place and also
        // serves code that holds only a raw flags2.
        return isRemoteDraft(flags2)
    }

    fun isPermanentDelete(): Boolean {
        return flags2 and 0x4000000 != 0
    }

    fun isSyncableRemoteDraft(): Boolean {
        // TextUtils.isEmpty counts both null and "" as empty, so a remote draft that has no server
        // id yet is not syncable.
        return isRemoteDraft() && !TextUtils.isEmpty(serverId)
    }

    fun isShowSignature() : Boolean {
        // Reads bit 4 of smimeFlags, which is separate from bits 2 and 8 read by isEncryptedMail;
        // smimeFlags 14 makes both methods true.
        return smimeFlags and 4 != 0
    }

    fun isEncryptedMail(): Boolean {
        val dataState = smimeFlags
        val smiMEType = flags

        // An S/MIME bit must be set in the flags, and both state bits in the S/MIME flags
        if (smiMEType and 0x600000 == 0) {
            return false
        }

        // Example: smimeFlags 10 (2 and 8) gives true, while 2 alone or 8 alone gives false.
        return (dataState and 2) != 0 && (dataState and 8) != 0
    }

    fun isAnswered(): Boolean {
        return flags and 0x40000 != 0
    }

    fun isForward(): Boolean {
        return flags and 0x80000 != 0
    }

    fun getAllAddresses(): Set<String> {
        // The hash set drops an address repeated across to, cc and bcc, but only on an exact
        // string match, so case variants stay separate; from and replyTo are not included.
        var addresses = Sets.newHashSet<String>()
        for (addr in Address.unpack(to)) {
            addresses.add(addr.address)
        }
        for (addr in Address.unpack(cc)) {
            addresses.add(addr.address)
        }
        for (addr in Address.unpack(bcc)) {
            addresses.add(addr.address)
        }
        return addresses
    }

    fun isNotMessageCompleted(): Boolean {
        // Any of the loading codes 5, 2 or 7 counts as incomplete; isNotInlineImageCompleted
        // checks only 5, so it is true only when this is true too.
        return flagLoaded == 5
                || flagLoaded == 2
                || flagLoaded == 7
    }

    fun isNotInlineImageCompleted(): Boolean {
        return flagLoaded == 5
    }

    fun isOutgoingDMS(): Boolean {
        return isOutgoingDMS(flagsDMS)
    }

    fun isRemote(): Boolean {
        return flags2 and 2 != 0
    }

    fun isNewsLetter(): Boolean {
        return messageAttribute and EmailAttribute.NewsLetter.value != 0
    }

    fun isMeetingMail(): Boolean {
        // Together the two masks cover 0x1fc, every bit from 4 through 0x100, so flags 4 gives
        // true and flags 2 or 0x200 gives false.
        return flags and 0xc != 0 || flags and 0x1f8 != 0
    }

    companion object {
        const val DELAY_SEND_UNKNOWN_TYPE = 0
        const val DELAY_SEND_QUICK_TYPE = 1
        const val DELAY_SEND_SCHEDULE_TYPE = 2

        @JvmStatic
        fun isRemoteDraft(flags2: Int): Boolean {
            // Either bit is enough: flags2 0x20, 0x40 or 0x60 gives true, and 0x10 gives false.
            return flags2 and 0x20 != 0 || flags2 and 0x40 != 0
        }

        @JvmStatic
        val authority: String
            get() = defaultProvider

        @JvmStatic
        fun convertToSensitivityHeaderValue(sensitivity: Int): String? {
            // Only 1 to 3 map to header text; 0 and any other value, such as 4 or -1, give null.
            return when (sensitivity) {
                0 -> null
                1 -> "personal"
                2 -> "private"
                3 -> "company-confidential"
                else -> null
            }
        }

        // outgoing dms mail 여부 판별
        @JvmStatic
        fun isOutgoingDMS(flags: Int): Boolean {
            // Compares the whole value, not bits: 2 or 8 gives true, but 10, which holds both
            // bits, gives false.
            return flags == 2
                    || flags == 8
        }
    }
}
