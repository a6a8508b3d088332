/*
 * Runs one IMAP IDLE session on a single mailbox and turns its outcome into a Status code. The
 * constructor gets the remote store and the push folder from the factory. doIdle opens the folder
 * read-only, checks IDLE support and, on the first try only, asks for a catch-up sync; it then
 * blocks in sendIdle, passing itself as the PushCallback. handleAsyncUntaggedResponse sets the
 * volatile mRequestSyncItem flag and ends the idle when the server reports a mailbox change, and
 * doIdle reads that flag afterwards to enqueue a sync. stop and forceStop end the session from
 * other threads, while the static isSuccess and isManualSync tell the caller whether to keep
 * idling.
 */
package com.brivirix.hd3.api.imap;

import android.accounts.Account;
import android.content.Context;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.imap.store.imap.ImapResponse;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.manager.SyncServiceManager;
import com.brivirix.hd3.domain.model.SyncProfile;
import com.brivirix.hd3.domain.platform.Store;
import com.brivirix.hd3.domain.repository.AccountRepository;
import com.brivirix.hd3.domain.repository.EasCommandRepository;
import com.brivirix.hd3.domain.repository.MailboxRepository;
import com.brivirix.hd3.domain.repository.MessageRepository;
import com.brivirix.hd3.domain.repository.PeakScheduleRepository;
import com.brivirix.hd3.domain.utils.mime.mail.Folder;
import com.brivirix.hd3.domain.utils.mime.mail.Message;
import com.brivirix.hd3.domain.utils.mime.mail.PushCallback;

import java.net.SocketTimeoutException;
import java.util.List;

public class ImapIdle implements PushCallback<ImapResponse> {

    private static final String TAG = "ImapIdle";

    /**
     * 5 * 60 * 1000 is 300000 ms, five minutes; IDLE_SOCKET_READ_TIMEOUT below is 60000 ms, one
     * minute.
     */
    public static final int IDLE_READ_TIMEOUT_INCREMENT = 5 * 60 * 1000;
    public static final int IDLE_SOCKET_READ_TIMEOUT = 60 * 1000;
    /**
     * 720 seconds is twelve minutes.
     */
    public static final int IDLE_WAKE_UP_INTERVAL_SEC = 720;
    /**
     * Read by ImapIdleTask.isExpireTime, which turns these 10 minutes into 600000 ms.
     */
    public static final int IDLE_EXPIRE_TIME_MIN = 10;

    /**
     * Result codes of doIdle: 100 and 101 are setup errors, 0 and 1 are normal outcomes, negatives
     * are failures. Only RESULT_OK, RESULT_FOUND_ITEM and RESULT_TIME_OUT count as success in
     * isSuccess, and only these keep ImapIdleTask looping.
     */
    public static class Status {
        public static final int ERROR_SUPPORT_IDLE = 100;
        public static final int ERROR_INIT_PUSH_FOLDER = 101;

        public static final int RESULT_OK = 0;
        public static final int RESULT_FOUND_ITEM = 1;
        public static final int RESULT_RESTART = -100;
        public static final int RESULT_ABORT = -101;
        public static final int RESULT_FAILURE = -102;
        public static final int RESULT_TIME_OUT = -103;
        public static final int RESULT_FATAL = -500;
    }

    private final Context mContext;
    private final MailboxRepository mMailboxRepo;
    private final AccountRepository mAccountRepo;
    private final PeakScheduleRepository mPeakScheduleRepository;
    private final EasCommandRepository mEasCommandRepository;
    private final MessageRepository mMessageRepository;
    private final SyncServiceManager mSyncServiceManager;
    private final Store mRemoteStore;
    private final Folder mPushFolder;
    private final long mAccountId;
    private final Account mAmAccount;
    private final ImapIdleTask mIdleTask;

    /**
     * Volatile because stop and forceStop set it from the threads that call ImapIdleTask.forceEnd
     * or forceStop, while the idle worker reads it through isStopped.
     */
    private volatile boolean mStopped = false;
    /**
     * Set by handleAsyncUntaggedResponse while sendIdle blocks, and cleared at the start of each
     * doIdle.
     */
    private volatile boolean mRequestSyncItem = false;

    private final String mEmailAddress;
    private final AccountEntity mAccount;
    /**
     * Not final because requestSyncForNewEmailIfNeed reloads it from the repository before reading
     * its sync time.
     */
    private MailboxEntity mMailbox;

    public ImapIdle(final Context context, final DomainFactory factory, final AccountEntity account, final Account amAccount,
                    final MailboxEntity mailbox, final ImapIdleTask idleTask) throws MessagingException {
        mContext = context;
        mAccountId = account.getId();
        mAccount = account;
        mMailbox = mailbox;
        mAmAccount = amAccount;
        mRemoteStore = factory.getOrCreateImapStore(account);
        mMailboxRepo = factory.getMailboxRepository();
        mAccountRepo = factory.getAccountRepository();

        mPeakScheduleRepository = factory.getPeakScheduleRepository();
        mEasCommandRepository = factory.getEasCommandRepository();
        mMessageRepository = factory.getMessageRepository();
        mSyncServiceManager = factory.getSyncServiceManager();
        mIdleTask = idleTask;
        mEmailAddress = account.getEmailAddress();

        // The factory may give no store; the folder then stays null, doIdle returns
        // ERROR_INIT_PUSH_FOLDER and stop returns false.
        if (mRemoteStore != null) {
            mPushFolder = mRemoteStore.getFolder(mMailbox.getServerId());
        } else {
            mPushFolder = null;
        }
    }

    public boolean isStopped() {
        return mStopped;
    }

    /**
     * Skips the graceful IDLE end and asks the folder to abort right away. With no folder, only
     * the flag is set.
     */
    public void forceStop() {
        mStopped = true;
        if (mPushFolder == null) {
            return;
        }

        mPushFolder.forceStop();
    }

    /**
     * Tries a graceful stopIdle first and falls back to forceStop when that returns false. The
     * result tells whether either succeeded.
     */
    public boolean stop() {
        mStopped = true;
        if (mPushFolder == null) {
            return false;
        }

        if (!mPushFolder.stopIdle()) {
            return mPushFolder.forceStop();
        }

        return true;
    }

    /**
     * Returns the account mailbox name.
     */
    public String getName() {
        return mMailbox.getServerId();
    }

    /**
     * True only when isManualSync is false, that is, when the interval is -2, or it is -3 and the
     * peak profile currently says -2.
     */
    public boolean isPushMode() {
        if (isManualSync(mContext, mAccount, mPeakScheduleRepository)) {
            LogTimber.tag(TAG, mAccount.getId()).i("Current schedule is manual mode (%d)", mAccount.getSyncInterval());
            return false;
        }

        return true;
    }

    /**
     * tryCount is the round number from ImapIdleTask's loop; 0 marks the first round and triggers
     * the catch-up check.
     */
    public int doIdle(int tryCount) {
        if (mPushFolder == null) {
            return Status.ERROR_INIT_PUSH_FOLDER;
        }

        // Resets both flags so that a stop or a change notice from the previous round can't carry
        // into this one.
        mStopped = false;
        mRequestSyncItem = false;
        // Stays RESULT_FAILURE for any exception that the catch blocks don't map to another
        // status.
        int imapStatus = Status.RESULT_FAILURE;

        try {
            mPushFolder.pushOpen(Folder.OpenMode.READ_ONLY);

            // Checked after opening. When IDLE is unsupported, the account flag is saved, and the
            // non-success code 100 ends the task's loop.
            if (!mPushFolder.isSupportIdle()) {
                updateNoIdle();
                return Status.ERROR_SUPPORT_IDLE;
            }

            // Only the first round checks for missed mail, so the check runs once per task run and
            // not after every idle.
            if (tryCount == 0) {
                requestSyncForNewEmailIfNeed(mPushFolder);
            }

            // Blocks until the idle ends, either by a timeout, by stop or forceStop, or by
            // handleAsyncUntaggedResponse after a change notice.
            mPushFolder.sendIdle(this);
            // The idle ended without a change notice, so RESULT_OK is returned and the task idles
            // again.
            if (!hasSyncItem()) {
                imapStatus = Status.RESULT_OK;
                return imapStatus;
            }

            // Queues a sync command for this mailbox; because hasSyncItem is true, ImapIdleTask
            // then also starts a pending sync for the account.
            mEasCommandRepository.enqueue(mMailbox, "SYNC_FROM_USER");
            imapStatus = Status.RESULT_FOUND_ITEM;
            return imapStatus;

        } catch (MessagingException e) {

            // Type 1 with a SocketTimeoutException cause becomes RESULT_TIME_OUT, which counts as
            // success, so the task idles again; type 1 with another cause stays RESULT_FAILURE.
            // Type 110 becomes RESULT_FOUND_ITEM only if a change notice arrived first.
            int exceptionType = e.getExceptionType();
            if (exceptionType == 1) {
                Throwable cause = e.getCause();
                if (cause instanceof SocketTimeoutException) {
                    imapStatus = Status.RESULT_TIME_OUT;
                }
            } else if (exceptionType == 110) {
                // Request Sync with user command.
                if (hasSyncItem()) {
                    mEasCommandRepository.enqueue(mMailbox, "SYNC_FROM_USER");
                    imapStatus = Status.RESULT_FOUND_ITEM;
                }
            }

            Throwable cause = e.getCause();
            // Logs the cause's message when there is a cause, because it usually holds the
            // socket-level reason.
            String message = cause != null ? cause.getMessage() : e.getMessage();
            LogTimber.tag(TAG, mAccountId).w("ImapIdle exception %s ", message);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early returns for no IDLE support and for no
            // change.
            mPushFolder.close(false);
        }

        return imapStatus;
    }

    public boolean hasSyncItem() {
        return mRequestSyncItem;
    }

    /**
     * Personal-protocol accounts only. It reloads the mailbox and fetches the remote messages from
     * time 0 up to the mailbox's stored sync time. If the repository returns any server ids for
     * them, it queues a sync and starts an IMAP pending sync. Any exception is only printed, so
     * the idle still goes ahead.
     */
    private void requestSyncForNewEmailIfNeed(final Folder folder) {

        if (!mAccount.isPersonalProtocolType()) return;

        try {
            // Reloaded so that getSyncTime reflects the latest stored sync.
            mMailbox = mMailboxRepo.getMailbox(mMailbox.getId());
            if (mMailbox == null) return;

            long endDate = mMailbox.getSyncTime();
            Message[] remoteMessages = folder.getMessages(0L, endDate, null);

            if (remoteMessages == null) return;

            if (remoteMessages.length > 0) {
                List<String> remoteIds = mMessageRepository.getRemoteServerIds(mAccount.getId(), mMailbox.getId(), remoteMessages);

                if (!remoteIds.isEmpty()) {
                    mEasCommandRepository.enqueue(mMailbox, "SYNC_FROM_USER");
                    mSyncServiceManager.syncImapPending(mAccount, false);

                    LogTimber.tag(TAG, mAccountId).i("ImapIdle Request Sync [ServerId:%s]", mMailbox.getServerId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateNoIdle() {
        // Marks the account as having no IDLE support
        mAccount.setFlags(mAccount.getFlags() | 0x8000000);
        // Writes the whole combined flag word, so bits already set on mAccount are kept.
        mAccountRepo.updateFlags(mAccount.getFlags(), mAccount.getId());
    }

    public final Account getAmAccount() {
        return mAmAccount;
    }

    /**
     * For example, RESULT_TIME_OUT (-103) counts as success, but RESULT_FAILURE (-102) and
     * RESULT_ABORT (-101) do not.
     */
    public static boolean isSuccess(int status) {
        return status == Status.RESULT_OK
                || status == Status.RESULT_FOUND_ITEM
                || status == Status.RESULT_TIME_OUT;
    }

    @Override
    public int getIdleRefreshMinutes() {
        // A fixed 5 minutes for every account.
        return 5;
    }

    @Override
    public void handleAsyncUntaggedResponse(ImapResponse response) {
        // Only untagged responses are handled. For a data response such as "* 23 EXISTS", item 1
        // is the keyword checked here; a continuation request such as "+ idling" means the server
        // has entered IDLE.
        if (response.getTag() == null) {
            if (response.size() > 1) {
                if (response.isDataResponse(1, "EXISTS") || response.isDataResponse(1, "EXPUNGE") || response.isDataResponse(1, "FETCH")) {
                    // Set before stopIdle so that doIdle sees it as soon as sendIdle returns.
                    mRequestSyncItem  = true;
                    mPushFolder.stopIdle(false);

                    try {

                        if (response.isDataResponse(1, "FETCH")) {
                            LogTimber.tag(TAG, mAccountId).i("Got async untagged response [FETCH] - Mailbox:%s", mMailbox.getServerId());
                        } else if (response.isDataResponse(1, "EXPUNGE")) {
                            LogTimber.tag(TAG, mAccountId).i("Got async untagged response [EXPUNGE] - Mailbox:%s", mMailbox.getServerId());
                        } else if (response.isDataResponse(1, "EXISTS")) {
                            LogTimber.tag(TAG, mAccountId).i("Got async untagged response [EXISTS] - Mailbox:%s", mMailbox.getServerId());
                        } else {
                            LogTimber.tag(TAG, mAccountId).i("Got async untagged response [Unknown] - Mailbox:%s", mMailbox.getServerId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (response.isContinuationRequest()) {
                LogTimber.tag(TAG, mAccountId).i("Got async untagged response [Idling] Mailbox:%s", mMailbox.getServerId());
                mPushFolder.stopIdle(true);
            }
        }
    }

    /**
     * Any value other than -2 and -3, such as a positive interval of 15, counts as manual. With
     * -3, the account is push only while SyncProfile's current interval is -2.
     */
    public static boolean isManualSync(Context context, AccountEntity account, PeakScheduleRepository peakScheduleRepository) {
        int syncFrequency = account.getSyncInterval();
        boolean manual = false;

        // -1: manual, -2: push, -3: follows the peak schedule profile
        if (syncFrequency == -1) {

            manual = true;
        } else if (syncFrequency == -3) {
            SyncProfile syncProfile = new SyncProfile(peakScheduleRepository, account.getId());
            if (syncProfile.getCurrentSyncInterval() != -2) {
                manual = true;
            }

        } else if (syncFrequency != -2) {
            manual = true;
        }

        return manual;
    }

    public long getAccountId() {
        return mAccountId;
    }

    public long getMailboxId() {
        return mMailbox.getId();
    }

    public AccountEntity getAccount() {
        return mAccount;
    }
}
