/*
 * Each folder operation hands a closure to change, which runs it as a single EWSJobOperation with
 * the handler's connection properties. A ServiceResponseException thrown by the closure is caught
 * inside the job and turned into the job's error code, so the server's refusals come back as
 * statuses rather than exceptions. Only after a success is the shared folder hierarchy synced, and
 * only then is 1 returned.
 */
package com.brivirix.hd3.api.ews.handler

import android.content.Context
import com.brivirix.hd3.api.base.ops.FolderManageOperation
import com.brivirix.hd3.api.ews.command.EWSCommandBase
import com.brivirix.hd3.api.ews.exception.EWSCommonException
import com.brivirix.hd3.api.ews.job.EWSJobOperation
import com.brivirix.hd3.api.ews.ops.EWSOperations
import com.brivirix.hd3.api.ews.ops.EWSSharedFolder
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.http.CommandAlarm
import com.brivirix.hd3.domain.model.ews.EWSClassType
import microsoft.exchange.webservices.data.core.PropertySet
import microsoft.exchange.webservices.data.core.enumeration.misc.error.ServiceError
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName
import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceResponseException
import microsoft.exchange.webservices.data.core.service.folder.Folder
import microsoft.exchange.webservices.data.property.complex.FolderId

/**
 * Creates, renames, moves and deletes an EWS account's folders on its server (CreateFolder,
 * UpdateFolder, MoveFolder, DeleteFolder), then syncs its folder list so that the local folders
 * follow. Each returns the FolderHierarchy status: 1 for success, 2 when a folder of that name
 * exists, 4 when the folder is gone, 6 for another refusal; a failure to reach the server gives
 * its status.
 */
class EWSFolderManageHandler(context: Context, account: AccountEntity, commandAlarm: CommandAlarm?, factory: DomainFactory) :
    EWSOperations(context, account, commandAlarm, factory), FolderManageOperation {

    /**
     * Runs the work inside one job. Status 0 is turned into 1, but only after the hierarchy sync.
     * Any other status, such as the 2, 4 or 6 set below, is returned as it is. An
     * EWSCommonException thrown anywhere in the try returns its status instead of propagating.
     */
    private fun change(work: (com.brivirix.hd3.api.ews.task.EWSTask) -> Unit): Int = try {
        val status = EWSJobOperation(mContext, this, mDomainFactory, EWSCommandBase.EWSCommand.GET_SHARED_CALENDAR_FOLDERS) { task, result ->
            try {
                work(task)
            } catch (e: ServiceResponseException) {
                // Keeping the exception lets the job's error details carry the server's message.
                result.exception = e
                result.errorCode = when (e.errorCode) {
                    ServiceError.ErrorFolderExists -> 2
                    // A missing item also counts as a missing folder, so binding the id of a
                    // folder that is already gone gives 4.
                    ServiceError.ErrorFolderNotFound, ServiceError.ErrorItemNotFound -> 4
                    else -> 6
                }
            }
        }.run(mAccount, properties)
        if (status == 0) {
            val hostAuth = mDomainFactory.accountRepository.getOrCreateHostAuthRecv(mAccount)
            // Runs after the server change has succeeded. If the sync throws an
            // EWSCommonException, the catch below returns that status even though the change was
            // already made on the server.
            EWSSharedFolder(mContext, mAccount, mCommandAlarm, mDomainFactory).syncFolderHierarchy(EWSClassType.ALL_SHARED_FOLDERS, null, mAccount, hostAuth, null)
            1
        } else {
            status
        }
    } catch (e: EWSCommonException) {
        e.statusCode
    }

    /**
     * A null, empty or "0" server id means the mailbox root, MsgFolderRoot; any other value is
     * parsed as an EWS folder id. This is why moveRootFolder's folderId(null) moves a folder to
     * the top level.
     */
    private fun folderId(serverId: String?) =
        if (serverId.isNullOrEmpty() || serverId == "0") FolderId(WellKnownFolderName.MsgFolderRoot) else FolderId.getFolderIdFromString(serverId)

    /**
     * New folders are always created as mail folders (class IPF.Note). They go under the parent,
     * or under the root when the parent id is empty or "0".
     */
    override fun createFolder(parentServerId: String?, folderName: String?): Int = change { task ->
        Folder(task.service).apply { displayName = folderName; folderClass = "IPF.Note" }.save(folderId(parentServerId))
    }

    /**
     * The folder is bound with ids only, so the update sends just the new display name.
     */
    override fun renameFolder(mailbox: MailboxEntity?, folderName: String?): Int = change { task ->
        Folder.bind(task.service, folderId(mailbox!!.serverId), PropertySet.IdOnly).apply { displayName = folderName }.update()
    }

    override fun moveFolder(srcMailbox: MailboxEntity?, targetMailbox: MailboxEntity?): Int = change { task ->
        Folder.bind(task.service, folderId(srcMailbox!!.serverId), PropertySet.IdOnly).move(folderId(targetMailbox!!.serverId))
    }

    override fun moveRootFolder(srcMailbox: MailboxEntity?): Int = change { task ->
        Folder.bind(task.service, folderId(srcMailbox!!.serverId), PropertySet.IdOnly).move(folderId(null))
    }

    /**
     * HardDelete removes the folder permanently instead of moving it to deleted items.
     */
    override fun deleteFolder(mailbox: MailboxEntity?): Int = change { task ->
        Folder.bind(task.service, folderId(mailbox!!.serverId), PropertySet.IdOnly).delete(DeleteMode.HardDelete)
    }
}
