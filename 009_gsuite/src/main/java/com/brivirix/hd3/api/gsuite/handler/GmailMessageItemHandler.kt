/*
 * Empties a mailbox or looks up a single message for a Gmail account, building on the shared
 * GmailOperation state (repositories, network manager, context, account). Both operations check
 * the network manager first and give up with a failure value if there is no connection. Emptying
 * runs a GmailJobEmptyFolder job to completion on the calling thread and reports the outcome as an
 * EmailServiceStatus integer code. Message lookup hands the server id to a FindMessageDelegate and
 * returns its boolean result.
 */
package com.brivirix.hd3.api.gsuite.handler

import android.content.Context

import com.brivirix.hd3.api.base.ops.MessageItemOperation
import com.brivirix.hd3.api.base.protocol.command.CommandInterruptStatus
import com.brivirix.hd3.api.gsuite.job.GmailJobEmptyFolder
import com.brivirix.hd3.api.gsuite.job.delegate.FindMessageDelegate
import com.brivirix.hd3.api.gsuite.ops.GmailOperation
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.exception.JobCommonException
import com.brivirix.hd3.domain.http.CommandAlarm
import com.brivirix.hd3.domain.status.EmailServiceStatus

import kotlinx.coroutines.runBlocking

import so.rework.app.desktop.BuildConfig

class GmailMessageItemHandler(
    context: Context?,
    account: AccountEntity?,
    commandAlarm: CommandAlarm?,
    domainFactory: DomainFactory?
) : GmailOperation(context, account, commandAlarm, domainFactory), MessageItemOperation {

    /**
     * Checks run in a fixed order: the -1 id, then the mailbox lookup, then the type rule, then
     * the network. The first failing check decides the code. For example, in a release build a
     * type 3 mailbox gets MAILBOX_IS_NOT_READY even when offline, because the type check comes
     * before the network check.
     */
    override fun emptyFolderContents(mailboxId: Long, deleteSubFolders: Boolean): Int {
        if (mailboxId == -1L) {
            return EmailServiceStatus.GeneralErrors.INVALID_ARGUMENT
        }
        val mailbox = mMailboxRepository.getMailbox(mailboxId) ?: return EmailServiceStatus.GeneralErrors.INVALID_ARGUMENT
        // Outside debug builds only mailbox types 6 and 7 can be emptied
        return if (!BuildConfig.DEBUG && mailbox.type != 6
                && mailbox.type != 7) {
            EmailServiceStatus.GeneralErrors.MAILBOX_IS_NOT_READY
        } else if (!mNetworkManager.getNetworkConnected()) {
            EmailServiceStatus.GeneralErrors.NETWORK_UNREACHABLE
        } else try {
            val job = GmailJobEmptyFolder(
                mContext, this,
                mailbox, deleteSubFolders, mDomainFactory
            )
            // runBlocking holds the calling thread until the job's suspending run returns, and
            // that return value becomes the status code of this method.
            runBlocking { job.run(mAccount) }
        } catch (e: JobCommonException) {
            e.printStackTrace()
            EmailServiceStatus.GeneralErrors.GENERAL_IO_FAILURE
        } catch (e: Exception) {
            e.printStackTrace()
            EmailServiceStatus.EAS_CLIENT_ERROR
        }
    }

    override fun moveAlways(dstMailboxId: Long, messageId: Long): Int {
        return 0
    }

    override fun addMessageIfFindMessage(accountId: Long, messageServerId: String): Boolean {
        if (!mNetworkManager.getNetworkConnected()) {
            return false
        }
        // The delegate is built fresh for each lookup and is given this handler and the current
        // account.
        val delegate = FindMessageDelegate(
            mContext, mDomainFactory, NoNotifier,
            this, mAccount
        )
        return delegate.findItem(messageServerId)
    }
}
