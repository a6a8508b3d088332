/*
 * Forwards performSync to a shared MessageBodyFetchHandler, which is built with this object as its
 * callback. The EWS side therefore supplies only the download job (createExecutor) and the
 * connection properties (getAuthInfo). The shared handler calls both while it syncs, then parses
 * the file that the job has written.
 */
package com.brivirix.hd3.api.ews.handler

import android.content.Context
import com.brivirix.hd3.api.base.JobExecutor
import com.brivirix.hd3.api.base.handler.BaseSyncHandler
import com.brivirix.hd3.api.base.handler.MessageBodyFetchHandler
import com.brivirix.hd3.api.base.handler.MessageFetchHandler
import com.brivirix.hd3.api.base.ops.MessageBodyFetchOperation
import com.brivirix.hd3.api.ews.command.EWSCommandBase
import com.brivirix.hd3.api.ews.job.EWSJobOperation
import com.brivirix.hd3.api.ews.ops.EWSOperations
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.http.CommandAlarm
import microsoft.exchange.webservices.data.core.PropertySet
import microsoft.exchange.webservices.data.core.service.item.Item
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema
import microsoft.exchange.webservices.data.property.complex.ItemId
import java.util.Properties

/**
 * Loads an EWS message's body: the item's MIME content (GetItem) goes into the fetch file, from
 * which the shared body fetch stores its body, parts and headers.
 */
class EWSMessageBodyFetchHandler(context: Context, account: AccountEntity, mailbox: MailboxEntity, commandAlarm: CommandAlarm?, factory: DomainFactory) :
    EWSOperations(context, account, commandAlarm, factory), MessageBodyFetchOperation, BaseSyncHandler.Callback<MessageFetchHandler.Param> {
    /**
     * Built once per handler with this object as its callback, so every fetch uses the same
     * account and mailbox.
     */
    private val handler = MessageBodyFetchHandler(context, account, mailbox, commandAlarm, factory, this)

    override fun performSync(message: MessageEntity, fullFetch: Boolean): Int = handler.performSync(message, fullFetch)

    override fun createExecutor(alarm: CommandAlarm?, account: AccountEntity, mailbox: MailboxEntity?, message: MessageEntity,
                                param: MessageFetchHandler.Param): JobExecutor =
        EWSJobOperation(mContext, this, mDomainFactory, EWSCommandBase.EWSCommand.SYNC_FOLDER_ITEMS) { task, _ ->
            val item = Item.bind(task.service, ItemId(message.serverId), PropertySet(ItemSchema.MimeContent))
            // The work never sets an error code, so the job reports 0 unless the bind or the write
            // throws; use closes the stream in either case.
            param.file.newBufferedOutputStream().use { it.write(item.mimeContent.content) }
        }

    /**
     * usedPolicyKey is ignored, and the same connection properties are always returned.
     */
    override fun getAuthInfo(usedPolicyKey: Boolean): Properties = properties
}
