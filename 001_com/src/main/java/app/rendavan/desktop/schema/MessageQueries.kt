package app.rendavan.desktop.schema

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver
import kotlin.jvm.functions.FunctionN

public class MessageQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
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

  /**
   * Turns a row of 116 column values into a Message. The vararg invoke validates and casts the raw
   * array, then hands off to the typed invoke.
   */
  internal object FindConversationIdForMimeMessageByAllMapper : FunctionN<Message> {
      /**
       * Kept in step with the size check in the vararg invoke and with the typed parameter list.
       * Changing one without the others breaks the FunctionN contract or the casts.
       */
      override val arity: Int
          get() = 116

      /**
       * Argument order is the Message constructor order. Neighbouring parameters of the same type,
       * such as flagStartDate and flagDueDate, can be swapped without a compile error, so reorder
       * only together with the constructor.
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
          // A straight positional pass-through: no value is defaulted, converted or checked, and
          // null arguments stay null in the Message.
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
       * Used when the values arrive as Any? in an array. Every cast happens before construction, so
       * a bad element throws and no Message is returned.
       */
      override fun invoke(vararg args: Any?): Message {
          // A wrong-sized array throws IllegalArgumentException with this message before any element
          // is cast. That keeps index errors from masking the real mismatch.
          require(args.size == 116) { "Expected 116 arguments" }
          // Non-null columns (0, 43 to 45, 47 to 53, 55, 60, 71, 80, 85, 105, 108, 109, 111 to 114;
          // 23 in all) are read through Number, so an Int 3 becomes 3L and a Double 3.6 becomes 3L,
          // but a null throws. Nullable Long columns are cast directly to Long?, so null passes
          // through while a boxed Int throws ClassCastException. String columns accept only String
          // or null.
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

  /**
   * Maps one row of 116 column values onto a Message, either from typed arguments or from an untyped
   * array through FunctionN.
   */
  internal object FindConversationIdForMimeMessageByInReplyToMapper : FunctionN<Message> {
      /**
       * The value reported to FunctionN callers. It has to equal both the 116 in the size check and
       * the typed invoke's parameter count, or the casts by index go wrong.
       */
      override val arity: Int
          get() = 116

      /**
       * Parameter positions mirror the Message constructor one to one. Because same-typed columns
       * sit next to each other, a reorder here that is not matched in the constructor compiles but
       * stores values in the wrong fields.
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
          // Forwards each argument to the constructor position it came from. Nothing is defaulted or
          // converted, so a null column yields a null field.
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
       * Array form of the mapper. It either returns a fully built Message or throws on the first
       * element that fails its cast.
       */
      override fun invoke(vararg args: Any?): Message {
          // Guards every later index. A wrong-sized array fails here with IllegalArgumentException
          // instead of an out-of-bounds error partway through the casts.
          require(args.size == 116) { "Expected 116 arguments" }
          // Columns declared non-null (indices 0, 43 to 45, 47 to 53, 55, 60, 71, 80, 85, 105, 108,
          // 109, 111 to 114) are widened through Number. For example, Int 12 gives 12L and Double
          // 12.5 gives 12L, while null throws. Nullable Long columns take a direct Long? cast: null
          // is kept, but an Int in that slot throws ClassCastException.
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

  /**
   * Builds a Message from one row of 116 values. Callers with typed values use the typed invoke, and
   * callers holding an array use the vararg invoke that FunctionN requires. Both give the same
   * Message for the same values, but only the vararg path checks types at run time.
   */
  internal object FindConversationIdForNormalMessage : FunctionN<Message> {
      /**
       * This must equal the typed invoke's parameter count and the size tested in the vararg invoke.
       * Adding or removing a column means changing all three together.
       */
      override val arity: Int
          get() = 116

      /**
       * Forwards every parameter to the Message constructor in the same order, with no defaults,
       * checks or conversions. Swapping two parameters of the same type, such as two String?
       * columns, still compiles but stores each value in the wrong field.
       */
      fun invoke(
          _id: Long, syncServerId: String?, syncServerTimeStamp: Long?, displayName: String?,
          timeStamp: Long?, subject: String?, flagRead: Long?, flagLoaded: Long?, flagFavorite: Long?, flagAttachment: Long?,
          flags_: Long?, clientId: Long?, messageId: String?, mailboxKey: Long?, accountKey_: Long?, fromList: String?,
          toList: String?, ccList: String?, bccList: String?, replyToList: String?, meetingInfo: String?, snippet: String?,
          protocolSearchInfo: String?, threadTopic_: String?, syncData: String?, flagSeen: Long?, priority: String?,
          smimeFlags: Long?, smimeSignature: String?, flagsFetchError: Long?, bodyType: Long?, newMeetingInfo: String?,
          conversationId: String?, conversationIndex: String?, smimeSignatureState: Long?, flagFavoriteComplete: Long?,
          failedRecipients: String?, smimeError: Long?, categories: String?, trackingFlags: Long?, flags2: Long?,
          lastReplyTime: Long?, sourceMailboxKey: Long?, flagStartDate: Long, flagDueDate: Long, flagCompleteDate: Long,
          flagInfo: String?, flagInlineAttachments: Long, markView: Long, flagViewStartDate: Long, flagViewEndDate: Long,
          flagViewCompleteDate: Long, flagReminder: Long, flagReminderStatus: Long, searchKeyword: String?,
          flagCalendarLoaded: Long, displayTo: String?, fromAddress: String?, flagNewMail: Long?, fromDomain: String?,
          flagError: Long, irmId: String?, irmName: String?, irmDescription: String?, irmContentOwner: String?,
          irmExpiryDate: Long?, irmPolicyFlags: Long?, flagSubject: String?, flagType: String?, delaySendTime: Long?,
          delaySendType: Long?, sensitivity: Long, srvMessageId: String?, srvInReplyTo: String?, messageHeader: String?,
          signatureKey: Long?, flagErrorDetail: Long?, mainMailboxKey: Long?, connectedAccountId: String?,
          classification: String?, senderTimestamp: Long, referredConversationIndex: String?,
          referredMessageDateReceived: Long?, messageClientId: String?, linkEwsId: String?, deleteFlags: Long, tryCount: Long?,
          ewsChangeKey: String?, historyId: Long?, messageType: Long?, draftId: String?, messageReferences: String?,
          nrlLink: String?, flagsDMS: Long?, uid: String?, metaGraphKey: Long?, inboxFocused: Long?, flagMimeLoaded: Long?,
          primaryMessageId: String?, messageAttribute: Long?, gmailOption: Long?, primaryFocusInbox: Long?, sendMailAsId: Long?,
          aiEmailClassification: String?, aiFeedback: Long?, aiEmailStatus: Long, aiExtraction: String?,
          aiExtractionFeedback: Long?, isHidden: Long, syncMark: Long, unifiedIgnoreTaskIds: String?, aiTaskStartDate: Long,
          aiTaskEndDate: Long, aiExtractionFlag: Long, aiSummaryRequestTime: Long, sourceOrgMessageId: String?
      ): Message = Message(
          _id, syncServerId, syncServerTimeStamp, displayName, timeStamp, subject, flagRead,
          flagLoaded, flagFavorite, flagAttachment, flags_, clientId, messageId, mailboxKey, accountKey_,
          fromList, toList, ccList, bccList, replyToList, meetingInfo, snippet, protocolSearchInfo, threadTopic_,
          syncData, flagSeen, priority, smimeFlags, smimeSignature, flagsFetchError, bodyType, newMeetingInfo,
          conversationId, conversationIndex, smimeSignatureState, flagFavoriteComplete, failedRecipients,
          smimeError, categories, trackingFlags, flags2, lastReplyTime, sourceMailboxKey, flagStartDate,
          flagDueDate, flagCompleteDate, flagInfo, flagInlineAttachments, markView, flagViewStartDate,
          flagViewEndDate, flagViewCompleteDate, flagReminder, flagReminderStatus, searchKeyword,
          flagCalendarLoaded, displayTo, fromAddress, flagNewMail, fromDomain, flagError, irmId, irmName,
          irmDescription, irmContentOwner, irmExpiryDate, irmPolicyFlags, flagSubject, flagType, delaySendTime,
          delaySendType, sensitivity, srvMessageId, srvInReplyTo, messageHeader, signatureKey, flagErrorDetail,
          mainMailboxKey, connectedAccountId, classification, senderTimestamp, referredConversationIndex,
          referredMessageDateReceived, messageClientId, linkEwsId, deleteFlags, tryCount, ewsChangeKey, historyId,
          messageType, draftId, messageReferences, nrlLink, flagsDMS, uid, metaGraphKey, inboxFocused,
          flagMimeLoaded, primaryMessageId, messageAttribute, gmailOption, primaryFocusInbox, sendMailAsId,
          aiEmailClassification, aiFeedback, aiEmailStatus, aiExtraction, aiExtractionFeedback, isHidden,
          syncMark, unifiedIgnoreTaskIds, aiTaskStartDate, aiTaskEndDate, aiExtractionFlag, aiSummaryRequestTime,
          sourceOrgMessageId
      )

      // Arguments arrive positionally in column order.
      override fun invoke(vararg args: Any?): Message {
          // Rejects a wrong count before any element is read. A short array fails here instead of
          // with an index error partway through the casts, and a long one is not silently cut off.
          if (args.size != 116) {
              throw IllegalArgumentException("Expected 116 arguments")
          }
          // Positions whose parameter is a non-null Long go through Number and toLong(), so an Int
          // or a Double is accepted. An Int 7 at index 0 becomes 7L, and a Double 3.9 at index 43
          // becomes 3L because toLong() truncates. A null there fails the cast. Positions typed
          // Long? accept only null or a boxed Long, so an Int at index 2 throws ClassCastException
          // rather than being widened. String? positions accept only null or a String.
          return invoke(
              (args[0] as Number).toLong(), args[1] as String?, args[2] as Long?, args[3] as String?,
              args[4] as Long?, args[5] as String?, args[6] as Long?, args[7] as Long?, args[8] as Long?, args[9] as Long?,
              args[10] as Long?, args[11] as Long?, args[12] as String?, args[13] as Long?, args[14] as Long?,
              args[15] as String?, args[16] as String?, args[17] as String?, args[18] as String?, args[19] as String?,
              args[20] as String?, args[21] as String?, args[22] as String?, args[23] as String?, args[24] as String?,
              args[25] as Long?, args[26] as String?, args[27] as Long?, args[28] as String?, args[29] as Long?,
              args[30] as Long?, args[31] as String?, args[32] as String?, args[33] as String?, args[34] as Long?,
              args[35] as Long?, args[36] as String?, args[37] as Long?, args[38] as String?, args[39] as Long?,
              args[40] as Long?, args[41] as Long?, args[42] as Long?, (args[43] as Number).toLong(),
              (args[44] as Number).toLong(), (args[45] as Number).toLong(), args[46] as String?,
              (args[47] as Number).toLong(), (args[48] as Number).toLong(), (args[49] as Number).toLong(),
              (args[50] as Number).toLong(), (args[51] as Number).toLong(), (args[52] as Number).toLong(),
              (args[53] as Number).toLong(), args[54] as String?, (args[55] as Number).toLong(), args[56] as String?,
              args[57] as String?, args[58] as Long?, args[59] as String?, (args[60] as Number).toLong(),
              args[61] as String?, args[62] as String?, args[63] as String?, args[64] as String?, args[65] as Long?,
              args[66] as Long?, args[67] as String?, args[68] as String?, args[69] as Long?, args[70] as Long?,
              (args[71] as Number).toLong(), args[72] as String?, args[73] as String?, args[74] as String?,
              args[75] as Long?, args[76] as Long?, args[77] as Long?, args[78] as String?, args[79] as String?,
              (args[80] as Number).toLong(), args[81] as String?, args[82] as Long?, args[83] as String?,
              args[84] as String?, (args[85] as Number).toLong(), args[86] as Long?, args[87] as String?, args[88] as Long?,
              args[89] as Long?, args[90] as String?, args[91] as String?, args[92] as String?, args[93] as Long?,
              args[94] as String?, args[95] as Long?, args[96] as Long?, args[97] as Long?, args[98] as String?,
              args[99] as Long?, args[100] as Long?, args[101] as Long?, args[102] as Long?, args[103] as String?,
              args[104] as Long?, (args[105] as Number).toLong(), args[106] as String?, args[107] as Long?,
              (args[108] as Number).toLong(), (args[109] as Number).toLong(), args[110] as String?,
              (args[111] as Number).toLong(), (args[112] as Number).toLong(), (args[113] as Number).toLong(),
              (args[114] as Number).toLong(), args[115] as String?
          )
      }
  }

  /**
   * Builds a Message from 116 positional values. Its typed invoke serves callers with individual
   * arguments, and its vararg invoke serves callers that pass an array through FunctionN. Type
   * checking of the array happens only in the vararg path.
   */
  internal object FindConversationIdForReferences : FunctionN<Message> {
      /**
       * Kept in step with the typed invoke's parameter list and with the count check in the vararg
       * invoke. A mismatch between any two of them breaks callers that dispatch on arity.
       */
      override val arity: Int
          get() = 116

      /**
       * Each parameter goes to the Message constructor unchanged and in declaration order. Any
       * reordering of same-typed parameters compiles cleanly but shifts values into other fields.
       */
      fun invoke(
          _id: Long, syncServerId: String?, syncServerTimeStamp: Long?, displayName: String?,
          timeStamp: Long?, subject: String?, flagRead: Long?, flagLoaded: Long?, flagFavorite: Long?, flagAttachment: Long?,
          flags: Long?, clientId: Long?, messageId: String?, mailboxKey: Long?, accountKey_: Long?, fromList: String?,
          toList: String?, ccList: String?, bccList: String?, replyToList: String?, meetingInfo: String?, snippet: String?,
          protocolSearchInfo: String?, threadTopic: String?, syncData: String?, flagSeen: Long?, priority: String?,
          smimeFlags: Long?, smimeSignature: String?, flagsFetchError: Long?, bodyType: Long?, newMeetingInfo: String?,
          conversationId: String?, conversationIndex: String?, smimeSignatureState: Long?, flagFavoriteComplete: Long?,
          failedRecipients: String?, smimeError: Long?, categories: String?, trackingFlags: Long?, flags2: Long?,
          lastReplyTime: Long?, sourceMailboxKey: Long?, flagStartDate: Long, flagDueDate: Long, flagCompleteDate: Long,
          flagInfo: String?, flagInlineAttachments: Long, markView: Long, flagViewStartDate: Long, flagViewEndDate: Long,
          flagViewCompleteDate: Long, flagReminder: Long, flagReminderStatus: Long, searchKeyword: String?,
          flagCalendarLoaded: Long, displayTo: String?, fromAddress: String?, flagNewMail: Long?, fromDomain: String?,
          flagError: Long, irmId: String?, irmName: String?, irmDescription: String?, irmContentOwner: String?,
          irmExpiryDate: Long?, irmPolicyFlags: Long?, flagSubject: String?, flagType: String?, delaySendTime: Long?,
          delaySendType: Long?, sensitivity: Long, srvMessageId: String?, srvInReplyTo: String?, messageHeader: String?,
          signatureKey: Long?, flagErrorDetail: Long?, mainMailboxKey: Long?, connectedAccountId: String?,
          classification: String?, senderTimestamp: Long, referredConversationIndex: String?,
          referredMessageDateReceived: Long?, messageClientId: String?, linkEwsId: String?, deleteFlags: Long, tryCount: Long?,
          ewsChangeKey: String?, historyId: Long?, messageType: Long?, draftId: String?, messageReferences: String?,
          nrlLink: String?, flagsDMS: Long?, uid: String?, metaGraphKey: Long?, inboxFocused: Long?, flagMimeLoaded: Long?,
          primaryMessageId: String?, messageAttribute: Long?, gmailOption: Long?, primaryFocusInbox: Long?, sendMailAsId: Long?,
          aiEmailClassification: String?, aiFeedback: Long?, aiEmailStatus: Long, aiExtraction: String?,
          aiExtractionFeedback: Long?, isHidden: Long, syncMark: Long, unifiedIgnoreTaskIds: String?, aiTaskStartDate: Long,
          aiTaskEndDate: Long, aiExtractionFlag: Long, aiSummaryRequestTime: Long, sourceOrgMessageId: String?
      ): Message = Message(
          _id, syncServerId, syncServerTimeStamp, displayName, timeStamp, subject, flagRead,
          flagLoaded, flagFavorite, flagAttachment, flags, clientId, messageId, mailboxKey, accountKey_, fromList,
          toList, ccList, bccList, replyToList, meetingInfo, snippet, protocolSearchInfo, threadTopic, syncData,
          flagSeen, priority, smimeFlags, smimeSignature, flagsFetchError, bodyType, newMeetingInfo,
          conversationId, conversationIndex, smimeSignatureState, flagFavoriteComplete, failedRecipients,
          smimeError, categories, trackingFlags, flags2, lastReplyTime, sourceMailboxKey, flagStartDate,
          flagDueDate, flagCompleteDate, flagInfo, flagInlineAttachments, markView, flagViewStartDate,
          flagViewEndDate, flagViewCompleteDate, flagReminder, flagReminderStatus, searchKeyword,
          flagCalendarLoaded, displayTo, fromAddress, flagNewMail, fromDomain, flagError, irmId, irmName,
          irmDescription, irmContentOwner, irmExpiryDate, irmPolicyFlags, flagSubject, flagType, delaySendTime,
          delaySendType, sensitivity, srvMessageId, srvInReplyTo, messageHeader, signatureKey, flagErrorDetail,
          mainMailboxKey, connectedAccountId, classification, senderTimestamp, referredConversationIndex,
          referredMessageDateReceived, messageClientId, linkEwsId, deleteFlags, tryCount, ewsChangeKey, historyId,
          messageType, draftId, messageReferences, nrlLink, flagsDMS, uid, metaGraphKey, inboxFocused,
          flagMimeLoaded, primaryMessageId, messageAttribute, gmailOption, primaryFocusInbox, sendMailAsId,
          aiEmailClassification, aiFeedback, aiEmailStatus, aiExtraction, aiExtractionFeedback, isHidden,
          syncMark, unifiedIgnoreTaskIds, aiTaskStartDate, aiTaskEndDate, aiExtractionFlag, aiSummaryRequestTime,
          sourceOrgMessageId
      )

      // Arguments arrive positionally in column order.
      override fun invoke(vararg args: Any?): Message {
          // Checked first so that a wrong-sized array never reaches the indexed casts. Too few
          // elements would otherwise fail on an index, and extra elements would be ignored.
          if (args.size != 116) {
              throw IllegalArgumentException("Expected 116 arguments")
          }
          // Only indices 0, 43–45, 47–53, 55, 60, 71, 80, 85, 105, 108–109 and 111–114 are cast
          // through Number and toLong(). These accept any numeric box, so an Int 12 at index 85
          // becomes 12L, and they fail on null. Every other numeric index is cast to Long?, which
          // accepts null or a Long but throws ClassCastException for an Int or Double. String?
          // indices accept null or a String and perform no conversion.
          return invoke(
              (args[0] as Number).toLong(), args[1] as String?, args[2] as Long?, args[3] as String?,
              args[4] as Long?, args[5] as String?, args[6] as Long?, args[7] as Long?, args[8] as Long?, args[9] as Long?,
              args[10] as Long?, args[11] as Long?, args[12] as String?, args[13] as Long?, args[14] as Long?,
              args[15] as String?, args[16] as String?, args[17] as String?, args[18] as String?, args[19] as String?,
              args[20] as String?, args[21] as String?, args[22] as String?, args[23] as String?, args[24] as String?,
              args[25] as Long?, args[26] as String?, args[27] as Long?, args[28] as String?, args[29] as Long?,
              args[30] as Long?, args[31] as String?, args[32] as String?, args[33] as String?, args[34] as Long?,
              args[35] as Long?, args[36] as String?, args[37] as Long?, args[38] as String?, args[39] as Long?,
              args[40] as Long?, args[41] as Long?, args[42] as Long?, (args[43] as Number).toLong(),
              (args[44] as Number).toLong(), (args[45] as Number).toLong(), args[46] as String?,
              (args[47] as Number).toLong(), (args[48] as Number).toLong(), (args[49] as Number).toLong(),
              (args[50] as Number).toLong(), (args[51] as Number).toLong(), (args[52] as Number).toLong(),
              (args[53] as Number).toLong(), args[54] as String?, (args[55] as Number).toLong(), args[56] as String?,
              args[57] as String?, args[58] as Long?, args[59] as String?, (args[60] as Number).toLong(),
              args[61] as String?, args[62] as String?, args[63] as String?, args[64] as String?, args[65] as Long?,
              args[66] as Long?, args[67] as String?, args[68] as String?, args[69] as Long?, args[70] as Long?,
              (args[71] as Number).toLong(), args[72] as String?, args[73] as String?, args[74] as String?,
              args[75] as Long?, args[76] as Long?, args[77] as Long?, args[78] as String?, args[79] as String?,
              (args[80] as Number).toLong(), args[81] as String?, args[82] as Long?, args[83] as String?,
              args[84] as String?, (args[85] as Number).toLong(), args[86] as Long?, args[87] as String?, args[88] as Long?,
              args[89] as Long?, args[90] as String?, args[91] as String?, args[92] as String?, args[93] as Long?,
              args[94] as String?, args[95] as Long?, args[96] as Long?, args[97] as Long?, args[98] as String?,
              args[99] as Long?, args[100] as Long?, args[101] as Long?, args[102] as Long?, args[103] as String?,
              args[104] as Long?, (args[105] as Number).toLong(), args[106] as String?, args[107] as Long?,
              (args[108] as Number).toLong(), (args[109] as Number).toLong(), args[110] as String?,
              (args[111] as Number).toLong(), (args[112] as Number).toLong(), (args[113] as Number).toLong(),
              (args[114] as Number).toLong(), args[115] as String?
          )
      }
  }

  /**
   * Assembles a Message from one row of 116 values, either through the typed invoke or through the
   * array-based vararg invoke required by FunctionN. Both routes produce identical results for
   * identical values.
   */
  internal object FindConversationIdForSmsMessage : FunctionN<Message> {
      /**
       * Has to match both the typed invoke's parameter count and the literal checked in the vararg
       * invoke. Changing the column set means updating all three.
       */
      override val arity: Int
          get() = 116

      /**
       * Passes all 116 arguments to Message in the same order without altering them. The non-null
       * Long parameters are indices 0, 43–45, 47–53, 55, 60, 71, 80, 85, 105, 108–109 and 111–114.
       * Every other parameter may be null.
       */
      fun invoke(
          _id: Long, syncServerId: String?, syncServerTimeStamp: Long?, displayName: String?,
          timeStamp: Long?, subject: String?, flagRead: Long?, flagLoaded: Long?, flagFavorite: Long?, flagAttachment: Long?,
          flags_: Long?, clientId: Long?, messageId: String?, mailboxKey: Long?, accountKey_: Long?, fromList_: String?,
          toList: String?, ccList: String?, bccList: String?, replyToList: String?, meetingInfo: String?, snippet: String?,
          protocolSearchInfo: String?, threadTopic: String?, syncData: String?, flagSeen: Long?, priority: String?,
          smimeFlags: Long?, smimeSignature: String?, flagsFetchError: Long?, bodyType: Long?, newMeetingInfo: String?,
          conversationId: String?, conversationIndex: String?, smimeSignatureState: Long?, flagFavoriteComplete: Long?,
          failedRecipients: String?, smimeError: Long?, categories: String?, trackingFlags: Long?, flags2: Long?,
          lastReplyTime: Long?, sourceMailboxKey: Long?, flagStartDate: Long, flagDueDate: Long, flagCompleteDate: Long,
          flagInfo: String?, flagInlineAttachments: Long, markView: Long, flagViewStartDate: Long, flagViewEndDate: Long,
          flagViewCompleteDate: Long, flagReminder: Long, flagReminderStatus: Long, searchKeyword: String?,
          flagCalendarLoaded: Long, displayTo: String?, fromAddress: String?, flagNewMail: Long?, fromDomain: String?,
          flagError: Long, irmId: String?, irmName: String?, irmDescription: String?, irmContentOwner: String?,
          irmExpiryDate: Long?, irmPolicyFlags: Long?, flagSubject: String?, flagType: String?, delaySendTime: Long?,
          delaySendType: Long?, sensitivity: Long, srvMessageId: String?, srvInReplyTo: String?, messageHeader: String?,
          signatureKey: Long?, flagErrorDetail: Long?, mainMailboxKey: Long?, connectedAccountId: String?,
          classification: String?, senderTimestamp: Long, referredConversationIndex: String?,
          referredMessageDateReceived: Long?, messageClientId: String?, linkEwsId: String?, deleteFlags: Long, tryCount: Long?,
          ewsChangeKey: String?, historyId: Long?, messageType: Long?, draftId: String?, messageReferences: String?,
          nrlLink: String?, flagsDMS: Long?, uid: String?, metaGraphKey: Long?, inboxFocused: Long?, flagMimeLoaded: Long?,
          primaryMessageId: String?, messageAttribute: Long?, gmailOption: Long?, primaryFocusInbox: Long?, sendMailAsId: Long?,
          aiEmailClassification: String?, aiFeedback: Long?, aiEmailStatus: Long, aiExtraction: String?,
          aiExtractionFeedback: Long?, isHidden: Long, syncMark: Long, unifiedIgnoreTaskIds: String?, aiTaskStartDate: Long,
          aiTaskEndDate: Long, aiExtractionFlag: Long, aiSummaryRequestTime: Long, sourceOrgMessageId: String?
      ): Message = Message(
          _id, syncServerId, syncServerTimeStamp, displayName, timeStamp, subject, flagRead,
          flagLoaded, flagFavorite, flagAttachment, flags_, clientId, messageId, mailboxKey, accountKey_,
          fromList_, toList, ccList, bccList, replyToList, meetingInfo, snippet, protocolSearchInfo, threadTopic,
          syncData, flagSeen, priority, smimeFlags, smimeSignature, flagsFetchError, bodyType, newMeetingInfo,
          conversationId, conversationIndex, smimeSignatureState, flagFavoriteComplete, failedRecipients,
          smimeError, categories, trackingFlags, flags2, lastReplyTime, sourceMailboxKey, flagStartDate,
          flagDueDate, flagCompleteDate, flagInfo, flagInlineAttachments, markView, flagViewStartDate,
          flagViewEndDate, flagViewCompleteDate, flagReminder, flagReminderStatus, searchKeyword,
          flagCalendarLoaded, displayTo, fromAddress, flagNewMail, fromDomain, flagError, irmId, irmName,
          irmDescription, irmContentOwner, irmExpiryDate, irmPolicyFlags, flagSubject, flagType, delaySendTime,
          delaySendType, sensitivity, srvMessageId, srvInReplyTo, messageHeader, signatureKey, flagErrorDetail,
          mainMailboxKey, connectedAccountId, classification, senderTimestamp, referredConversationIndex,
          referredMessageDateReceived, messageClientId, linkEwsId, deleteFlags, tryCount, ewsChangeKey, historyId,
          messageType, draftId, messageReferences, nrlLink, flagsDMS, uid, metaGraphKey, inboxFocused,
          flagMimeLoaded, primaryMessageId, messageAttribute, gmailOption, primaryFocusInbox, sendMailAsId,
          aiEmailClassification, aiFeedback, aiEmailStatus, aiExtraction, aiExtractionFeedback, isHidden,
          syncMark, unifiedIgnoreTaskIds, aiTaskStartDate, aiTaskEndDate, aiExtractionFlag, aiSummaryRequestTime,
          sourceOrgMessageId
      )

      // Arguments arrive positionally in column order.
      override fun invoke(vararg args: Any?): Message {
          // Fails fast on a wrong count before reading any element. An undersized array does not
          // produce an index error midway through the casts, and an oversized one is not quietly
          // truncated.
          if (args.size != 116) {
              throw IllegalArgumentException("Expected 116 arguments")
          }
          // Non-null Long positions are read as Number and widened with toLong(). A Double 2.5 at
          // index 114 therefore becomes 2L, while a null there fails the cast. Long? positions
          // accept only null or a boxed Long, so an Integer at index 58 throws ClassCastException.
          // String? positions accept null or a String, and any other type throws.
          return invoke(
              (args[0] as Number).toLong(), args[1] as String?, args[2] as Long?, args[3] as String?,
              args[4] as Long?, args[5] as String?, args[6] as Long?, args[7] as Long?, args[8] as Long?, args[9] as Long?,
              args[10] as Long?, args[11] as Long?, args[12] as String?, args[13] as Long?, args[14] as Long?,
              args[15] as String?, args[16] as String?, args[17] as String?, args[18] as String?, args[19] as String?,
              args[20] as String?, args[21] as String?, args[22] as String?, args[23] as String?, args[24] as String?,
              args[25] as Long?, args[26] as String?, args[27] as Long?, args[28] as String?, args[29] as Long?,
              args[30] as Long?, args[31] as String?, args[32] as String?, args[33] as String?, args[34] as Long?,
              args[35] as Long?, args[36] as String?, args[37] as Long?, args[38] as String?, args[39] as Long?,
              args[40] as Long?, args[41] as Long?, args[42] as Long?, (args[43] as Number).toLong(),
              (args[44] as Number).toLong(), (args[45] as Number).toLong(), args[46] as String?,
              (args[47] as Number).toLong(), (args[48] as Number).toLong(), (args[49] as Number).toLong(),
              (args[50] as Number).toLong(), (args[51] as Number).toLong(), (args[52] as Number).toLong(),
              (args[53] as Number).toLong(), args[54] as String?, (args[55] as Number).toLong(), args[56] as String?,
              args[57] as String?, args[58] as Long?, args[59] as String?, (args[60] as Number).toLong(),
              args[61] as String?, args[62] as String?, args[63] as String?, args[64] as String?, args[65] as Long?,
              args[66] as Long?, args[67] as String?, args[68] as String?, args[69] as Long?, args[70] as Long?,
              (args[71] as Number).toLong(), args[72] as String?, args[73] as String?, args[74] as String?,
              args[75] as Long?, args[76] as Long?, args[77] as Long?, args[78] as String?, args[79] as String?,
              (args[80] as Number).toLong(), args[81] as String?, args[82] as Long?, args[83] as String?,
              args[84] as String?, (args[85] as Number).toLong(), args[86] as Long?, args[87] as String?, args[88] as Long?,
              args[89] as Long?, args[90] as String?, args[91] as String?, args[92] as String?, args[93] as Long?,
              args[94] as String?, args[95] as Long?, args[96] as Long?, args[97] as Long?, args[98] as String?,
              args[99] as Long?, args[100] as Long?, args[101] as Long?, args[102] as Long?, args[103] as String?,
              args[104] as Long?, (args[105] as Number).toLong(), args[106] as String?, args[107] as Long?,
              (args[108] as Number).toLong(), (args[109] as Number).toLong(), args[110] as String?,
              (args[111] as Number).toLong(), (args[112] as Number).toLong(), (args[113] as Number).toLong(),
              (args[114] as Number).toLong(), args[115] as String?
          )
      }
  }
}
