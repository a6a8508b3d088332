/*
 * Sends the account's outbox over EWS. The public entry points each take one class-wide lock and
 * pass the call to SendMailDelegate. The delegate calls back into the SendMailHandler methods,
 * which all funnel into send: the message's MIME file becomes a new EmailMessage that is sent and
 * saved. Meeting forwards go through the EWS manager, and findMessage looks up a message in Sent
 * Items by topic.
 */
package com.brivirix.hd3.api.ews.ops

import android.content.Context
import com.brivirix.hd3.api.base.ops.SendMessageOperation
import com.brivirix.hd3.api.base.ops.delegate.SendMailDelegate
import com.brivirix.hd3.api.ews.command.EWSCommandBase
import com.brivirix.hd3.api.ews.exception.EWSCommonException
import com.brivirix.hd3.api.ews.job.EWSJobOperation
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.http.CommandAlarm
import com.brivirix.hd3.domain.model.OriginalMessageInfo
import com.brivirix.hd3.domain.platform.NxMIMEBuilder
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName
import microsoft.exchange.webservices.data.core.service.item.EmailMessage
import microsoft.exchange.webservices.data.property.complex.FolderId
import microsoft.exchange.webservices.data.property.complex.MimeContent
import microsoft.exchange.webservices.data.search.ItemView

/**
 * Sends an EWS account's outbox: SendMailDelegate runs it and hands each message's MIME here, which
 * goes to the server as a new message sent with a copy kept in Sent Items (CreateItem,
 * SendAndSaveCopy). A reply or forward goes the same way, its MIME already holding the original.
 */
class EWSMailSender(
    context: Context, account: AccountEntity, outbox: MailboxEntity, commandAlarm: CommandAlarm?,
    delaySender: SendMailDelegate.DelaySender, factory: DomainFactory,
) : EWSOperations(context, account, commandAlarm, factory), SendMailDelegate.SendMailHandler, SendMessageOperation {
    /**
     * The delegate is built with the address of the account's receiving host auth and with this
     * sender as its handler.
     */
    private val delegate = SendMailDelegate(context, account, outbox,
        factory.accountRepository.getOrCreateHostAuthRecv(account).address, delaySender, factory, this)

    /**
     * The lock is in the companion object, so sends of every EWSMailSender instance, across all
     * accounts, run one at a time.
     */
    override fun performSync(canNotify: Boolean): Int = synchronized(LOCK) { delegate.performSync(canNotify) }

    override fun performDelaySync(canNotify: Boolean) = synchronized(LOCK) { delegate.performDelaySync(canNotify) }

    override fun sendMail(messageId: Long, requestSync: Boolean): Int = synchronized(LOCK) { delegate.sendMail(messageId, requestSync) }

    private fun send(mimeBuilder: NxMIMEBuilder): Int {
        // Reads the whole MIME file into memory, and the use block closes the stream even when
        // reading fails.
        val mime = mimeBuilder.mimeFile.newBufferedInputStream().use { it.readBytes() }
        // The job's status becomes the send's result code. The MIME is tagged UTF-8 and sent as it
        // stands, so its recipients, subject and quoted original all come from it.
        return EWSJobOperation(mContext, this, mDomainFactory, EWSCommandBase.EWSCommand.UP_SYNC_FOLDER_ITEMS) { task, _ ->
            EmailMessage(task.service).apply { mimeContent = MimeContent("UTF-8", mime) }.sendAndSaveCopy()
        }.run(mAccount, properties)
    }

    /**
     * New mail, replies and forwards all take the same path; their other arguments do not affect
     * the request.
     */
    override fun normalSendMail(message: MessageEntity, mimeBuilder: NxMIMEBuilder, connectedAccountId: String?, newIRMTemplateId: String?,
                                isSaveInSent: Boolean, disconnectTimeout: Int, isWriteTimedoutSupportedBySystem: Boolean): Int = send(mimeBuilder)

    override fun smartReplySendMail(message: MessageEntity, mimeBuilder: NxMIMEBuilder, connectedAccountId: String?, newIRMTemplateId: String?,
                                    isReplaceMime: Boolean, referenceInfo: OriginalMessageInfo?, isSaveInSent: Boolean, disconnectTimeout: Int,
                                    isWriteTimedoutSupportedBySystem: Boolean): Int = send(mimeBuilder)

    override fun smartForwardSendMail(message: MessageEntity, mimeBuilder: NxMIMEBuilder, connectedAccountId: String?, newIRMTemplateId: String?,
                                      isReplaceMime: Boolean, referenceInfo: OriginalMessageInfo?, v16Body: String?, v16BodyType: String?,
                                      v16Forwardees: HashMap<String, String>?, isSaveInSent: Boolean, disconnectTimeout: Int,
                                      isWriteTimedoutSupportedBySystem: Boolean): Int = send(mimeBuilder)

    /**
     * Sending a meeting forward depends on the reference info and forwardees, not on a MIME file.
     */
    override fun sendMeetingForward(referenceInfo: OriginalMessageInfo, v16Forwardees: HashMap<String, String>, v16Body: String, v16BodyType: String): Int =
        mDomainFactory.eWSManager.sendMeetingForward(mAccount, mCommandAlarm, referenceInfo, v16Body, v16BodyType, v16Forwardees)

    /** The id of the newest message in Sent Items of that conversation topic, null when there is none. */
    override fun findMessage(account: AccountEntity, conversationId: String?, conversationIndex: String?, dateReceived: Long, threadTopic: String?): String? {
        // Set inside the job's lambda, and stays null when the search finds nothing.
        var found: String? = null
        try {
            // Searches Sent Items with the query "Subject:(topic)" and asks for one item. A null
            // topic searches "Subject:()". The search runs with the account passed in, not with
            // this sender's own account.
            EWSJobOperation(mContext, this, mDomainFactory, EWSCommandBase.EWSCommand.FIND_ITEM) { task, _ ->
                found = task.service.findItems(FolderId(WellKnownFolderName.SentItems), "Subject:(${threadTopic ?: ""})", ItemView(1))
                    .items.firstOrNull()?.id?.uniqueId
            }.run(account, createProperties(mDomainFactory, account))
        } catch (e: EWSCommonException) {
            // A failed search counts as no match rather than an error.
            return null
        }
        return found
    }

    companion object {
        /** One send at a time, as the outbox runs. */
        private val LOCK = Any()
    }
}
