package app.rendavan.desktop.schema

import kotlin.jvm.functions.FunctionN

/**
 * Builds one Message from a row of 116 column values. Callers can use the typed invoke, or the
 * FunctionN vararg entry point, which checks and casts each value before delegating.
 */
internal object FindConversationIdForMimeMessageMapper : FunctionN<Message> {
    /**
     * Must match both the count checked in the vararg invoke and the parameter count of the typed
     * invoke. All three are 116, covering indices 0 to 115.
     */
    override val arity: Int
        get() = 116

    /**
     * Parameters are positional and must follow the Message constructor order exactly. Long and
     * String columns are interleaved, so moving one of two neighbours of the same type still
     * compiles but silently swaps their values.
     */
    fun invoke(
        _id: Long,
        syncServerId: String?,
        syncServerTimeStamp: Long?,
        displayName: String?,
        timeStamp: Long?,
        subject: String?,
        flagRead: Long?,
        flagLoaded: Long?,
        flagFavorite: Long?,
        flagAttachment: Long?,
        flags_: Long?,
        clientId: Long?,
        messageId: String?,
        mailboxKey: Long?,
        accountKey_: Long?,
        fromList: String?,
        toList: String?,
        ccList: String?,
        bccList: String?,
        replyToList: String?,
        meetingInfo: String?,
        snippet: String?,
        protocolSearchInfo: String?,
        threadTopic: String?,
        syncData: String?,
        flagSeen: Long?,
        priority: String?,
        smimeFlags: Long?,
        smimeSignature: String?,
        flagsFetchError: Long?,
        bodyType: Long?,
        newMeetingInfo: String?,
        conversationId: String?,
        conversationIndex: String?,
        smimeSignatureState: Long?,
        flagFavoriteComplete: Long?,
        failedRecipients: String?,
        smimeError: Long?,
        categories: String?,
        trackingFlags: Long?,
        flags2: Long?,
        lastReplyTime: Long?,
        sourceMailboxKey: Long?,
        flagStartDate: Long,
        flagDueDate: Long,
        flagCompleteDate: Long,
        flagInfo: String?,
        flagInlineAttachments: Long,
        markView: Long,
        flagViewStartDate: Long,
        flagViewEndDate: Long,
        flagViewCompleteDate: Long,
        flagReminder: Long,
        flagReminderStatus: Long,
        searchKeyword: String?,
        flagCalendarLoaded: Long,
        displayTo: String?,
        fromAddress: String?,
        flagNewMail: Long?,
        fromDomain: String?,
        flagError: Long,
        irmId: String?,
        irmName: String?,
        irmDescription: String?,
        irmContentOwner: String?,
        irmExpiryDate: Long?,
        irmPolicyFlags: Long?,
        flagSubject: String?,
        flagType: String?,
        delaySendTime: Long?,
        delaySendType: Long?,
        sensitivity: Long,
        srvMessageId_: String?,
        srvInReplyTo_: String?,
        messageHeader: String?,
        signatureKey: Long?,
        flagErrorDetail: Long?,
        mainMailboxKey: Long?,
        connectedAccountId: String?,
        classification: String?,
        senderTimestamp: Long,
        referredConversationIndex: String?,
        referredMessageDateReceived: Long?,
        messageClientId: String?,
        linkEwsId: String?,
        deleteFlags: Long,
        tryCount: Long?,
        ewsChangeKey: String?,
        historyId: Long?,
        messageType: Long?,
        draftId: String?,
        messageReferences: String?,
        nrlLink: String?,
        flagsDMS: Long?,
        uid: String?,
        metaGraphKey: Long?,
        inboxFocused: Long?,
        flagMimeLoaded: Long?,
        primaryMessageId: String?,
        messageAttribute: Long?,
        gmailOption: Long?,
        primaryFocusInbox: Long?,
        sendMailAsId: Long?,
        aiEmailClassification: String?,
        aiFeedback: Long?,
        aiEmailStatus: Long,
        aiExtraction: String?,
        aiExtractionFeedback: Long?,
        isHidden: Long,
        syncMark: Long,
        unifiedIgnoreTaskIds: String?,
        aiTaskStartDate: Long,
        aiTaskEndDate: Long,
        aiExtractionFlag: Long,
        aiSummaryRequestTime: Long,
        sourceOrgMessageId: String?,
    ): Message {
        // Every argument goes to the constructor slot at the same position, with no defaulting or
        // conversion. Nulls therefore reach Message unchanged.
        return Message(_id, syncServerId, syncServerTimeStamp, displayName, timeStamp, subject,
                flagRead, flagLoaded, flagFavorite, flagAttachment, flags_, clientId, messageId,
                mailboxKey, accountKey_, fromList, toList, ccList, bccList, replyToList, meetingInfo,
                snippet, protocolSearchInfo, threadTopic, syncData, flagSeen, priority, smimeFlags,
                smimeSignature, flagsFetchError, bodyType, newMeetingInfo, conversationId,
                conversationIndex, smimeSignatureState, flagFavoriteComplete, failedRecipients,
                smimeError, categories, trackingFlags, flags2, lastReplyTime, sourceMailboxKey,
                flagStartDate, flagDueDate, flagCompleteDate, flagInfo, flagInlineAttachments,
                markView, flagViewStartDate, flagViewEndDate, flagViewCompleteDate, flagReminder,
                flagReminderStatus, searchKeyword, flagCalendarLoaded, displayTo, fromAddress,
                flagNewMail, fromDomain, flagError, irmId, irmName, irmDescription, irmContentOwner,
                irmExpiryDate, irmPolicyFlags, flagSubject, flagType, delaySendTime, delaySendType,
                sensitivity, srvMessageId_, srvInReplyTo_, messageHeader, signatureKey,
                flagErrorDetail, mainMailboxKey, connectedAccountId, classification, senderTimestamp,
                referredConversationIndex, referredMessageDateReceived, messageClientId, linkEwsId,
                deleteFlags, tryCount, ewsChangeKey, historyId, messageType, draftId,
                messageReferences, nrlLink, flagsDMS, uid, metaGraphKey, inboxFocused,
                flagMimeLoaded, primaryMessageId, messageAttribute, gmailOption, primaryFocusInbox,
                sendMailAsId, aiEmailClassification, aiFeedback, aiEmailStatus, aiExtraction,
                aiExtractionFeedback, isHidden, syncMark, unifiedIgnoreTaskIds, aiTaskStartDate,
                aiTaskEndDate, aiExtractionFlag, aiSummaryRequestTime, sourceOrgMessageId)
    }

    /**
     * Entry point for callers holding the values as an untyped array. Any bad value surfaces as an
     * exception here, and no Message is built unless every cast succeeds.
     */
    override fun invoke(vararg args: Any?): Message {
        // Rejects an array of the wrong size with IllegalArgumentException before any index is
        // read. A 115-element array fails here rather than with an index error at args[115].
        require(args.size == 116) { "Expected 116 arguments" }
        // The cast style encodes nullability. The 23 non-null columns (0, 43 to 45, 47 to 53, 55,
        // 60, 71, 80, 85, 105, 108, 109, 111 to 114) go through Number, so any numeric box is
        // accepted: Int 7 becomes 7L, Double 7.9 truncates to 7L, and null throws. Nullable Long
        // columns use a plain cast, which accepts null but throws ClassCastException on an Int, so
        // callers must box those as Long.
        return invoke((args[0] as Number).toLong(), args[1] as String?, args[2] as Long?, args[3] as String?,
                args[4] as Long?, args[5] as String?, args[6] as Long?, args[7] as Long?, args[8] as
                Long?, args[9] as Long?, args[10] as Long?, args[11] as Long?, args[12] as String?,
                args[13] as Long?, args[14] as Long?, args[15] as String?, args[16] as String?,
                args[17] as String?, args[18] as String?, args[19] as String?, args[20] as String?,
                args[21] as String?, args[22] as String?, args[23] as String?, args[24] as String?,
                args[25] as Long?, args[26] as String?, args[27] as Long?, args[28] as String?,
                args[29] as Long?, args[30] as Long?, args[31] as String?, args[32] as String?,
                args[33] as String?, args[34] as Long?, args[35] as Long?, args[36] as String?,
                args[37] as Long?, args[38] as String?, args[39] as Long?, args[40] as Long?,
                args[41] as Long?, args[42] as Long?, (args[43] as Number).toLong(),
                (args[44] as Number).toLong(), (args[45] as Number).toLong(), args[46] as String?,
                (args[47] as Number).toLong(), (args[48] as Number).toLong(),
                (args[49] as Number).toLong(), (args[50] as Number).toLong(),
                (args[51] as Number).toLong(), (args[52] as Number).toLong(),
                (args[53] as Number).toLong(), args[54] as String?, (args[55] as Number).toLong(),
                args[56] as String?, args[57] as String?, args[58] as Long?, args[59] as String?,
                (args[60] as Number).toLong(), args[61] as String?, args[62] as String?, args[63] as
                String?, args[64] as String?, args[65] as Long?, args[66] as Long?, args[67] as
                String?, args[68] as String?, args[69] as Long?, args[70] as Long?,
                (args[71] as Number).toLong(), args[72] as String?, args[73] as String?, args[74] as
                String?, args[75] as Long?, args[76] as Long?, args[77] as Long?, args[78] as
                String?, args[79] as String?, (args[80] as Number).toLong(), args[81] as String?,
                args[82] as Long?, args[83] as String?, args[84] as String?,
                (args[85] as Number).toLong(), args[86] as Long?, args[87] as String?, args[88] as
                Long?, args[89] as Long?, args[90] as String?, args[91] as String?, args[92] as
                String?, args[93] as Long?, args[94] as String?, args[95] as Long?, args[96] as
                Long?, args[97] as Long?, args[98] as String?, args[99] as Long?, args[100] as
                Long?, args[101] as Long?, args[102] as Long?, args[103] as String?, args[104] as
                Long?, (args[105] as Number).toLong(), args[106] as String?, args[107] as Long?,
                (args[108] as Number).toLong(), (args[109] as Number).toLong(), args[110] as
                String?, (args[111] as Number).toLong(), (args[112] as Number).toLong(),
                (args[113] as Number).toLong(), (args[114] as Number).toLong(), args[115] as String?)
    }
}
