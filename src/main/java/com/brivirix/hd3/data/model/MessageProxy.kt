/*
 * Carries one Message table row as mutable fields for MessageEntity and converts in both
 * directions: the companion's from reads a row into a new proxy, and toRow builds a row
 * positionally for the Message constructor. Numeric columns that the entity treats as Boolean, Int
 * or enum values are widened to Long on the way out and narrowed on the way in, and the AI fields
 * pass through JSON text or a numeric value. Members after the Not columns marker are never
 * written by toRow, so anything held there is lost once only the row is kept.
 */
package com.brivirix.hd3.data.model

import app.rendavan.desktop.schema.Message
import com.brivirix.hd3.data.extension.toBoolean
import com.brivirix.hd3.data.extension.toLong
import com.brivirix.hd3.domain.entity.AttachmentEntity
import com.brivirix.hd3.domain.entity.Entity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.entity.consts.EmailFlags
import com.brivirix.hd3.domain.model.GmailLabel
import com.brivirix.hd3.domain.model.MessageType
import com.brivirix.hd3.domain.model.PriorityFocusInbox
import com.brivirix.hd3.domain.utils.mime.mail.Part
import com.rework.foundation.model.ai.AiEmailStatus
import com.rework.foundation.model.ai.AiExtraction
import com.rework.foundation.model.ai.AiFeedBack
import com.rework.foundation.model.ai.AiSummary
import com.rework.foundation.model.ai.IgnoreTaskId
import com.rework.foundation.model.ai.aiJson
import kotlinx.serialization.builtins.ListSerializer

/**
 * Mutable holder of one Message row implementing [MessageEntity]. The body, reply, attachment and
 * label members have no column: the repository fills them from MessageBody, Attachment and
 * MessageBridge, or they live only as long as the proxy.
 */
class MessageProxy : MessageEntity {
    /**
     * Defaults describe an unsaved message: ids and mailbox keys start at Entity.NO_ID, other
     * numbers at 0, and Boolean flags at false.
     */
    override var id: Long = Entity.NO_ID
    override var serverId: String? = null
    override var serverTimeStamp: Long = 0
    override var displayName: String? = null
    /**
     * timeStamp and serverTimeStamp are separate columns, and from turns a null in either one into
     * 0.
     */
    override var timeStamp: Long = 0
    override var subject: String? = null
    override var flagRead: Boolean = false
    /**
     * flagLoaded and flagFavorite are Int states rather than Booleans, so toRow widens them with
     * toLong instead of converting true and false.
     */
    override var flagLoaded: Int = 0
    override var flagFavorite: Int = 0
    override var flagAttachment: Boolean = false
    override var flags: Int = 0
    /**
     * clientId is a column that the entity does not name; it is kept as a plain field so that
     * toRow writes back what from read.
     */
    var clientId: Long = 0
    override var messageId: String? = null
    override var mailboxKey: Long = Entity.NO_ID
    override var accountKey: Long = Entity.NO_ID
    override var from: String? = null
    override var to: String? = null
    override var cc: String? = null
    override var bcc: String? = null
    override var replyTo: String? = null
    override var meetingInfo: String? = null
    override var snippet: String? = null
    override var protocolSearchInfo: String? = null
    override var threadTopic: String? = null
    override var syncData: String? = null
    /**
     * flagSeen is separate from flagRead; each is a Boolean here and its own Long column in the
     * row.
     */
    override var flagSeen: Boolean = false
    override var priority: String? = null
    override var smimeFlags: Int = 0
    override var smimeData: String? = null
    override var fetchErrFlags: Int = 0
    override var bodyType: Int = 0
    override var newMeetingInfo: String? = null
    override var conversationId: String? = null
    override var conversationIndex: String? = null
    override var smimeSignatureState: Int = 0
    override var flagFavoriteComplete: Boolean = false
    override var failedRecipients: String? = null
    override var smimeError: Int = 0
    override var categories: String? = null
    override var flagsTracking: Int = 0
    override var flags2: Int = 0
    override var lastReplyTime: Long = 0
    /**
     * sourceMailboxKey and mainMailboxKey start at Entity.NO_ID, but from replaces a null column
     * with the literal 0.
     */
    override var sourceMailboxKey: Long = Entity.NO_ID
    override var flagStartDate: Long = 0
    override var flagDueDate: Long = 0
    override var flagCompleteDate: Long = 0
    override var flagInfo: String? = null
    override var flagInlineAttachments: Boolean = false
    override var markView: Boolean = false
    override var flagViewStartDate: Long = 0
    override var flagViewEndDate: Long = 0
    override var flagViewCompleteDate: Long = 0
    override var flagReminder: Long = 0
    override var flagReminderStatus: Int = 0
    override var searchKeyword: String? = null
    override var flagCalendarLoaded: Int = 0
    override var displayTo: String? = null
    override var fromAddress: String? = null
    override var flagNewMail: Int = 0
    override var fromDomain: String? = null
    override var flagError: Int = 0
    override var irmId: String? = null
    override var irmName: String? = null
    override var irmDescription: String? = null
    override var irmContentOwner: String? = null
    override var irmExpiryDate: Long = 0
    override var irmPolicyFlags: Long = 0
    override var flagSubject: String? = null
    override var flagType: String? = null
    override var delaySendTime: Long = 0
    override var delaySendType: Int = 0
    override var sensitivity: Int = 0
    override var serverMessageId: String? = null
    override var serverInReplyTo: String? = null
    override var messageHeader: String? = null
    override var signatureKey: Long = 0
    override var flagErrorDetail: Int = 0
    override var mainMailboxKey: Long = Entity.NO_ID
    override var connectedAccountId: String? = null
    override var classification: String? = null
    override var senderTimeStamp: Long = 0
    override var referredConversationIndex: String? = null
    override var referredMsgDateReceived: Long = 0
    override var messageClientId: String? = null
    override var linkEwsId: String? = null
    override var deleteFlags: Int = 0
    override var tryCount: Int = 0
    override var changeKey: String? = null
    /**
     * historyId is a Long column and is copied as it is, with null read as 0.
     */
    override var historyId: Long = 0
    /**
     * messageType is nullable and defaults to Other; a null value writes a null column, because
     * toRow takes its ordinal through safe calls.
     */
    override var messageType: MessageType? = MessageType.Other
    override var draftId: String? = null
    override var messageReferences: String? = null
    override var nrlLink: String? = null
    override var flagsDMS: Int = 0
    override var uid: String? = null
    override var metaGraphKey: Long = 0
    override var focusedInbox: Boolean = false
    override var flagMimeLoaded: Int = 0
    override var primaryMessageId: String? = null
    override var messageAttribute: Int = 0
    override var inboxCategory: Int = 0
    /**
     * Written as its ordinal, and from reads it back by index into PriorityFocusInbox.entries, so
     * the two directions agree as long as the enum's order stays unchanged.
     */
    override var priorityFocusInbox: PriorityFocusInbox = PriorityFocusInbox.None
    override var sendMailAsId: Long = 0
    /**
     * The AI summary and extraction are stored as JSON text through aiJson; the two feedback
     * fields and the status are stored as their numeric value.
     */
    override var aiSummary: AiSummary? = null
    override var aiFeedBack: AiFeedBack? = null
    override var aiEmailStatus: AiEmailStatus? = null
    override var aiExtraction: AiExtraction? = null
    override var aiExtractionFeedBack: AiFeedBack? = null
    /**
     * isHidden through aiExtractionFlag below are plain Long columns outside the entity, copied to
     * and from the row unchanged.
     */
    var isHidden: Long = 0
    var syncMark: Long = 0
    /**
     * Stored as JSON text only when the list has entries; an empty list writes a null column, and
     * from decodes the column through IgnoreTaskId.decode.
     */
    override var unifiedIgnoreTaskIds: List<IgnoreTaskId> = emptyList()
    var aiTaskStartDate: Long = 0
    var aiTaskEndDate: Long = 0
    var aiExtractionFlag: Long = 0
    override var aiSummaryRequestTime: Long = 0
    /**
     * sourceOrgMessageId is the last argument of toRow; those arguments are positional, so any new
     * column has to be placed where the Message constructor expects it.
     */
    override var sourceOrgMessageId: String? = null

    // Not columns of the row.
    override var notUpdateMailbox: Boolean = false
    /**
     * from never sets any member from here down, so a proxy read from a row has null bodies, no
     * attachments and zero positions until something else fills them.
     */
    override var newCategories: String? = null
    override var draftInfo: Int = 0
    override var serverConversationId: String? = null
    override var loadingStatus: Int = 0
    override var textForSnippet: String? = null
    override var text: String? = null
    override var html: String? = null
    override var textReply: String? = null
    override var htmlReply: String? = null
    override var sourceKey: Long = 0
    override var attachments: List<AttachmentEntity>? = null
    override var introText: String? = null
    override var quotedTextStartPos: Int = 0
    override var duplicatedId: Long = 0
    override var tmpCollectionId: String? = null
    override var gmailLabels: List<GmailLabel>? = null
    override var needToHtmlFetch: Boolean = false
    override var bodyFormatFromMIME: Boolean = false
    override var tmpMeetingPart: Part? = null

    /**
     * Each of these tests one bit of flags; Kotlin's infix and binds tighter than !=, so the mask
     * is applied before the comparison.
     */
    override val isSigned: Boolean get() = flags and EmailFlags.FLAG_SMIME_SIGNED != 0
    override val isEncrypted: Boolean get() = flags and EmailFlags.FLAG_SMIME_SECURED != 0
    override val isSMS: Boolean get() = flags and EmailFlags.FLAG_SMS != 0

    /**
     * The row as it is now, to insert or write back.
     */
    fun toRow(): Message = Message(
        id,
        serverId,
        serverTimeStamp,
        displayName,
        timeStamp,
        subject,
        flagRead.toLong(),
        flagLoaded.toLong(),
        flagFavorite.toLong(),
        flagAttachment.toLong(),
        flags.toLong(),
        clientId,
        messageId,
        mailboxKey,
        accountKey,
        from,
        to,
        cc,
        bcc,
        replyTo,
        meetingInfo,
        snippet,
        protocolSearchInfo,
        threadTopic,
        syncData,
        flagSeen.toLong(),
        priority,
        smimeFlags.toLong(),
        smimeData,
        fetchErrFlags.toLong(),
        bodyType.toLong(),
        newMeetingInfo,
        conversationId,
        conversationIndex,
        smimeSignatureState.toLong(),
        flagFavoriteComplete.toLong(),
        failedRecipients,
        smimeError.toLong(),
        categories,
        flagsTracking.toLong(),
        flags2.toLong(),
        lastReplyTime,
        sourceMailboxKey,
        flagStartDate,
        flagDueDate,
        flagCompleteDate,
        flagInfo,
        flagInlineAttachments.toLong(),
        markView.toLong(),
        flagViewStartDate,
        flagViewEndDate,
        flagViewCompleteDate,
        flagReminder,
        flagReminderStatus.toLong(),
        searchKeyword,
        flagCalendarLoaded.toLong(),
        displayTo,
        fromAddress,
        flagNewMail.toLong(),
        fromDomain,
        flagError.toLong(),
        irmId,
        irmName,
        irmDescription,
        irmContentOwner,
        irmExpiryDate,
        irmPolicyFlags,
        flagSubject,
        flagType,
        delaySendTime,
        delaySendType.toLong(),
        sensitivity.toLong(),
        serverMessageId,
        serverInReplyTo,
        messageHeader,
        signatureKey,
        flagErrorDetail.toLong(),
        mainMailboxKey,
        connectedAccountId,
        classification,
        senderTimeStamp,
        referredConversationIndex,
        referredMsgDateReceived,
        messageClientId,
        linkEwsId,
        deleteFlags.toLong(),
        tryCount.toLong(),
        changeKey,
        historyId,
        messageType?.ordinal?.toLong(),
        draftId,
        messageReferences,
        nrlLink,
        flagsDMS.toLong(),
        uid,
        metaGraphKey,
        focusedInbox.toLong(),
        flagMimeLoaded.toLong(),
        primaryMessageId,
        messageAttribute.toLong(),
        inboxCategory.toLong(),
        priorityFocusInbox.ordinal.toLong(),
        sendMailAsId,
        aiSummary?.let { aiJson.encodeToString(AiSummary.serializer(), it) },
        aiFeedBack?.value?.toLong(),
        (aiEmailStatus?.value ?: 0).toLong(),
        aiExtraction?.let { aiJson.encodeToString(AiExtraction.serializer(), it) },
        aiExtractionFeedBack?.value?.toLong(),
        isHidden,
        syncMark,
        unifiedIgnoreTaskIds.takeIf { it.isNotEmpty() }?.let { aiJson.encodeToString(ListSerializer(IgnoreTaskId.serializer()), it) },
        aiTaskStartDate,
        aiTaskEndDate,
        aiExtractionFlag,
        aiSummaryRequestTime,
        sourceOrgMessageId
    )

    companion object {
        // from copies every column into a new proxy. Nullable numeric columns fall back to 0, and
        // Long columns read into Int fields are narrowed with toInt, so a value outside the Int
        // range wraps around rather than failing.
        fun from(row: Message): MessageProxy = MessageProxy().apply {
            id = row._id
            // Several columns have names other than their properties: syncServerId here, and below
            // smimeSignature, flagsFetchError, trackingFlags, ewsChangeKey, inboxFocused and
            // gmailOption.
            serverId = row.syncServerId
            // A null server timestamp becomes 0, the same value a new proxy starts with.
            serverTimeStamp = row.syncServerTimeStamp ?: 0
            displayName = row.displayName
            timeStamp = row.timeStamp ?: 0
            subject = row.subject
            // Boolean fields come from Long columns through the toBoolean extension and go back
            // through toLong in toRow.
            flagRead = row.flagRead.toBoolean()
            flagLoaded = row.flagLoaded?.toInt() ?: 0
            flagFavorite = row.flagFavorite?.toInt() ?: 0
            flagAttachment = row.flagAttachment.toBoolean()
            flags = row.flags?.toInt() ?: 0
            clientId = row.clientId ?: 0
            messageId = row.messageId
            // A null mailboxKey or accountKey is replaced by the literal 0, whereas a new proxy
            // starts these at Entity.NO_ID.
            mailboxKey = row.mailboxKey ?: 0
            accountKey = row.accountKey ?: 0
            from = row.fromList
            to = row.toList
            cc = row.ccList
            bcc = row.bccList
            replyTo = row.replyToList
            meetingInfo = row.meetingInfo
            snippet = row.snippet
            protocolSearchInfo = row.protocolSearchInfo
            threadTopic = row.threadTopic
            syncData = row.syncData
            flagSeen = row.flagSeen.toBoolean()
            priority = row.priority
            smimeFlags = row.smimeFlags?.toInt() ?: 0
            smimeData = row.smimeSignature
            fetchErrFlags = row.flagsFetchError?.toInt() ?: 0
            bodyType = row.bodyType?.toInt() ?: 0
            newMeetingInfo = row.newMeetingInfo
            conversationId = row.conversationId
            conversationIndex = row.conversationIndex
            smimeSignatureState = row.smimeSignatureState?.toInt() ?: 0
            flagFavoriteComplete = row.flagFavoriteComplete.toBoolean()
            failedRecipients = row.failedRecipients
            smimeError = row.smimeError?.toInt() ?: 0
            categories = row.categories
            flagsTracking = row.trackingFlags?.toInt() ?: 0
            flags2 = row.flags2?.toInt() ?: 0
            lastReplyTime = row.lastReplyTime ?: 0
            sourceMailboxKey = row.sourceMailboxKey ?: 0
            // These date and reminder columns are read without a null fallback, so their row types
            // are non-null.
            flagStartDate = row.flagStartDate
            flagDueDate = row.flagDueDate
            flagCompleteDate = row.flagCompleteDate
            flagInfo = row.flagInfo
            flagInlineAttachments = row.flagInlineAttachments.toBoolean()
            markView = row.markView.toBoolean()
            flagViewStartDate = row.flagViewStartDate
            flagViewEndDate = row.flagViewEndDate
            flagViewCompleteDate = row.flagViewCompleteDate
            flagReminder = row.flagReminder
            // flagReminderStatus, flagCalendarLoaded, flagError, sensitivity and deleteFlags are
            // non-null columns narrowed directly with toInt.
            flagReminderStatus = row.flagReminderStatus.toInt()
            searchKeyword = row.searchKeyword
            flagCalendarLoaded = row.flagCalendarLoaded.toInt()
            displayTo = row.displayTo
            fromAddress = row.fromAddress
            flagNewMail = row.flagNewMail?.toInt() ?: 0
            fromDomain = row.fromDomain
            flagError = row.flagError.toInt()
            irmId = row.irmId
            irmName = row.irmName
            irmDescription = row.irmDescription
            irmContentOwner = row.irmContentOwner
            irmExpiryDate = row.irmExpiryDate ?: 0
            irmPolicyFlags = row.irmPolicyFlags ?: 0
            flagSubject = row.flagSubject
            flagType = row.flagType
            delaySendTime = row.delaySendTime ?: 0
            delaySendType = row.delaySendType?.toInt() ?: 0
            sensitivity = row.sensitivity.toInt()
            serverMessageId = row.srvMessageId
            serverInReplyTo = row.srvInReplyTo
            messageHeader = row.messageHeader
            signatureKey = row.signatureKey ?: 0
            flagErrorDetail = row.flagErrorDetail?.toInt() ?: 0
            mainMailboxKey = row.mainMailboxKey ?: 0
            connectedAccountId = row.connectedAccountId
            classification = row.classification
            // senderTimestamp is copied with no fallback, unlike most of the other time columns
            // here.
            senderTimeStamp = row.senderTimestamp
            referredConversationIndex = row.referredConversationIndex
            referredMsgDateReceived = row.referredMessageDateReceived ?: 0
            messageClientId = row.messageClientId
            linkEwsId = row.linkEwsId
            deleteFlags = row.deleteFlags.toInt()
            tryCount = row.tryCount?.toInt() ?: 0
            changeKey = row.ewsChangeKey
            historyId = row.historyId ?: 0
            // A null messageType is read as 0 before MessageType.of picks the value.
            messageType = MessageType.of(row.messageType?.toInt() ?: 0)
            draftId = row.draftId
            messageReferences = row.messageReferences
            nrlLink = row.nrlLink
            flagsDMS = row.flagsDMS?.toInt() ?: 0
            uid = row.uid
            metaGraphKey = row.metaGraphKey ?: 0
            focusedInbox = row.inboxFocused.toBoolean()
            flagMimeLoaded = row.flagMimeLoaded?.toInt() ?: 0
            primaryMessageId = row.primaryMessageId
            messageAttribute = row.messageAttribute?.toInt() ?: 0
            // inboxCategory is stored in the gmailOption column, and toRow writes it back to the
            // same position.
            inboxCategory = row.gmailOption?.toInt() ?: 0
            // An index outside the enum, such as 9 when there are fewer entries, or a negative
            // one, yields None instead of throwing; a null column reads as index 0.
            priorityFocusInbox = PriorityFocusInbox.entries.getOrElse(row.primaryFocusInbox?.toInt() ?: 0) { PriorityFocusInbox.None }
            sendMailAsId = row.sendMailAsId ?: 0
            // The AI fields are rebuilt from the raw columns by each type's own create or of,
            // mirroring how toRow encoded them.
            aiSummary = AiSummary.create(row.aiEmailClassification)
            aiFeedBack = AiFeedBack.of(row.aiFeedback)
            // toRow writes a missing status as 0, so the value AiEmailStatus.of returns for 0
            // decides whether a null status survives a round trip.
            aiEmailStatus = AiEmailStatus.of(row.aiEmailStatus)
            aiExtraction = AiExtraction.create(row.aiExtraction)
            aiExtractionFeedBack = AiFeedBack.of(row.aiExtractionFeedback)
            isHidden = row.isHidden
            syncMark = row.syncMark
            // toRow writes an empty list as a null column, so decode is what turns that null back
            // into a list.
            unifiedIgnoreTaskIds = IgnoreTaskId.decode(row.unifiedIgnoreTaskIds)
            aiTaskStartDate = row.aiTaskStartDate
            aiTaskEndDate = row.aiTaskEndDate
            aiExtractionFlag = row.aiExtractionFlag
            aiSummaryRequestTime = row.aiSummaryRequestTime
            sourceOrgMessageId = row.sourceOrgMessageId
        }
    }
}
