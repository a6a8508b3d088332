/*
 * Converts account, mailbox and category entities into the virtual Account, Folder and Category
 * models used by the UI. Each mapper is an extension function that copies fields across, replacing
 * some nulls with empty strings or zero. Only the mailbox mapper suspends, because it asks
 * StringManager for a folder display name, so it must be called from a coroutine.
 */
package com.brivirix.hd3.domain.mapper

import android.graphics.Color
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.CategoryEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.consts.MailboxType
import com.brivirix.hd3.domain.manager.StringManager
import com.brivirix.hd3.domain.model.virtual.Account
import com.brivirix.hd3.domain.model.virtual.Category
import com.brivirix.hd3.domain.model.virtual.Folder

fun AccountEntity.toUiMapper(): Account {
    val aliasList = mutableListOf<String>()
    // Aliases are split on commas without trimming, so surrounding spaces stay. An empty alias
    // string adds one empty entry. Duplicates between aliases and send-as addresses are kept.
    aliasList.addAll(alias?.split(",") ?: emptyList())
    // Send-as addresses are appended after the split aliases, so the list keeps that order.
    aliasList.addAll(sendMailAsList.map { it.emailAddress })
    return Account(
        id = id,
        displayName = displayName ?: "",
        emailAddress = emailAddress ?: "",
        protocolType = protocolType,
        focusedServiceType = focusedServiceType,
        systemAccount = createSystemAccount(),
        aliasList = aliasList,
        signatureKey = newSignatureKey,
        replySignatureKey = replySignatureKey,
        capabilities = createCapabilities(),
        flags = flags,
        syncInterval = syncInterval,
        accountColor = accountColor,
        senderName = senderName,
        defaultSendMailAsId = defaultSendMailAsId,
        extraFlags = extraFlags,
    )
}

suspend fun MailboxEntity.toUiMapper(stringManager: StringManager): Folder {
    // The folder type, derived from the raw mailbox type, drives both the display name lookup and
    // the Folder type field.
    val folderType = MailboxType.toFolderType(this.type)
    // The display name depends on folder type and inbox category. The stored name, or an empty
    // string when null, is passed as the fallback.
    val directoryName = stringManager.getFolderDisplayName(folderType, inboxCategory, displayName ?: "")

    // Colors are kept as strings and also parsed to ints. Color.parseColor throws
    // IllegalArgumentException on an unrecognized string, while a missing extra or color gives 0.
    return Folder(
        id = id,
        serverId = serverId,
        accountId = accountKey,
        fullDisplayName = directoryName,
        shortDisplayName = this.shortDisplayName,
        type = folderType,
        bgColor = extraGSuite?.backgroundColor,
        fgColor = extraGSuite?.foregroundColor,
        bgColorInt = extraGSuite?.backgroundColor?.let(Color::parseColor) ?: 0,
        fgColorInt = extraGSuite?.foregroundColor?.let(Color::parseColor) ?: 0,
        parent = parentKey,
        favoriteOrder = favoriteOrder,
        favorites = favoriteFlags,
        expended = expand,
        inboxCategory = inboxCategory,
        unreadCount = unreadCount,
        flags2 = this.flags2,
        totalCount = this.messageCount,
        sharedFlags = shareFlags,
    )
}

/**
 * Fields map one to one under new names, such as orderItem to order and mailboxId to mailboxKey.
 */
fun CategoryEntity.toUiMapper(): Category {
    return Category(
        name = displayName,
        color = color,
        textColor = textColor,
        id = this.id,
        accountKey = accountId,
        order = orderItem,
        deleted = isDeleted,
        syncId = syncId,
        mailboxKey = mailboxId,
    )
}
