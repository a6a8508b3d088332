/*
 * Holds one email message as a single mutable value: its account, sender and recipient strings,
 * subject, plain and HTML bodies, rights-management and sensitivity settings, delayed-send values,
 * flags, and its inline images and attachments.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.model.virtual.Account
import com.brivirix.hd3.domain.model.virtual.Attachment

/**
 * Only account and draftType must be given; id defaults to -1, and signatureKey defaults to 0L
 * although it may be null. Every property is a var that takes part in equals and hashCode, so
 * changing one changes the object's hash.
 */
data class UiEmail(
    var id: Long = -1,
    var account: Account,
    var draftType: Int,
    var customFromAddress: String? = null,
    var from: String? = null,
    var fromDisplayName: String? = null,
    var newMessageInfo: String? = null,
    var lenientCrl: Boolean = false,
    var to: String? = null,
    var cc: String? = null,
    var bcc: String? = null,
    var subject: String? = null,
    var bodyText: String? = null,
    var bodyHtml: String? = null,
    var bodyRefHtml: String? = null,
    var quotedTextOffset: Int = 0,
    var flagTracking: Int = 0,
    var priority: String? = null,
    var replyTo: String? = null,
    var classification: String? = null,
    var irmPolicyFlags: Long = 0,
    var irmName: String? = null,
    var irmDescription: String? = null,
    var irmId: String? = null,
    var sensitivity: Int = 0,
    var quoteStartPos: Int? = null,
    var delaySendTime: Long = 0,
    var delaySendType: Int = 0,
    var signatureKey: Long? = 0L,
    var isEwsItem: Boolean = false,
    var appendRefMessageContent: Boolean? = null,
    var messageFlags: Int = 0,
    var isOriginalMessageModified: Boolean = false,
    var refMessageId: Long? = null,
    var sendMailAs: SendMailAs? = null,
    var sourceModified: Boolean = false,
    var requestFetchOriginalMessage: Boolean = false,
    var messageId: String? = null, // Message ID
    var inlineFiles: List<InlineImage> = emptyList(),
    var attachments: List<Attachment> = emptyList()
)
