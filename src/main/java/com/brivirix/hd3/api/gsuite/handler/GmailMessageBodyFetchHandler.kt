/*
 * Lets the shared MessageBodyFetchHandler fetch Gmail message bodies. The inner handler is built
 * with this object as its callback, and performSync simply forwards to it. That handler then calls
 * createExecutor to get the job that does the actual fetch. The job is a
 * GmailJobFetchSMIMEItemOperation built from the mailbox, the message and the file carried in the
 * fetch parameters.
 */
package com.brivirix.hd3.api.gsuite.handler

import android.content.Context

import com.brivirix.hd3.api.base.JobExecutor
import com.brivirix.hd3.api.base.handler.BaseSyncHandler
import com.brivirix.hd3.api.base.handler.MessageBodyFetchHandler
import com.brivirix.hd3.api.base.handler.MessageFetchHandler
import com.brivirix.hd3.api.base.ops.MessageBodyFetchOperation
import com.brivirix.hd3.api.gsuite.job.GmailJobFetchSMIMEItemOperation
import com.brivirix.hd3.api.gsuite.ops.GmailOperation
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.exception.JobCommonException
import com.brivirix.hd3.domain.http.CommandAlarm

import java.io.IOException
import java.util.Properties

/**
 * Handler that loads the body content of Gmail messages.
 */
class GmailMessageBodyFetchHandler(context: Context?,
                                   account: AccountEntity?,
                                   mailbox: MailboxEntity?,
                                   commandAlarm: CommandAlarm?,
                                   domainFactory: DomainFactory)
    : GmailOperation(context, account, mailbox, commandAlarm, domainFactory), BaseSyncHandler.Callback<MessageFetchHandler.Param>,
    MessageBodyFetchOperation {

    /**
     * Assigned once in the init block. Every performSync call is routed through it.
     */
    private val mHandler: MessageBodyFetchHandler

    override fun performSync(message: MessageEntity, fullFetch: Boolean): Int {
        return mHandler.performSync(message, fullFetch)
    }

    @Throws(IOException::class)
    override fun createExecutor(service: CommandAlarm?, account: AccountEntity?, mailbox: MailboxEntity?,
                                message: MessageEntity, param: MessageFetchHandler.Param?): JobExecutor {
        // Fetch parameters are required; a null param is treated as an impossible state and throws
        // the error built by NPDebug.shouldNotBeHere().
        return if (param == null) {
            throw NPDebug.shouldNotBeHere()
        } else GmailJobFetchSMIMEItemOperation(mContext, this, mailbox, message, param.file, mDomainFactory)
    }

    @Throws(JobCommonException::class)
    override fun getAuthInfo(auth: Boolean): Properties? {
        return null
    }

    /**
     * The init block runs after the GmailOperation constructor, so the inner handler receives an
     * object whose base state is already set.
     */
    init {
        mHandler = MessageBodyFetchHandler(context, account, mailbox, commandAlarm, domainFactory, this)
    }
}
