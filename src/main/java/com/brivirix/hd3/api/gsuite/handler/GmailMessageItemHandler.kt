/*
 * Carries out mailbox-level Gmail actions for one account by validating input, checking
 * connectivity and then running a job synchronously. emptyFolderContents and markAllAsRead follow
 * the same path. A mailbox id of -1 or an unknown mailbox returns INVALID_ARGUMENT. Being offline
 * returns NETWORK_UNREACHABLE. Otherwise the job's status is returned, with JobCommonException
 * mapped to GENERAL_IO_FAILURE and any other Exception mapped to EAS_CLIENT_ERROR.
 * addMessageIfFindMessage passes the server id to FindMessageDelegate and returns its boolean.
 */
package com.brivirix.hd3.api.gsuite.handler

import android.content.Context
import com.brivirix.hd3.api.base.ops.MessageItemOperation
import com.brivirix.hd3.api.gsuite.job.GmailJobEmptyFolder
import com.brivirix.hd3.api.gsuite.job.GmailJobMarkAllAsRead
import com.brivirix.hd3.api.gsuite.job.delegate.FindMessageDelegate
import com.brivirix.hd3.api.gsuite.ops.GmailOperation
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.exception.JobCommonException
import com.brivirix.hd3.domain.http.CommandAlarm
import com.brivirix.hd3.domain.status.EmailServiceStatus
import kotlinx.coroutines.runBlocking
import so.rework.app.desktop.BuildConfig

class GmailMessageItemHandler(
    context: Context?, account: AccountEntity?,
    commandAlarm: CommandAlarm?, domainFactory: DomainFactory?
) : GmailOperation(context, account, commandAlarm, domainFactory),
    MessageItemOperation {

    override fun emptyFolderContents(mailboxId: Long, deleteSubFolders: Boolean): Int {
        // The -1 sentinel is rejected before any repository lookup is made.
        if (mailboxId == -1L) {
            // It is an invalid mailbox id.
            return EmailServiceStatus.GeneralErrors.INVALID_ARGUMENT
        }

        val mailbox = mMailboxRepository.getMailbox(mailboxId) ?: return EmailServiceStatus.GeneralErrors.INVALID_ARGUMENT

        // Release builds only allow emptying mailboxes of type 6 or 7
        if (!BuildConfig.DEBUG) {
            // Debug builds skip this gate, so any mailbox type can be emptied there. In release
            // builds this check runs before the network check, so a wrong type reports
            // MAILBOX_IS_NOT_READY even when offline.
            if (mailbox.type != 6 &&
                mailbox.type != 7) {
                return EmailServiceStatus.GeneralErrors.MAILBOX_IS_NOT_READY
            }
        }

        if (!mNetworkManager.getNetworkConnected()) {
            return EmailServiceStatus.GeneralErrors.NETWORK_UNREACHABLE
        }

        // This initial 0 never reaches the caller: it is overwritten either by the job's result or
        // by one of the catch branches.
        var status = 0
        try {
            val emptyFolderJob = GmailJobEmptyFolder(mContext, this, mailbox, deleteSubFolders, mDomainFactory)
            status = runBlocking {
                emptyFolderJob.run(mAccount)
            }
        } catch (e: JobCommonException) {
            e.printStackTrace()
            // JobCommonException is caught before the generic Exception, so job-level failures map
            // to an IO failure and not to a client error.
            status = EmailServiceStatus.GeneralErrors.GENERAL_IO_FAILURE
        } catch (e: Exception) {
            e.printStackTrace()
            status = EmailServiceStatus.EAS_CLIENT_ERROR
        }

        return status
    }

    override fun moveAlways(dstMailboxId: Long, messageId: Long): Int {
        return 0
    }

    /**
     * Looks up the message by its server id through [FindMessageDelegate].
     */
    override fun addMessageIfFindMessage(accountId: Long, messageServerId: String): Boolean {
        // Being offline returns false without building the delegate, so the caller cannot tell it
        // apart from a message that was not found.
        if (!mNetworkManager.getNetworkConnected()) {
            return false
        }

        // The delegate is given this handler and the account, and findItem's result is returned
        // unchanged.
        val delegate = FindMessageDelegate(
            mContext, mDomainFactory, NoNotifier, this, mAccount)
        return delegate.findItem(messageServerId)
    }

    /**
     * Marks all messages in the mailbox as read.
     */
    override fun markAllAsRead(mailboxId: Long): Int {
        if (mailboxId == -1L) {
            // It is an invalid mailbox id.
            return EmailServiceStatus.GeneralErrors.INVALID_ARGUMENT
        }

        val mailbox = mMailboxRepository.getMailbox(mailboxId) ?: return EmailServiceStatus.GeneralErrors.INVALID_ARGUMENT

        if (!mNetworkManager.getNetworkConnected()) {
            return EmailServiceStatus.GeneralErrors.NETWORK_UNREACHABLE
        }

        var status = 0
        try {
            val job = GmailJobMarkAllAsRead(mContext, this, mailbox, mDomainFactory)
            // The job's status becomes the return value unless an exception is thrown.
            val job2 = runBlocking {
                job.run(mAccount)
            }

            status = job2
        } catch (e: JobCommonException) {
            e.printStackTrace()
            status = EmailServiceStatus.GeneralErrors.GENERAL_IO_FAILURE
        } catch (e: Exception) {
            e.printStackTrace()
            status = EmailServiceStatus.EAS_CLIENT_ERROR
        }

        return status
    }
}
