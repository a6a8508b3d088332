/*
 * Holds one message of a conversation as a data class of display, recipient, flag and load-state
 * fields, with properties derived from them for rendering. bodyAsHtml chooses the HTML to show
 * from bodyHtml, bodyText or, for drafts, fullBody. runSanitizeHtml rewrites bodyHtml in place and
 * records bodyOverLimited, so it must run before bodyAsHtml is read if sanitized markup is wanted.
 * checkFetchBody turns the calendar, MIME and body load flags into the kind of fetch the message
 * still needs.
 */
package com.brivirix.hd3.domain.model.virtual

import android.net.Uri
import android.text.TextUtils
import com.google.android.mail.common.base.Strings
import com.brivirix.hd3.domain.entity.values.Address
import com.brivirix.hd3.domain.message.HtmlSanitizer
import com.brivirix.hd3.domain.message.LimitedBodyMessageUtils
import com.brivirix.hd3.domain.model.MessageType
import com.brivirix.hd3.domain.model.NxFolderPermission
import com.brivirix.hd3.domain.model.PriorityFocusInbox
import com.brivirix.hd3.domain.model.RequestFetchType
import com.brivirix.hd3.domain.status.ConversationFlag
import com.rework.foundation.logic.OxPattern
import com.rework.foundation.model.ai.AiFeedBack
import com.rework.foundation.model.ai.AiSummary

/**
 * bodyHtml, signatureKey and bodyOverLimited are var constructor properties, so changing them
 * alters equals and hashCode. An instance must not be mutated while it is a key in a hash-based
 * collection.
 */
data class ConversationMessage(
    val id: Long = 0,
    val serverId: String? = null,
    val uri: Uri? = null,
    val conversationUri: Uri? = null,
    val subject: String? = null,
    val snippet: String? = null,
    val from: String? = null,
    val to: List<Address> = emptyList(),
    val cc: List<Address> = emptyList(),
    val bcc: List<Address> = emptyList(),
    val replyTo: List<Address> = emptyList(),
    val dateReceivedMs: Long = 0L,
    var bodyHtml: String? = null,
    val bodyText: String? = null,
    val embedsExternalResources: Boolean = false,
    val refMessageId: Long = -1,
    val draftType: Int = 0,
    val appendRefMessageContent: Boolean = false,
    val showAttachments: Boolean = false,
    val attachmentListUri: Uri? = null,
    val convFlags: ConversationFlag = ConversationFlag(0),
    val alwaysShowImages: Boolean = false,
    val read: Boolean = false,
    val seen: Boolean = false,
    val flagged: Int = 0,
    val quotedTextOffset: Int = 0,
    val accountId: Long = -1,
    val mailboxId: Long = -1,
    val eventIntentUri: Uri? = null,
    val spamWarningString: String? = null,
    val spamWarningLevel: Int = 0,
    val spamLinkType: Int = 0,
    val viaDomain: String? = null,
    val isSending: Boolean = false,
    val flagLoaded: Int = 0,
    val fetchCommandUri: Uri? = null,
    val isOriginalMessageModified: Boolean = false,
    val requestFetchOriginalMessage: Boolean = false,
    val flagTracking: Int = 0,
    val priority: String? = null,
    val mailboxName: String? = null,
    val categoriesJson: String? = null,
    val meetingInfo: String? = null,
    val flagStartTime: Long = -62135769600000L,
    val flagDueTime: Long = -62135769600000L,
    val flagCompleteTime: Long = -62135769600000L,
    val flagViewStartDate: Long = -62135769600000L,
    val flagViewEndDate: Long = -62135769600000L,
    val flagViewCompleteDate: Long = -62135769600000L,
    val fullBody: String? = null,
    val mailboxType: Int = 0,
    val folderType: Int = 0,
    val isRemoteMessage: Boolean = false,
    val flagCalendarLoaded: Int = 0,
    val flagSMIMELoaded: Int = 0,
    val flagMimeLoaded: Int = 0,
    val flagSMIMEError: Int = 0,
    val primaryMessageId: String? = null,
    val composeType: Int = 0,
    val inboxCategory: Int = 0,
    val flagReminderTime: Long = -62135769600000L,
    val flagReminderStatus: Int = 0,
    val smimeCertificate: String? = null,
    val messageType: MessageType? = MessageType.Other,
    val permission: NxFolderPermission? = null,
    val irmName: String? = null,
    val irmDesc: String? = null,
    val irmId: String? = null,
    val irmPolicyFlags: Int = 0,
    val vip: Boolean = false,
    val isEml: Boolean = false,
    val loadRemoteImage: Boolean = false,
    val flagSubject: String? = null,
    val flagType: String? = null,
    val rubusNrl: String? = null,
    val sensitivity: Int = 0,
    val syncableDrafts: Boolean = false,
    val uid: String? = null,
    val flagsDMS: Int = 0,
    val messageId: String? = null,
    val focusedInbox: Boolean = false,
    val conversationId: String? = null,
    val attachments: List<Attachment>? = null,
    val categories: List<Category>? = null,
    val alwaysActualSize: Boolean = false,
    val alwaysSanitizeHtml: Boolean = false,
    val delaySendTime: Long = 0,
    val delaySendType: Long = 0L,
    val meetingForwardInfo: String? = null,
    val flagErrorDetails: Int = 0,
    var signatureKey: Long = 0,
    val signatureData: String? = null,
    val signatureTitle: String? = null,
    val connectedAccountId: String? = null,
    val classification: String? = null,
    val showCalendarSharingInvitation: Boolean = false,
    var bodyOverLimited: Boolean? = null,
    val fromDisplayName: String? = null,
    val formattedDate: String? = null,
    val senderName: String? = null,
    val fromAddress: String? = null,
    val renderHtml: String = "",
    val isAlwaysSanitizeHtml: Boolean = false,
    val flagsTracking: Int = 0,
    val meetingViewData: MeetingViewData? = null,
    val priorityFocusInbox: PriorityFocusInbox = PriorityFocusInbox.None,
    val aiSummary: AiSummary? = null,
    val aiFeedBack: AiFeedBack? = null,
    val flags2: Int? = null
) {
    // Computed once at construction, with a null result turned into an empty string. As a body
    // property it is left out of equals, hashCode and toString, and copy recomputes it from the
    // new subject.
    val abbrSubject = OxPattern.removeConsecutivePrefixes(subject).orEmpty()

    // Built on first access and then reused; a null fromAddress becomes an empty string, while
    // senderName is passed as is.
    val senderPerson: Person by lazy {
        Person(senderName, fromAddress.orEmpty())
    }

    var isFlaggedIRM = false
        private set

    var isFlaggedCalendarInvite = false
        private set

    var isFlaggedEncryptionMessage = false
        private set

    val docBaseUri: String get() {
        return "x-thread://m-${mailboxId}/$id"
    }

    val bodyAsHtml: String
        get() {
        // An empty string counts the same as null here, so an empty bodyHtml falls through to
        // bodyText.
        val html = when {
            // Always use the HTML body when we have it
            !bodyHtml.isNullOrEmpty() -> bodyHtml.orEmpty()
            // We don't have HTML, but we have text, so convert text to HTML
            !bodyText.isNullOrEmpty() -> Strings.textToHtml(bodyText)
            else -> ""
        }

        // Drafts show the full body when one is available
            return if (draftType != 0
            && !TextUtils.isEmpty(fullBody)) {
            // For a draft (draftType not 0), a non-empty fullBody wins over both bodies; draftType
            // 1 with fullBody "<p>a</p>" and bodyHtml "<b>b</b>" returns "<p>a</p>".
            fullBody.orEmpty()
        } else {
            html
        }
    }

    // Folder type 2 is the drafts folder
    val isDraft: Boolean
        get() = folderType == 2

    // Folder type 3 is the outbox
    val isOutbox: Boolean
        get() = folderType == 3

    // True only when external resources are embedded and images are not always shown.
    val isShowBlockedImage get() = embedsExternalResources && !alwaysShowImages

    val fromList get() = listOf(from.toString()).toTypedArray()

    val toList get() = to.map { it.toString() }.toTypedArray()

    val ccList get() = cc.map { it.toString() }.toTypedArray()

    val bccList get() = bcc.map { it.toString() }.toTypedArray()

    val replyToList get() = replyTo.map { it.toString() }.toTypedArray()

    val isVulnerableAddress get() = false

    // False for messages in the drafts folder (folderType 2), in the outbox (folderType 3), or
    // with isEml set.
    val isShowFollowUp: Boolean get() = !isDraft && !isOutbox && !isEml

    fun runSanitizeHtml() {
        // Measured on bodyAsHtml before sanitizing, so the limit check sees the unsanitized body,
        // or fullBody for a draft.
        bodyOverLimited = LimitedBodyMessageUtils.isBodyOverLimited(bodyAsHtml)
        // Only bodyHtml is rewritten; bodyText and fullBody stay unchanged, and a second call
        // sanitizes the already sanitized markup again.
        if (!TextUtils.isEmpty(bodyHtml)) {
            try {
                // On any failure bodyHtml is replaced by its HTML-escaped form so no markup is
                // rendered; bodyOverLimited is already set either way.
                bodyHtml = HtmlSanitizer.sanitizeHtml(bodyHtml, true)
            } catch (e: Throwable) {
                e.printStackTrace()
                bodyHtml = TextUtils.htmlEncode(bodyHtml)
            }
        }
    }

    fun checkFetchBody(): RequestFetchType {
        // A null messageType is not Gmail, so it also takes these checks. Calendar flags are
        // tested before the MIME flag, so flagCalendarLoaded 1 with flagMimeLoaded 2 yields
        // Calendar.
        if (messageType != MessageType.Gmail) {
            if (flagCalendarLoaded == 1) {
                return RequestFetchType.Calendar
            } else if (flagCalendarLoaded == 3) {
                return RequestFetchType.ShareCalendarInvite
            }

            if (flagMimeLoaded == 2) {
                return RequestFetchType.Mime
            }
        }

        // Gmail messages skip the checks above, so flagCalendarLoaded 1 with flagLoaded 7 returns
        // Body for Gmail but Calendar otherwise.
        if (flagLoaded == 2 ||
            flagLoaded == 7) {
            return RequestFetchType.Body
        }

        return when {
            isFlaggedSMIME() -> {
                RequestFetchType.None
            }

            else -> {
                RequestFetchType.None
            }
        }
    }

    // When quotedTextOffset is above zero, both fullBody and bodyHtml must be non-null or the
    // assertions throw. An offset of zero or less returns false without reading either body.
    fun isFetchFullBody(): Boolean {
        return quotedTextOffset > 0 && (fullBody!!.length == bodyHtml!!.length)
    }

    // True when the conversation flags mark the message as signed or as encrypted; the signed
    // check short-circuits the encrypted one.
    fun isFlaggedSMIME(): Boolean {
        if (convFlags.isFlaggedSingedMessage()) {
            return true
        }

        return convFlags.isFlaggedEncryptionMessage()
    }

    val isNewsLetter: Boolean
        get() {
            return convFlags.isNewsLetter()
        }

    // A null flags2 gives false; otherwise only bit 0x8000000 is tested, so 0x8000001 gives true
    // and 0x1 gives false.
    val isIndividualRecipient: Boolean
        get() = (flags2?.and(0x8000000)?.let { it != 0 }) ?: false
}
