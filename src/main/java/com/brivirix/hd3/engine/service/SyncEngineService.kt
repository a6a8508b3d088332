/*
 * Each direct call loads the account, gets a new handler from IEngineFactoryImpl, runs one
 * operation and maps a missing account or a null optional operation onto a fixed answer. Sync
 * requests go to the account's sync entry point instead. Attachment loads go to the attachment
 * download store, and their stop handles stay in attachmentLoads until the load ends or is
 * stopped. Many members return a constant or do nothing.
 */
package com.brivirix.hd3.engine.service

import android.os.Bundle
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.ops.SettingOperation
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.entity.OOFContentEntity
import com.brivirix.hd3.domain.entity.consts.AccountProtocolType
import com.brivirix.hd3.domain.http.CommandAlarm
import com.brivirix.hd3.domain.manager.AttachmentDownloadStore
import com.brivirix.hd3.domain.model.AutoDiscoverItemResult
import com.brivirix.hd3.domain.model.AutodiscoverParams
import com.brivirix.hd3.domain.model.ExchangeMeetingMessage
import com.brivirix.hd3.domain.model.ExchangeOOFContent
import com.brivirix.hd3.domain.model.MailboxUsage
import com.brivirix.hd3.domain.model.MeetingResponseRequest
import com.brivirix.hd3.domain.model.SearchParams
import com.brivirix.hd3.domain.model.SharingMetadata
import com.brivirix.hd3.domain.model.ValidateResult
import com.brivirix.hd3.domain.platform.cypher.file.IFile
import com.brivirix.hd3.domain.service.IEmailServiceCallback
import com.brivirix.hd3.domain.service.IEngineService
import com.brivirix.hd3.engine.CommandHandler
import com.brivirix.hd3.engine.IEngineFactoryImpl
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * The engine service of the Exchange (ActiveSync, EWS) and Gmail accounts. Syncs go through the
 * engine's queue; a send, search, body fetch or folder change runs at once through the account's
 * [CommandHandler]. What no protocol handler offers answers as unsupported, as the IMAP engine
 * does.
 */
class SyncEngineService(
    private val factory: DomainFactory,
    private val engine: IEngineFactoryImpl,
) : IEngineService {
    private val accountRepository = factory.accountRepository
    private val mailboxRepository = factory.mailboxRepository

    /** The stop handles of the attachment loads under way, by attachment id. */
    private val attachmentLoads = ConcurrentHashMap<Long, AttachmentDownloadStore.LoadAttachment>()

    /**
     * Loads the account on every call and builds a fresh handler; it is null when the account is
     * gone, and each caller turns that into its own default.
     */
    private fun handler(accountId: Long): CommandHandler? =
        accountRepository.getAccount(accountId)?.let(engine::createCommandHandler)

    /**
     * Makes the same account lookup but gives the entry point from syncEngineEntryPointFactory,
     * through which queued syncs are started.
     */
    private fun entryPoint(accountId: Long) =
        accountRepository.getAccount(accountId)?.let(factory.syncEngineEntryPointFactory::create)

    /**
     * The check of [protocol]'s handler, for an account not kept yet: Gmail answers the protocol
     * version the account keeps.
     */
    override fun validate(protocol: String, hostAuth: HostAuthEntity, prev: Long): ValidateResult? {
        // An unsaved empty account carries only the protocol type, which is enough to pick the
        // handler; createCommandHandler throws when that type has no entry in its map.
        val account = accountRepository.createEmptyAccount().apply { protocolType = AccountProtocolType.getProtocolType(protocol) }
        // Null when the protocol's handler offers no validate operation.
        return engine.createCommandHandler(account).createValidateOperation()?.validate(hostAuth.address, prev)
    }

    override fun startSync(accountId: Long, sync: Boolean, command: Int) {
        // With sync false nothing happens, whatever the command is; otherwise the command goes to
        // the entry point with null as its second argument.
        if (sync) {
            entryPoint(accountId)?.startSync(command, null)
        }
    }

    /**
     * Cancels through the job worker manager, which needs no account lookup.
     */
    override fun stopSync(accountId: Long) = factory.jobWorkerManager.getSyncJobCreator().cancelSync(accountId)

    override fun loadMore(folderId: Long) {
    }

    override fun loadAttachment(callback: IEmailServiceCallback, attachmentId: Long, foreground: Boolean) {
        // An unknown attachment ends the call without any callback.
        val accountId = factory.attachmentRepository.getAttachment(attachmentId)?.accountKey ?: return
        // The third argument is the opposite of foreground, so a foreground load passes false.
        factory.attachmentDownloadStore.loadAttachment(
            attachmentId, CommandAlarm.noAlarm, !foreground,
            object : AttachmentDownloadStore.LoadCallback {
                // Reorders the store's arguments into the service callback's order (attachment,
                // message, account, status, progress) and leaves out attachmentSize.
                override fun loadAttachmentStatus(messageKey: Long, attachmentId: Long, attachmentSize: Long, status: Int, progress: Int) =
                    callback.loadAttachmentStatus(attachmentId, messageKey, accountId, status, progress)
            },
            object : AttachmentDownloadStore.Processing {
                override fun beginProcessing(attachmentId: Long, sync: AttachmentDownloadStore.LoadAttachment?): Boolean {
                    // A null handle is not recorded, so that load cannot be stopped through
                    // nxStopAttachmentLoading; the method returns true in both cases.
                    sync?.let { attachmentLoads[attachmentId] = it }
                    return true
                }

                // True only when a handle was still recorded, that is, when the load was not
                // already stopped and did begin with a handle.
                override fun endProcessing(attachmentId: Long): Boolean = attachmentLoads.remove(attachmentId) != null
            }
        )
    }

    override fun nxStopAttachmentLoading(attachmentId: Long) {
        // Removing first means that a second stop, or an endProcessing after it, finds nothing;
        // stop() runs only on a handle that was recorded.
        attachmentLoads.remove(attachmentId)?.stop()
    }

    /**
     * Syncs the folder list through the queue; the folders it creates ask for their first sync.
     */
    override fun updateFolderList(accountId: Long) {
        // Goes through the entry point rather than calling folderSync on a handler here.
        entryPoint(accountId)?.startFolderRefresh()
    }

    override fun loadFolderList(accountId: Long): Int = 0

    /**
     * True only when the handler exists and createFolder answers FOLDER_SUCCESS; a missing account
     * compares null with 1 and gives false.
     */
    override fun createFolder(accountId: Long, serverId: String): Boolean =
        handler(accountId)?.createFolderManageOperation()?.createFolder(null, serverId) == FOLDER_SUCCESS

    override fun deleteFolder(accountId: Long, serverId: String): Boolean {
        // A serverId with no stored mailbox fails before any handler is built.
        val mailbox = mailboxRepository.findMailbox(accountId, serverId) ?: return false
        return handler(accountId)?.createFolderManageOperation()?.deleteFolder(mailbox) == FOLDER_SUCCESS
    }

    override fun renameFolder(accountId: Long, oldServerId: String, serverId: String): Boolean {
        val mailbox = mailboxRepository.findMailbox(accountId, oldServerId) ?: return false
        return handler(accountId)?.createFolderManageOperation()?.renameFolder(mailbox, serverId) == FOLDER_SUCCESS
    }

    override fun setLogging(flags: Int) {
    }

    override fun hostChanged(accountId: Long) {
    }

    /**
     * Passes messageFlag 0, emlFileBlobId -1 and an empty ExchangeMeetingMessage; this method
     * takes the message before the account, while nxSendMeetingResponse takes the account first.
     */
    override fun sendMeetingResponse(messageId: Long, accountId: Long, response: Int): Boolean =
        nxSendMeetingResponse(0, accountId, messageId, -1L, response, ExchangeMeetingMessage())

    /**
     * A missing account, or a handler without the search operation, answers 0.
     */
    override fun searchMessages(accountId: Long, searchParams: SearchParams, destFolderId: Long): Int =
        handler(accountId)?.createSearchMessageOperation()?.searchMailbox(searchParams, destFolderId) ?: 0

    override fun onlineSearchEvents(accountId: Long, searchParams: SearchParams, callbackId: Long): Int = 0

    /**
     * Sends the account's outbox now.
     */
    override fun sendMail(accountId: Long) {
        // status is null when createSender found no account or outbox, and the log line then shows
        // "null".
        val status = engine.createSender(accountId)?.performSync(true)
        LogTimber.tag(TAG, accountId).i("outbox sent: %s", status)
    }

    /**
     * Sends one message now, or leaves it to its delayed send time.
     */
    override fun nxSendMail(accountId: Long, messageId: Long) {
        // Uses the same sender as sendMail but for one message id; nothing is returned to the
        // caller either way.
        val status = engine.createSender(accountId)?.sendMail(messageId, true)
        LogTimber.tag(TAG, accountId).i("message %d sent: %s", messageId, status)
    }

    override fun getCapabilities(account: AccountEntity): Int = account.createCapabilities()

    override fun serviceUpdated(accountUuid: String) {
    }

    /**
     * Answers the meeting request [messageId] with [status] (1 accept, 2 tentative, 3 decline);
     * [messageFlag] is the request's mode (0 send now, 1 with a comment, 2 don't send).
     */
    override fun nxSendMeetingResponse(
        messageFlag: Int, accountId: Long, messageId: Long, emlFileBlobId: Long, status: Int, msg: ExchangeMeetingMessage
    ): Boolean {
        // The mailbox comes from the stored message, so a message missing from the database
        // answers false before any handler is built.
        val mailboxId = factory.messageRepository.getMessage(messageId)?.mailboxKey ?: return false
        val request = MeetingResponseRequest(messageFlag, mailboxId, messageId, emlFileBlobId, status, msg)
        // The comparison with true turns both a missing handler and a null operation into false.
        return handler(accountId)?.createMeetingResponseOperation()?.sendMeetingResponse(request) == true
    }

    override fun importMessages(accountId: Long, folderId: Long, directory: File): Boolean = false

    override fun retrieveMailboxUsages(accountId: Long): MailboxUsage? = null

    override fun nxRequestSyncPending(accountId: Long) {
        entryPoint(accountId)?.syncPending()
    }

    override fun nxRemoveAccount(accountId: Long): Boolean = false

    /**
     * Only the status half of doOOF's pair is kept; a missing account or operation gives
     * NOT_SUPPORTED.
     */
    override fun nxSetOOF(accountId: Long, oofContent: OOFContentEntity): Int =
        handler(accountId)?.createSettingOperation()?.doOOF(SettingOperation.Method.SET, oofContent)?.first ?: NOT_SUPPORTED

    /**
     * Unlike nxSetOOF, a missing account or operation gives null rather than a NOT_SUPPORTED
     * status; the content that comes back is wrapped in ExchangeOOFContent.
     */
    override fun nxGetOOF(accountId: Long, diagnostics: Boolean): Pair<Int, ExchangeOOFContent?>? =
        handler(accountId)?.createSettingOperation()?.doOOF(SettingOperation.Method.GET, null)?.let { (status, oof) -> status to oof?.let(::ExchangeOOFContent) }

    override fun nxRecoveryPassword(accountId: Long, password: String): Int = 0

    /**
     * Without the operation, the bundle carries only nx_error_code set to NOT_SUPPORTED.
     */
    override fun nxGetUserInformation(accountId: Long): Bundle =
        handler(accountId)?.createSettingOperation()?.doUserInformation(SettingOperation.Method.GET, null)
            ?: Bundle().apply { putInt("nx_error_code", NOT_SUPPORTED) }

    override fun nxEnableOutboundSMS(accountId: Long, enable: Boolean): Int = -1

    /**
     * A missing account or item operation answers 0.
     */
    override fun nxEmptyFolderContents(accountId: Long, folderId: Long, isRecursive: Boolean): Int =
        handler(accountId)?.createMessageItemOperation()?.emptyFolderContents(folderId, isRecursive) ?: 0

    override fun nxNotifyClientCertificate(nxCertificateId: String) {
    }

    override fun nxValidateCerts(accountId: Long, hosts: Array<String>, cBundle: Array<String>, validateOnly: Boolean): Bundle? = null

    override fun nxReloadResource() {
    }

    /**
     * Read from the stored account without asking the server; null for an unknown account.
     */
    override fun nxGetServerSupportedEasVersion(accountId: Long): String? = accountRepository.getAccount(accountId)?.protocolVersion

    override fun nxMoveAlways(accountId: Long, protocolId: Long, messageId: Long): Int =
        handler(accountId)?.createMessageItemOperation()?.moveAlways(protocolId, messageId) ?: 0

    override fun nxGetMessageHeader(accountId: Long, attachmentId: Long): Boolean = false

    /**
     * The whole message as the server keeps it, in a cache file (encrypted when the compliance asks
     * for it); the callers pass the account first, as they do to the IMAP engine.
     */
    override fun nxExportEmail(accountId: Long, messageId: Long): IFile? {
        // The mailbox is looked up from the stored message, so the fetch always runs against the
        // message's own mailbox.
        val message = factory.messageRepository.getMessage(messageId) ?: return null
        val mailbox = mailboxRepository.getMailbox(message.mailboxKey) ?: return null
        // The operation is kept only when performSync returns 0; any other status, a missing
        // handler or a missing fetch operation gives null.
        val fetch = handler(accountId)?.createMessageFetchOperation(mailbox)?.takeIf { it.performSync(message) == 0 } ?: return null
        return if (factory.complianceManager.needInAppEncryption()) fetch.encryptFile else fetch.file
    }

    /**
     * Fetches one message's body now; true when it was stored.
     */
    override fun nxFetchBody(accountId: Long, uiCallback: Long, updatePreview: Boolean): Boolean {
        // uiCallback serves as the message id here.
        val message = factory.messageRepository.getMessage(uiCallback) ?: return false
        val mailbox = mailboxRepository.getMailbox(message.mailboxKey) ?: return false
        // A null operation compares null with 0 as false, so a missing account also reads as not
        // stored.
        return handler(accountId)?.createMessageBodyFetchOperation(mailbox)?.performSync(message, updatePreview) == 0
    }

    override fun nxAutoDiscover(params: AutodiscoverParams): AutoDiscoverItemResult? = null

    /**
     * The account id is passed again into the operation along with the message id string; a null
     * result reads as false.
     */
    override fun findMessage(accountId: Long, messageId: String): Boolean =
        handler(accountId)?.createMessageItemOperation()?.addMessageIfFindMessage(accountId, messageId) == true

    override fun nxEwsValidate(accountId: Long, protocol: String, setup: Boolean): Bundle? = null

    override fun nxEwsBrowseSharedFolderList(accountId: Long, delegate: Int, autoAccept: Boolean): Bundle? = null

    override fun nxEwsUpdateSharedCalendarFolderListWithSharer(accountId: Long, smtp: String): Bundle? = null

    override fun nxEwsAcceptSharingInvitation(accountId: Long, sharingMetadata: SharingMetadata): Bundle? = null

    override fun nxEwsAddShareMailbox(accountId: Long, smtp: String): Bundle? = null

    override fun nxEwsFetchInlineImage(accountId: Long, uiCallback: Long): Int = 0

    override fun nxEnterpriseVaultShortcut(accountId: Long, messageId: Long): Int = 0

    /** How many messages the account's mailbox holds on the server; the argument is the account, as for the IMAP engine. */
    override fun getServerTotalMessageCount(accountId: Long): Long =
        handler(accountId)?.createMessageTotalEstimateSizeOperation()?.fetchTotalEstimateSize() ?: 0

    companion object {
        private const val TAG = "SyncEngineService"

        /** What a folder operation answers when it succeeded. */
        private const val FOLDER_SUCCESS = 1

        /** The error code of an operation the account's server does not offer. */
        private const val NOT_SUPPORTED = 61
    }
}
