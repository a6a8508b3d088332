/*
 * Maps sync and send requests onto keyed background jobs. A sync request first resolves an
 * account: by id or e-mail from the bundle, or by the system account's name. It then launches the
 * engine's command processor under the account's sync key. A send request launches the send-mail
 * worker under a message key or an outbox key. syncEngine routes an action string to these paths,
 * and the cancel methods use the same key builders, so launch and cancel must keep the same key
 * format.
 */
package com.brivirix.hd3.data.manager

import android.content.Context
import android.os.Bundle
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.EasIntents
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.manager.SyncJobCreator
import com.brivirix.hd3.engine.IEngineFactoryImpl

/**
 * Queues the engine's sync and send work for an account: a sync works through the account's
 * queued commands (keyed by the account id), a send runs the engine's send-mail worker (keyed by
 * the message id, or the account id for the whole outbox).
 */
class SyncJobCreatorImpl(
    private val context: Context,
    private val factory: DomainFactory,
    private val engine: IEngineFactoryImpl,
    private val jobs: JobWorkerManagerImpl,
) : SyncJobCreator {

    /**
     * A null system account, or a name that no account matches, gives null, and the callers then
     * do nothing.
     */
    private fun account(androidAccount: android.accounts.Account?): AccountEntity? =
        androidAccount?.let { factory.accountRepository.getAccount(it.name) }

    /**
     * A positive id wins; -1 is the default when the id is absent, so 0, negatives and an id no
     * account matches all fall back to the e-mail lookup.
     */
    private fun accountOf(extra: Bundle): AccountEntity? =
        extra.getLong(EasIntents.Extra.ACCOUNT_ID, -1L).takeIf { it > 0 }?.let(factory.accountRepository::getAccount)
            ?: extra.getString(EasIntents.Extra.ACCOUNT_EMAIL)?.let(factory.accountRepository::getAccount)

    /**
     * A push told that the account (EXTRA_ACCOUNT_EMAIL) has news: its pushed mailboxes are synced.
     */
    override fun directPush(bundle: Bundle) {
        val account = accountOf(bundle) ?: return
        // The incoming bundle is copied before the push-only flag is added, so the caller's bundle
        // stays unchanged.
        syncPending(account, Bundle(bundle).apply { putBoolean(MailboxEntity.SYNC_EXTRA_PUSH_ONLY, true) })
    }

    override fun syncPending(account: AccountEntity) = syncPending(account, Bundle())

    override fun syncPending(account: AccountEntity, extra: Bundle) {
        // All sync work for one account shares one key, and the extras reach the command processor
        // as given.
        jobs.launch(syncKey(account.id)) { engine.commandProcessor.process(account.id, extra) }
    }

    override fun directSyncPending(androidAccount: android.accounts.Account) {
        account(androidAccount)?.let(::syncPending)
    }

    override fun syncPending(account: android.accounts.Account, mailboxKind: Int, extras: Bundle) {
        account(account)?.let { syncPending(it, extras) }
    }

    override fun requestSync(accountEmail: String, action: String, extra: Bundle) {
        // An unknown address ends the request silently; the id is added so that accountOf in
        // syncEngine finds the account by id.
        val account = factory.accountRepository.getAccount(accountEmail) ?: return
        syncEngine(action, Bundle(extra).apply { putLong(EasIntents.Extra.ACCOUNT_ID, account.id) })
    }

    /**
     * Runs the account's queued fetches (EXTRA_ACCOUNT_ID) without syncing its mailboxes again.
     */
    override fun requestFetch(extra: Bundle) {
        val account = accountOf(extra) ?: return
        syncPending(account, Bundle(extra).apply { putBoolean(MailboxEntity.SYNC_EXTRA_ACCOUNT_ONLY, true) })
    }

    override fun sendMail(context: Context, accountId: Long, msgId: Long) {
        val extra = Bundle().apply {
            putLong(EasIntents.Extra.ACCOUNT_ID, accountId)
            putLong(EasIntents.Extra.MESSAGE_ID, msgId)
        }
        sendMailJob(EasIntents.Action.SEND_MAIL, extra)
    }

    override fun sendMailJob(action: String?, extra: Bundle) {
        // containsKey decides the key, since getLong would give 0 for an absent id; message 42
        // gives send:42, and account 3 with no message id gives outbox:3.
        val key = if (extra.containsKey(EasIntents.Extra.MESSAGE_ID)) sendKey(extra.getLong(EasIntents.Extra.MESSAGE_ID))
        else outboxKey(extra.getLong(EasIntents.Extra.ACCOUNT_ID))
        // A null action falls back to a plain send-mail action.
        jobs.launchWork(key, engine.getSendMailHandler(), action ?: EasIntents.Action.SEND_MAIL, extra)
    }

    override fun syncOutbox(context: Context, account: android.accounts.Account) =
        sendOutbox(account(account), EasIntents.Action.OUTBOX_SEND_MAIL)

    /**
     * Sends the account's outbox now; every account's outbox when account is null.
     */
    override fun syncOutboxImmediately(context: Context, account: android.accounts.Account?) {
        // A null system account means every account; a given account that no longer resolves gives
        // an empty list, and nothing is sent.
        val accounts = if (account == null) factory.accountRepository.accounts else listOfNotNull(account(account))
        accounts.forEach { sendOutbox(it, EasIntents.Action.OUTBOX_SEND_MAIL_IMMEDIATELY) }
    }

    private fun sendOutbox(account: AccountEntity?, action: String) {
        account ?: return
        sendMailJob(action, Bundle().apply { putLong(EasIntents.Extra.ACCOUNT_ID, account.id) })
    }

    /**
     * Runs an engine action for the account of the bundle: START_SYNC_ENGINE and SYNC_ITEMS sync
     * it, RESYNC_ACCOUNT syncs its folder list and mailboxes again, the send actions run the
     * send-mail worker and STOP_SYNC_ENGINE cancels its sync.
     */
    override fun syncEngine(action: String, bundle: Bundle) {
        // Every action, even a stop, needs a resolvable account first; the resync branch resolves
        // it again from the same bundle.
        val account = accountOf(bundle) ?: return
        when (action) {
            EasIntents.Action.STOP_SYNC_ENGINE -> cancelSync(account.id)
            EasIntents.Action.RESYNC_ACCOUNT -> requestResync(bundle)
            // Action strings not listed here, including unknown ones, land in the plain sync
            // branch with the bundle as extras.
            EasIntents.Action.SEND_MAIL, EasIntents.Action.SEND_DELAY_MAIL, EasIntents.Action.SEND_MAIL_RETRY,
            EasIntents.Action.OUTBOX_SEND_MAIL, EasIntents.Action.OUTBOX_SEND_MAIL_IMMEDIATELY -> sendMailJob(action, bundle)
            else -> syncPending(account, bundle)
        }
    }

    override fun cancelSync(key: Long) {
        // The key is an account id here, matching the syncKey used at launch.
        jobs.cancel(syncKey(key))
    }

    override fun cancelSendMail(key: Long) {
        // The key is a message id; an outbox job launched by account id sits under a different key
        // and is not cancelled here.
        jobs.cancel(sendKey(key))
    }

    override fun sendMailRetry(context: Context, account: android.accounts.Account) =
        sendOutbox(account(account), EasIntents.Action.SEND_MAIL_RETRY)

    /**
     * Goes back through the entry point with a null list, which means every syncable mailbox of
     * the kind.
     */
    override fun parallelSync(account: AccountEntity, mailboxKind: Int) =
        factory.syncEngineEntryPointFactory.create(account).syncPending(null, mailboxKind)

    /**
     * Syncs the account's folder list again and works through its queue.
     */
    override fun requestResync(extra: Bundle) {
        val account = accountOf(extra) ?: return
        syncPending(account, Bundle(extra).apply { putBoolean(EasIntents.Extra.EXTRA_FOLDER_SYNC, true) })
    }

    companion object {
        /**
         * The prefixes keep the three key spaces apart, since an account id and a message id can
         * have the same number.
         */
        fun syncKey(accountId: Long) = "sync:$accountId"

        fun sendKey(messageId: Long) = "send:$messageId"

        fun outboxKey(accountId: Long) = "outbox:$accountId"
    }
}
