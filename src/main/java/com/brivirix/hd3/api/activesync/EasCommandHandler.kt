/*
 * Gives the sync engine the ActiveSync CommandHandler for one account. folderSync runs a real
 * FolderSync, while every factory method returns the shared NotOfferedOperations object. Callers
 * therefore get EmailServiceStatus.SERVER_NOT_SUPPORTED, zero counts or no-ops from everything
 * except the folder list. The context, account and factory given here reach only
 * FolderSyncHandler.
 */
package com.brivirix.hd3.api.activesync

import android.content.Context
import com.brivirix.hd3.api.base.ops.FolderManageOperation
import com.brivirix.hd3.api.base.ops.MessageBodyFetchOperation
import com.brivirix.hd3.api.base.ops.MessageFetchSMIMEOperation
import com.brivirix.hd3.api.base.ops.MessageItemOperation
import com.brivirix.hd3.api.base.ops.SearchMessageOperation
import com.brivirix.hd3.api.base.ops.SendMessageOperation
import com.brivirix.hd3.api.base.ops.delegate.SendMailDelegate
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.http.CommandAlarm
import com.brivirix.hd3.domain.model.EasCommandType
import com.brivirix.hd3.engine.CommandHandler
import com.brivirix.hd3.engine.IMailboxSyncHandler
import com.brivirix.hd3.engine.eas.handler.FolderSyncHandler

/**
 * The engine's handler of an ActiveSync account: its folder list through FolderSyncHandler (the
 * FolderSync command). ActiveSync's other commands have no job here, so the rest answers as not
 * offered.
 */
class EasCommandHandler(
    private val context: Context,
    private val account: AccountEntity,
    private val factory: DomainFactory,
) : CommandHandler {
    /**
     * A new FolderSyncHandler is built on each call, with CommandAlarm.noAlarm, and its
     * doFolderSync result is returned unchanged as this handler's status.
     */
    override fun folderSync(): Int = FolderSyncHandler(context, account, CommandAlarm.noAlarm, factory).doFolderSync()

    /**
     * The mailbox and syncFrom are ignored, and every mailbox gets the same stateless object,
     * whose syncs change nothing and report zero changes.
     */
    override fun createMailboxSyncHandler(mailbox: MailboxEntity, syncFrom: String?): IMailboxSyncHandler = NotOfferedOperations

    override fun createSendMessageOperation(outbox: MailboxEntity, delaySender: SendMailDelegate.DelaySender): SendMessageOperation = NotOfferedOperations

    override fun createFolderManageOperation(): FolderManageOperation = NotOfferedOperations

    override fun createSearchMessageOperation(): SearchMessageOperation = NotOfferedOperations

    override fun createMessageBodyFetchOperation(mailbox: MailboxEntity): MessageBodyFetchOperation = NotOfferedOperations

    override fun createMessageFetchSMIMEOperation(type: EasCommandType, mailbox: MailboxEntity): MessageFetchSMIMEOperation = NotOfferedOperations

    override fun createMessageItemOperation(): MessageItemOperation = NotOfferedOperations
}
