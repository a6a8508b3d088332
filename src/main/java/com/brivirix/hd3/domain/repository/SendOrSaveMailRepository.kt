/*
 * Declares draft saving and sending of a UiEmail under an account. Both are suspend functions that
 * return a Long and declare MessagingException. A synchronous call yields a LabelResult for a
 * message in a mailbox.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.exception.MessagingException
import com.brivirix.hd3.domain.model.LabelResult
import com.brivirix.hd3.domain.model.UiEmail

interface SendOrSaveMailRepository {

    @Throws(MessagingException::class)
    suspend fun uiSaveDraftMessage(accountId: Long, uiEmail: UiEmail): Long

    @Throws(MessagingException::class)
    suspend fun uiSendDraftMessage(accountId: Long, uiEmail: UiEmail): Long

    fun createCategory(message: MessageEntity, mailbox: MailboxEntity): LabelResult
}
