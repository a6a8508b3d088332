/*
 * Turns folder requests for a Gmail account (move to root, move under another folder, rename,
 * create, delete) into Gmail folder jobs and reduces each job's outcome to one Int. Each public
 * method checks its inputs, builds the matching job with the shared notifier and domain factory,
 * and then blocks the calling thread in runBlocking until the job's run returns a status. A status
 * equal to StatusElement.SUCCESS becomes 1, statuses 1 through 12 are passed back unchanged, and
 * any other status becomes -3. A missing input gives -2 and a caught exception gives -1. The
 * handler holds only its constructor values and the notifier, so the methods need no particular
 * call order.
 */
package com.brivirix.hd3.api.gsuite.handler

import android.content.Context

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.ops.FolderManageOperation
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.StatusElement
import com.brivirix.hd3.api.gsuite.job.GmailJobCreateFolder
import com.brivirix.hd3.api.gsuite.job.GmailJobDeleteFolder
import com.brivirix.hd3.api.gsuite.job.GmailJobMoveFolder
import com.brivirix.hd3.api.gsuite.job.GmailJobRenameFolder
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.http.CommandAlarm

import kotlinx.coroutines.runBlocking

class GmailFolderManageHandler(
    private val context: Context,
    private val account: AccountEntity,
    private val commandAlarm: CommandAlarm, // Never used
    private val domainFactory: DomainFactory
) : FolderManageOperation {

    /**
     * A tagged tree is fetched again on every access, so each log line carries FOLDER_TAG and the
     * account id.
     */
    private val logger: LogTimber.Tree
        get() = LogTimber.Forest.tag(FOLDER_TAG, account.id)

    /**
     * Passed to every job this handler creates in place of a real notifier.
     */
    private val noNotifier = CommandNotifier.NoNotifier

    /**
     * Moves a folder to the top level by giving the job a null target server id.
     */
    override fun moveRootFolder(srcMailbox: MailboxEntity?): Int {
        try {
            if (srcMailbox == null) {
                logger.i("[MoveFolder] sourceMailbox not found")
                return -2
            }

            // A parentKey of -1 is treated as a folder that already sits at the root, so 1 is
            // returned without building a job.
            if (srcMailbox.parentKey == -1L) {
                // No changes.
                return 1
            }

            logger.i("MoveFolder start. [src = %s] -> [target = root folder]", srcMailbox.serverId)

            val job = GmailJobMoveFolder(context, noNotifier, account, srcMailbox, null, domainFactory)
            // runBlocking makes the current thread wait until the suspending job finishes, so
            // calling this from a thread that must stay responsive stalls that thread.
            val status = runBlocking { job.run(account) }
            if (status == StatusElement.SUCCESS.enumValue()) {
                logger.i("MoveFolder has finished. status = %d", status)
                return 1
            } else {
                logger.w("MoveFolder has failed. status = %d", status)
            }

            // Reached only when the status was not SUCCESS: a status in 1..12 is handed back as
            // is, so 7 stays 7, while 0 or 99 both become -3.
            return when (status) {
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 -> status
                else -> -3
            }

        } catch (e: Exception) {
            e.printStackTrace()
            logger.wtf(e, "Exception :\n")
        }

        // Reached only after an exception was caught, because every other path returns inside the
        // try.
        return -1
    }

    override fun moveFolder(srcMailbox: MailboxEntity?, targetMailbox: MailboxEntity?): Int {
        try {
            if (srcMailbox == null || targetMailbox == null) {
                logger.i("[MoveFolder] sourceMailbox or targetMailbox not found")
                return -2
            }
            // Moving a folder under the parent it already has is reported as success without any
            // job running.
            if (srcMailbox.parentKey == targetMailbox.id) {
                return 1
            }

            logger.i("MoveFolder start. [src = %s] -> [target = %s]",
                srcMailbox.serverId, targetMailbox.serverId)

            // Type 6 is the trash folder
            if (targetMailbox.type == 6) {
                // A trash folder (type 6) is refused as a target before any job is built, giving
                // -2.
                logger.i("Should not be target folder (Trash folder)")
                return -2
            }

            val job = GmailJobMoveFolder(
                context,
                noNotifier,
                account,
                srcMailbox,
                targetMailbox.serverId,
                domainFactory
            )
            val status = runBlocking { job.run(account) }
            if (status == StatusElement.SUCCESS.enumValue()) {
                logger.i("MoveFolder has finished. status = %d", status)
                return 1
            } else {
                logger.i("MoveFolder has failed. status = %d", status)
            }

            return when (status) {
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 -> status
                else -> -3
            }
        } catch (e: Exception) {
            e.printStackTrace()
            logger.wtf(e, "Exception :\n" )
        }

        return -1
    }

    /**
     * Only a null mailbox is rejected up front; folderName goes to the job without any check here.
     */
    override fun renameFolder(mailbox: MailboxEntity?, folderName: String): Int {
        try {
            if (mailbox == null) {
                logger.i("[RenameFolder] mailbox not found")
                return -2
            }

            logger.i("RenameFolder start. [id:%s]", mailbox.serverId)

            val job = GmailJobRenameFolder(context, noNotifier, account, mailbox, folderName, domainFactory)
            val status = runBlocking { job.run(account) }
            if (status == StatusElement.SUCCESS.enumValue()) {
                logger.i("RenameFolder has finished. status = %d", status)
                return 1
            } else {
                logger.i("RenameFolder has finished. failed = %d", status)
            }

            return when (status) {
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 -> status
                else -> -3
            }

        } catch (e: Exception) {
            e.printStackTrace()
            logger.wtf(e, "Exception :\n" )
        }

        return -1
    }

    /**
     * Nothing is validated before the job is built, so a null parent server id goes straight to
     * GmailJobCreateFolder.
     */
    override fun createFolder(serverId: String?, folderName: String): Int {
        try {
            logger.i("CreateFolder start. [parentServerId:%s]", serverId)

            // serverId is the parent's server id; the constant 1 is passed unchanged on every
            // create.
            val job = GmailJobCreateFolder(context, noNotifier, account, serverId, folderName,  1, domainFactory)
            val status = runBlocking { job.run(account) }
            if (status == StatusElement.SUCCESS.enumValue()) {
                logger.i("CreateFolder has finished. status = %d", status)
                return 1
            } else {
                logger.i("CreateFolder has failed. status = %d", status)
            }

            return when (status) {
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 -> status
                else -> -3
            }

        } catch (e: Exception) {
            e.printStackTrace()
            logger.wtf(e, "Exception :\n" )
        }

        return -1
    }

    override fun deleteFolder(mailbox: MailboxEntity?): Int {
        try {
            if (mailbox == null) {
                logger.i("[DeleteFolder] mailbox not found")
                return -2
            }

            logger.i("DeleteFolder start. [serverId:%s]", mailbox.serverId)


            // Type 6 is the trash folder
            val trashFolder = domainFactory.mailboxRepository.getOrCreateMailboxByAccountIdAndType(
                account.id,
                6
            )

            // The trash mailbox of type 6 is fetched or created first; if the repository still
            // returns null, the delete stops with -2 and no job runs.
            if (trashFolder == null) {
                logger.i("[DeleteFolder] TrashFolder not found")
                return -2
            }

            // Only the mailbox to delete is handed to the job; the trash mailbox looked up above
            // is not passed on.
            val job = GmailJobDeleteFolder(context, noNotifier, account, mailbox, domainFactory)

            val status = runBlocking { job.run(account) }
            if (status == StatusElement.SUCCESS.enumValue()) {
                logger.i("DeleteFolder has finished. status = %d", status)
                return 1
            } else {
                logger.i("DeleteFolder has failed. status = %d", status)
            }

            return when (status) {
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 -> status
                else -> -3
            }

        } catch (e: Exception) {
            e.printStackTrace()
            logger.wtf(e, "Exception :\n")
        }
        return -1
    }

    companion object {
        private const val FOLDER_TAG = "GmailFolderManageHandler"
    }
}
