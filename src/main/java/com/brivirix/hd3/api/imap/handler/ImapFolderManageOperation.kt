/*
 * Carries out folder move, rename, create and delete for one IMAP account. Each method builds the
 * matching job, runs it with call(account), and turns the returned status into an Int. Every
 * method follows the same mapping: a null mailbox argument gives -2, a SUCCESS status gives 1,
 * statuses 1 through 12 are returned unchanged, any other status gives -3, and an exception is
 * logged and gives -1. Delete is the one method that can run more than one job, retrying under new
 * names while ALREADY_EXIST comes back.
 */
package com.brivirix.hd3.api.imap.handler

import android.content.Context

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.ops.FolderManageOperation
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.StatusElement
import com.brivirix.hd3.api.imap.job.JobImapCreateFolder
import com.brivirix.hd3.api.imap.job.JobImapDeleteFolder
import com.brivirix.hd3.api.imap.job.JobImapMoveFolder
import com.brivirix.hd3.api.imap.job.JobImapRenameFolder
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.http.CommandAlarm

/**
 * Holds the context, account and domainFactory that every job is built from; the methods keep no
 * mutable state between calls.
 */
class ImapFolderManageOperation(private val context: Context, private val account: AccountEntity, private val commandAlarm: CommandAlarm, private val domainFactory: DomainFactory) : FolderManageOperation {

    /**
     * The same notifier instance is handed to every job this class starts.
     */
    private val noNotifier = CommandNotifier.NoNotifier

    /**
     * Built anew on each access, so every log line carries the account id as well as the tag.
     */
    private val logger: LogTimber.Tree
        get() = LogTimber.Forest.tag("IMAPFolderManage", account.id)

    override fun moveRootFolder(srcMailbox: MailboxEntity?): Int {
        try {
            if (srcMailbox == null) {
                logger.i("[MoveFolder] sourceMailbox not found")
                return -2
            }
            // A parentKey of -1 is taken to mean the folder is already at the root, so 1 is
            // returned without starting a job.
            if (srcMailbox.parentKey == -1L) {
                return 1
            }

            logger.i("MoveFolder start. [src = %s] -> [target = root folder]", srcMailbox.serverId)

            // Passing null as the target serverId is what sends the folder to the root, and the
            // display name is kept as it is.
            val job = JobImapMoveFolder(context, noNotifier, account, srcMailbox, null,
                srcMailbox.displayName, domainFactory)

            val code = job.call(account)

            if (code == StatusElement.SUCCESS.enumValue()) {
                logger.i("MoveFolder has finished. status = %d", code)
                return 1
            }

            logger.w("MoveFolder has failed. status = %d", code)

            // Example: a status of 7 is returned as 7, while a status of 40 or -5 becomes -3.
            when (code) {
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 -> return code
                else -> return -3
            }
        } catch (e: Exception) {
            // The stack trace is both printed and logged through wtf before the caller gets -1.
            e.printStackTrace()
            logger.wtf(e, "Exception :\n")
            return -1
        }

    }

    override fun moveFolder(srcMailbox: MailboxEntity?, targetMailbox: MailboxEntity?): Int {
        try {
            if (srcMailbox == null || targetMailbox == null) {
                logger.i("[MoveFolder] sourceMailbox or targetMailbox not found")
                return -2
            }
            // If the source already sits directly under the target, no job runs and the move
            // counts as done.
            if (srcMailbox.parentKey == targetMailbox.id) {
                return 1
            }

            logger.i("MoveFolder start. [src = %s] -> [target = %s]",
                srcMailbox.serverId, targetMailbox.serverId)

            // 6 is the trash folder type
            if (targetMailbox.type == 6) {
                logger.i("Should not be target folder (Trash folder)")
                return -2
            }

            // Unlike moveRootFolder, the target's serverId is passed here, and the folder keeps
            // its display name.
            val job = JobImapMoveFolder(context, noNotifier, account, srcMailbox,
                targetMailbox.serverId, srcMailbox.displayName, domainFactory)

            val code = job.call(account)

            if (code == StatusElement.SUCCESS.enumValue()) {
                logger.i("MoveFolder has finished. status = %d", code)
                return 1
            }

            logger.i("MoveFolder has failed. status = %d", code)

            when (code) {
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 -> return code
                else -> return -3
            }
        } catch (e: Exception) {
            e.printStackTrace()
            logger.wtf(e, "Exception :\n")
            return -1
        }

    }

    override fun renameFolder(mailbox: MailboxEntity?, folderName: String): Int {
        try {
            if (mailbox == null) {
                logger.i("[RenameFolder] mailbox not found")
                return -2
            }

            logger.i("RenameFolder start. [id:%s]", mailbox.serverId)

            // folderName goes straight to the job, and this method does no check for empty or
            // duplicate names.
            val job = JobImapRenameFolder(context, noNotifier, account, mailbox, folderName, domainFactory)

            val code = job.call(account)

            if (code == StatusElement.SUCCESS.enumValue()) {
                logger.i("RenameFolder has finished. status = %d", code)
                return 1
            }

            logger.i("RenameFolder has finished. failed = %d", code)

            when (code) {
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 -> return code
                else -> return -3
            }

        } catch (e: Exception) {
            e.printStackTrace()
            logger.wtf(e, "Exception :\n")
            return -1
        }

    }

    override fun createFolder(serverId: String?, folderName: String): Int {
        try {
            // serverId names the parent and may be null; it is logged and handed to the job as it
            // is.
            logger.i("CreateFolder start. [parentServerId:%s]", serverId)

            val job = JobImapCreateFolder(context, noNotifier, account, serverId, folderName,
                1, domainFactory)

            val code = job.call(account)

            if (code == StatusElement.SUCCESS.enumValue()) {
                logger.i("CreateFolder has finished. status = %d", code)
                return 1
            }

            logger.i("CreateFolder has failed. status = %d", code)

            when (code) {
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 -> return code
                else -> return -3
            }
        } catch (e: Exception) {
            e.printStackTrace()
            logger.wtf(e, "Exception :\n")
            return -1
        }

    }

    override fun deleteFolder(mailbox: MailboxEntity?): Int {
        try {
            if (mailbox == null) {
                logger.i("[DeleteFolder] mailbox not found")
                return -2
            }
            logger.i("DeleteFolder start. [serverId:%s]", mailbox.serverId)
            // Fetches, or creates, the type 6 mailbox for this account as the destination; a null
            // result ends the delete with -2 before any job runs.
            val destMailbox = domainFactory.mailboxRepository
                .getOrCreateMailboxByAccountIdAndType(
                    account.id,
                    6
                )

            if (destMailbox == null) {
                logger.i("[DeleteFolder] TrashFolder not found")
                return -2
            }

            val orgName = mailbox.displayName
            var folderName = orgName
            var code: Int = StatusElement.SUCCESS.enumValue()
            // Deleting moves the folder to the trash; while a folder with the same
            // name already exists there, retry with a suffixed name.

            val maxLoop = 10
            var loop = 0
            // At most ten jobs run, each with the current folderName, while the mailbox and
            // destination stay the same.
            while (loop < maxLoop) {

                val job = JobImapDeleteFolder(context, noNotifier, account, mailbox, destMailbox,
                    folderName, domainFactory)

                // code keeps the latest status so the value after the loop can be chosen from it.
                code = job.call(account)

                if (code == StatusElement.SUCCESS.enumValue()) {
                    logger.i("DeleteFolder has finished. status = %d", code)
                    return 1
                } else if (code == StatusElement.ALREADY_EXIST.enumValue()) {
                    // The suffix is built from the original name and the loop count, not from the
                    // last name tried. So "Work" is tried as Work, then Work_0, Work_1, and so on
                    // up to Work_8.
                    folderName = StringBuilder(orgName).append('_').append(loop).toString()
                    logger.i("[ALREADY_EXIST] DeleteFolder has failed. status = %d, [serverId:%s]",
                        code, mailbox.serverId)
                } else {
                    logger.i("DeleteFolder has failed. status = %d", code)
                    when (code) {
                        1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 -> return code
                        else -> return -3
                    }
                }
                loop++
            }

            // Reached only after ten ALREADY_EXIST results in a row, because any other status
            // returns inside the loop; the result is then 2.
            return if (code == StatusElement.ALREADY_EXIST.enumValue()) 2 else -3

        } catch (e: Exception) {
            e.printStackTrace()
            logger.wtf(e, "Exception :\n")
            return -1
        }

    }


}
