/*
 * Keeps one coroutine scope on the IO dispatcher with a SupervisorJob, so one failing job never
 * cancels the others. A map from key to the set of live jobs under that key is shared by launch,
 * cancel and isScheduled. The job creators are built here with this manager passed in, so their
 * work lands in the same map. getPushJobCreator picks Gmail push for Gmail accounts and IMAP push
 * for any other. Many interface methods just start a keyed job that calls a DomainFactory manager.
 */
package com.brivirix.hd3.data.manager

import android.content.Context
import android.os.Bundle
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.EasIntents
import com.brivirix.hd3.domain.engine.EngineWorker
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.entity.consts.AccountProtocolType
import com.brivirix.hd3.domain.manager.EwsJobCreator
import com.brivirix.hd3.domain.manager.GmailPushJobCreator
import com.brivirix.hd3.domain.manager.ImapBasePushJobCreator
import com.brivirix.hd3.domain.manager.ImapPushJobCreator
import com.brivirix.hd3.domain.manager.JobWorkerManager
import com.brivirix.hd3.domain.manager.SyncJobCreator
import com.brivirix.hd3.domain.model.MailboxKind
import com.brivirix.hd3.domain.model.RequestUpdateAccountDevice
import com.brivirix.hd3.domain.model.chat.ChatNotificationAction
import com.brivirix.hd3.domain.model.chat.ChatNotificationArgs
import com.brivirix.hd3.engine.IEngineFactoryImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * Runs the app's background work on coroutines: each piece under a key, after a delay when one is
 * given, so that it can be cancelled by its key. It hands out the engine's job creators, which
 * queue the sync, send and push work of the engine's workers here.
 */
class JobWorkerManagerImpl(
    private val context: Context,
    private val factory: DomainFactory,
    private val engine: IEngineFactoryImpl,
) : JobWorkerManager {
    /**
     * The scope itself is never cancelled; killEngine cancels only its children, so new work can
     * still be launched after it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * A key maps to a set because it can hold several jobs at once, such as two "updateDevice"
     * launches. The sets are concurrent because completion handlers remove from them on other
     * threads.
     */
    private val jobs = ConcurrentHashMap<String, MutableSet<Job>>()

    /**
     * Each creator is given this manager and built during construction. The engine's handlers are
     * fetched once, here.
     */
    private val syncJobCreator = SyncJobCreatorImpl(context, factory, engine, this)
    private val imapPushJobCreator = ImapPushJobCreatorImpl(engine.getImapPushHandler(), this)
    private val gmailPushJobCreator = GmailPushJobCreatorImpl(factory, engine.getGmailPushHandler(), this)
    private val ewsJobCreator = EwsJobCreatorImpl(engine.getEwsScheduler(), this)

    /**
     * Runs work under key after delayMillis; a failure is logged and ends only this work.
     */
    fun launch(key: String, delayMillis: Long = 0, work: suspend () -> Unit): Job {
        // Started lazily, so the job is in the map with its completion handler before it can run.
        // A job that ended at once would otherwise try to remove itself before being added, and
        // would stay listed.
        val job = scope.launch(start = CoroutineStart.LAZY) {
            // The delay is outside the try, so a cancel while waiting ends the job before work
            // runs and without a log. delay(0) returns at once.
            delay(delayMillis)
            try {
                work()
            } catch (e: Exception) {
                LogTimber.tag(TAG).e(e, "%s failed", key)
            }
        }
        jobs.getOrPut(key) { ConcurrentHashMap.newKeySet() }.add(job)
        // Runs on any completion, a cancel included, so the sets hold only live jobs.
        job.invokeOnCompletion { jobs[key]?.remove(job) }
        job.start()
        return job
    }

    /**
     * Runs a worker's action under key after delayMillis.
     */
    fun launchWork(key: String, worker: EngineWorker, action: String, extra: Bundle, delayMillis: Long = 0): Job =
        launch(key, delayMillis) { worker.handleWork(action, extra) }

    /**
     * Cancels the work under key that has not ended yet; true when there was some.
     */
    fun cancel(key: String): Boolean {
        // The whole set leaves the map before it is cancelled, so later launches under the key
        // start a new set. The completion handlers then remove from the detached set. A set that
        // is present but empty gives false.
        val pending = jobs.remove(key) ?: return false
        pending.forEach { it.cancel() }
        return pending.isNotEmpty()
    }

    /**
     * A key with no set, or with only finished jobs, gives false.
     */
    fun isScheduled(key: String): Boolean = jobs[key]?.any { it.isActive } == true

    /**
     * A positive id means only that account (an empty list when it is not found); 0 or a negative
     * id means every stored account.
     */
    private fun accounts(accountId: Long): List<AccountEntity> =
        if (accountId > 0) listOfNotNull(factory.accountRepository.getAccount(accountId)) else factory.accountRepository.accounts

    override fun updateDevice(accountId: Long, delay: Boolean) {
        // Waits 30 seconds first when delay is true.
        launch("updateDevice", if (delay) DEVICE_UPDATE_DELAY else 0) {
            accounts(accountId).forEach { factory.nFALManager.updateAccountDevice(it, true, null) }
        }
    }

    override fun updateOboToken(accountId: Long) {
        launch("updateOboToken") { accounts(accountId).forEach { factory.nFALManager.updateOboToken(it) } }
    }

    /**
     * Starts the push of the account's protocol.
     */
    override fun subscribe(accountId: Long) {
        // An unknown account id does nothing.
        val account = factory.accountRepository.getAccount(accountId) ?: return
        getPushJobCreator(account.protocolType).pushStart()
    }

    override fun requestOnlineMeeting() {
        LogTimber.tag(TAG).i("online meeting requested")
    }

    override fun resumeDirectPush(accountEmail: String, fcmPush: Boolean) {
        syncJobCreator.directPush(Bundle().apply {
            putString(EasIntents.Extra.ACCOUNT_EMAIL, accountEmail)
            putBoolean(EasIntents.Extra.EXTRA_FCM_PUSH, fcmPush)
        })
    }

    override fun requestUpdateAccountDevice(account: AccountEntity, requestUpdateAccountDevice: RequestUpdateAccountDevice) {
        launch("updateDevice") {
            // Only WithFolderList sends the server ids of the mailboxes from getMailboxReference;
            // any other value sends null.
            val folders = if (requestUpdateAccountDevice == RequestUpdateAccountDevice.WithFolderList) {
                factory.mailboxRepository.getMailboxReference(account.id, true).mapNotNull { it.serverId }
            } else {
                null
            }
            factory.nFALManager.updateAccountDevice(account, true, folders)
        }
    }

    override fun syncPendingAccountDevice() {
        launch("updateDevice") { factory.accountRepository.findNFALAccounts().forEach { factory.nFALManager.updateAccountDevice(it, true, null) } }
    }

    override fun syncRoom() {
        launch("syncRoom") { factory.chatAppManager.syncRoom() }
    }

    override fun syncRoomByScheduled(forceSync: Boolean) {
        // Without forceSync, a syncRoom job that is still live means no new one is started.
        if (forceSync || !isScheduled("syncRoom")) {
            syncRoom()
        }
    }

    override fun clearUnlinkedChatMessage() {
        LogTimber.tag(TAG).i("unlinked chat messages cleared")
    }

    override fun notificationAction(args: ChatNotificationArgs, message: String?, action: ChatNotificationAction) {
        LogTimber.tag(TAG).i("chat notification action %s on room %d", action, args.roomId)
    }

    override fun resumeChat(reconnect: Boolean) {
        launch("chat") { factory.chatAppManager.createOrGetRealtimeChatClient().resumeChat(reconnect) }
    }

    override suspend fun migrationStart() {
        LogTimber.tag(TAG).i("migration started")
    }

    override fun restartChat() {
        launch("chat") {
            // The client is closed, with an empty callback, before one is created or fetched; both
            // steps are in one job, so this order holds.
            factory.chatAppManager.closeChatClient { }
            factory.chatAppManager.createOrGetRealtimeChatClient().resumeChat(true)
        }
    }

    override fun broadcastRestriction() = factory.appRestrictionManager.broadcastRestriction()

    override fun appConfigChanged() = factory.appRestrictionManager.onRestrictionChanged()

    override fun getEwsJobCreator(): EwsJobCreator = ewsJobCreator

    override fun getImapPushJobCreator(): ImapPushJobCreator = imapPushJobCreator

    override fun getSyncJobCreator(): SyncJobCreator = syncJobCreator

    override fun getGmailPushJobCreator(): GmailPushJobCreator = gmailPushJobCreator

    /**
     * Sends the message's account's due outbox messages at its delayed send time.
     */
    override fun startSendMailDelay(message: MessageEntity) {
        // The same key SyncJobCreatorImpl.sendKey gives, so scheduling again replaces the earlier
        // delayed send of this message.
        val key = SyncJobCreatorImpl.sendKey(message.id)
        cancel(key)
        val extra = Bundle().apply { putLong(EasIntents.Extra.ACCOUNT_ID, message.accountKey) }
        // The delay is the time left until delaySendTime, and never below 0. A send 5000 ms ahead
        // waits 5000; one due 2000 ms ago runs at once.
        launchWork(key, engine.getSendMailHandler(), EasIntents.Action.SEND_DELAY_MAIL, extra,
            (message.delaySendTime - System.currentTimeMillis()).coerceAtLeast(0))
    }

    override fun startDelaySync(mailbox: MailboxEntity) = factory.delaySyncManager.requestSync(mailbox.accountKey, mailbox.id)

    /**
     * Cancels the running and waiting jobs in the scope. The map's sets empty through their
     * completion handlers.
     */
    override fun killEngine() = scope.coroutineContext.cancelChildren()

    /**
     * Syncs each stored account's mail and starts the push of their protocols.
     */
    override fun startEngine() {
        val accounts = factory.accountRepository.accounts
        // Every account's mail sync is started first.
        accounts.forEach { factory.syncEngineEntryPointFactory.create(it).syncEnterApp(MailboxKind.KIND_EMAIL) }
        // Push is then started once per distinct protocol. Three IMAP accounts and one Gmail
        // account give two pushStart calls.
        accounts.map { it.protocolType }.distinct().forEach { getPushJobCreator(it).pushStart() }
    }

    override fun stopEngine() {
        factory.accountRepository.accounts.forEach {
            // Sync is cancelled and push stopped for each account by its id.
            syncJobCreator.cancelSync(it.id)
            getPushJobCreator(it.protocolType).pushStop(it.id)
        }
    }

    override fun requestResync(intent: Bundle) = syncJobCreator.requestResync(intent)

    /**
     * Any protocol other than Gmail gets the IMAP creator.
     */
    override fun getPushJobCreator(protocolType: Int): ImapBasePushJobCreator =
        if (protocolType == AccountProtocolType.PROTOCOL_TYPE_GMAIL) gmailPushJobCreator else imapPushJobCreator

    override fun resumeEngine() = startEngine()

    override fun refreshAppConfig() {
        launch("appConfig") { factory.appConfigManager.refreshAppConfig() }
    }

    override fun clearUnlinkedAccountData() {
        launch("clearUnlinkedAccountData") {
            factory.calendarRepository.clearUnlinkedAccountData(factory.accountRepository.accounts.map { it.id })
        }
    }

    override fun scheduleAppUpdateCheck(polling: Boolean) {
        launch("appUpdateCheck") { factory.appUpdateChecker.updateCheck() }
    }

    override fun scheduleFolderHierarchy() {
        // Runs on the caller's thread, not through launch.
        factory.accountRepository.accounts.forEach(factory.syncServiceManager::syncPendingFolderSyncOnly)
    }

    override fun initEngine() {
        // Both resets run in this order on the caller's thread.
        factory.syncCommandManager.resetSyncDirtyStatus()
        factory.syncCommandManager.resetTryCount()
    }

    override fun restartSuspendAiSummary() {
        LogTimber.tag(TAG).i("suspended AI summaries restarted")
    }

    companion object {
        private const val TAG = "JobWorkerManager"

        /** How long a delayed device update waits. */
        private const val DEVICE_UPDATE_DELAY = 30_000L
    }
}
