/*
 * Handles one sync request bundle for a single account. beginProcessing reads request flags and
 * mailbox ids from the extras and drops implicit system requests once the account is past its
 * initial sync. It then queues a command for each listed mailbox, tags the bundle and hands it to
 * the sync job creator, and notifies sync state for manual syncs. enqueueSyncItems is public and
 * can also be called on its own; endProcessing does nothing.
 */
package com.brivirix.hd3.engine.service;

import android.accounts.Account;
import android.os.Bundle;
import android.util.Log;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.EasConstants;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.manager.JobWorkerManager;
import com.brivirix.hd3.domain.model.SyncKey;
import com.brivirix.hd3.domain.repository.AccountRepository;
import com.brivirix.hd3.domain.repository.EasCommandRepository;
import com.brivirix.hd3.domain.repository.MailboxRepository;
import com.brivirix.hd3.domain.repository.SyncStateRepository;
import com.brivirix.hd3.engine.extension.StringExtensionKt;

import java.util.ArrayList;

public class RequestCommandHandler {
    private static String TAG = "RequestCommandHandler";
    private final SyncStateRepository mSyncStateRepository;
    private final AccountRepository mAccountRepository;
    private final JobWorkerManager mJobWorkerManager;
    private final EasCommandRepository mCommandRepository;
    private final MailboxRepository mMailboxRepository;

    /**
     * Any value above zero turns delta on; it reaches each queued command as the string "true" or
     * "false".
     */
    private final int mDeltaMessageCount;
    private final int mDeltaExtraType;
    private final Account mAccount;

    public RequestCommandHandler(Account account, int deltaMessageCount, int deltaExtraType, DomainFactory factory) {
        this.mSyncStateRepository = factory.getSyncStateRepository();
        this.mAccountRepository = factory.getAccountRepository();
        this.mJobWorkerManager = factory.getJobWorkerManager();
        this.mMailboxRepository = factory.getMailboxRepository();
        this.mCommandRepository = factory.getEasCommandRepository();

        this.mAccount = account;
        this.mDeltaMessageCount = deltaMessageCount;
        this.mDeltaExtraType = deltaExtraType;
    }

    /**
     * Returns false only when the request is implicit and the account is found with a non-initial
     * sync key. If the account is missing, an implicit request still goes through.
     */
    public boolean beginProcessing(Bundle bundle, int kind) {
        boolean accountOnly = MailboxEntity.isAccountOnlyExtras(bundle);
        boolean pushOnly = MailboxEntity.isPushOnlyExtras(bundle);
        long[] mailboxIds = MailboxEntity.getMailboxIdsFromBundle(bundle);
        // A missing key reads as false; the folder-sync flag below depends only on the key being
        // present, not on its value.
        boolean manualSync = bundle.getBoolean("__extra_manual__");
        boolean isFolderSync = bundle.containsKey("extra_folder_sync");
        // When the extra is absent, the source defaults to "SYNC_FROM_USER".
        String from = bundle.getString("EXTRA_SYNC_FROM", "SYNC_FROM_USER");

        Log.i(TAG, "accountOnly=" + accountOnly);
        Log.i(TAG, "pushOnly=" + pushOnly);
        Log.i(TAG, "manualSync=" + manualSync);

        if (kind == 2) {
            LogTimber.i("Sync requested. %d, %b, %b, %b, [%s]", kind, accountOnly, pushOnly, manualSync, StringExtensionKt.toCsv(mailboxIds));
        }

        if (!isGenericReqStatus(accountOnly, pushOnly, mailboxIds, manualSync, isFolderSync)) {
            // Implicit system requests only go through while the account is still in its initial sync.
            AccountEntity account = mAccountRepository.getAccount(mAccount.name);
            if (account != null) {
                boolean isInitialSync = SyncKey.isInitialSyncKey(account.getSyncKey());
                if (!isInitialSync) {
                    LogTimber.i("Ignored an implicit sync request from the system. (EmailAddress %s)", mAccount.name);
                    return false;
                }
            }
        }

        if (mailboxIds != null) {
            // The returned list of queued ids is ignored here, and the job below is scheduled even
            // if no mailbox id resolved.
            enqueueSyncItems(mailboxIds, from, mDeltaMessageCount > 0, mDeltaExtraType);
        }

        LogTimber.i("sync requested mailbox id(s) :%s, mailboxKind=%d", StringExtensionKt.toCsv(mailboxIds), kind);

        // The caller's bundle is changed in place: the kind is added and the schedule flag is
        // forced to false before it reaches syncPending.
        bundle.putInt("EXTRA_KIND_MAILBOX", kind);
        bundle.putBoolean("extra_schedule", false);
        mJobWorkerManager.getSyncJobCreator().syncPending(mAccount, kind, bundle);

        if (manualSync) {
            // The account is looked up again, and the notification is skipped when it no longer
            // exists.
            AccountEntity account = mAccountRepository.getAccount(mAccount.name);
            if (account != null) {
                mSyncStateRepository.notifySyncFolder(account, kind);
            }
        }

        return true;
    }

    private boolean isGenericReqStatus(boolean accountOnly, boolean pushOnly, long[] mailboxIds, boolean manualSync, boolean isFolderSync) {
        // A request counts as explicit if any one of the five signals is present; with none of
        // them, beginProcessing applies the initial-sync check.
        return accountOnly || pushOnly || mailboxIds != null || manualSync || isFolderSync;
    }

    public void endProcessing() {
    }

    /**
     * Returns null for a null or empty array, otherwise the ids whose mailbox was found, in input
     * order. Unknown ids are logged and skipped, and duplicates are queued once per occurrence.
     */
    public ArrayList<Long> enqueueSyncItems(long[] mailboxIds, String from, boolean enableDelta, int extraType) {
        if (EasConstants.LOGVV) {
            Log.v(TAG, "enqueueSyncItems invoked..." + String.format("mailboxIds[%s]", StringExtensionKt.toCsv(mailboxIds)));
        }

        if (mailboxIds == null || mailboxIds.length == 0) {
            LogTimber.i("mailboxIds is empty");
            return null;
        }

        ArrayList<Long> syncableMailbox = new ArrayList<>();

        for (long mailboxId : mailboxIds) {
            MailboxEntity folderInfo = mMailboxRepository.getMailbox(mailboxId);
            if (folderInfo != null) {
                // The command is keyed by the stored mailbox's own id and account key, with the
                // request source, extra type and delta flag attached.
                mCommandRepository.enqueue(folderInfo.getId(), folderInfo.getAccountKey(),
                        folderInfo.getType(), from, extraType, String.valueOf(enableDelta));
                if (EasConstants.LOGV) {
                    Log.v(TAG, "adding command 'SYNC_ITEMS' - type:" + folderInfo.getType()
                            + ", serverId:" + folderInfo.getServerId());
                }
                syncableMailbox.add(mailboxId);
            } else {
                LogTimber.e("enqueueSyncItems : Null folderInfo fetched...");
            }
        }

        return syncableMailbox;
    }
}
