/*
 * Runs repeated ImapIdle rounds for one mailbox on a shared static thread pool and reports the
 * results through IdleCallback. start submits a FutureTask that wraps call(). call keeps calling
 * doIdle while the status is OK, FOUND_ITEM or TIME_OUT, and starts a pending sync after each
 * round that saw a change. The loop ends on any other status, on mForceStop, or when ten rounds
 * start within one minute. forceEnd, forceStop and stop end the session from other threads.
 * forceStop reports idleDone itself and sets mForceStop so that call does not report again, and
 * isExpireTime lets the owner find a round that started more than 10 minutes ago.
 */
package com.brivirix.hd3.api.imap;

import android.accounts.Account;
import android.content.Context;

import com.google.common.collect.Lists;
import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.debug.NPDebug;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.manager.SyncServiceManager;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import so.rework.app.desktop.BuildConfig;

public class ImapIdleTask implements Callable<Void> {

    private static final String TAG = "ImapIdle";
    private final IdleCallback mIdleCallback;
    private final SyncServiceManager mSyncServiceManager;
    private final AccountEntity mAccount;
    private final ImapIdle mImapIdle;
    private final long mMailboxId;

    /**
     * Both flags are volatile because other threads set them through forceEnd and forceStop while
     * call runs on a pool thread.
     */
    private volatile boolean mStopped;
    private volatile boolean mForceStop;
    /**
     * Handed to idleDone as the schedule flag. It is true by default; forceEnd sets it to its
     * rescheduled argument and forceStop sets it back to true.
     */
    private boolean mSchedule;

    /**
     * Start time of the latest round. It stays 0 until the first round, so isExpireTime returns
     * true before any round has run.
     */
    private long mLastTime = 0;
    /**
     * Core pool 11 and maximum 21 threads, and extra threads idle for longer than 1 second are let
     * go. Each task holds a thread for its whole session. Threads beyond 11 start only once the
     * 128-slot queue is full; past 21 threads and 128 queued tasks, execute throws
     * RejectedExecutionException.
     */
    private static final int CPU_COUNT = 10;
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE = 1;
    /**
     * 60000 ms is one minute.
     */
    private static final int PUSH_WAKE_LOCK_TIMEOUT = 60000;
    /**
     * Taken from the mailbox's account key and used only to tag log lines.
     */
    private long mAccountId;

    /**
     * Daemon threads named "ImapIdleTask #1", "#2" and so on, so pool threads don't keep the
     * process alive on their own.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ImapIdleTask #" + mCount.getAndIncrement());
            t.setDaemon(true);
            return t;
        }
    };

    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<>(128);

    /**
     * An executor that can be used to execute tasks in parallel.
     */
    public static final ThreadPoolExecutor PING_THREAD_POOL_EXECUTOR;

    /**
     * Logs the executor's toString, which shows the pool size, active threads and queued and
     * completed tasks, in debug builds only.
     */
    public static void logThread(Context context) {
        if (BuildConfig.DEBUG) {
            LogTimber.tag(TAG).i("ThreadPool : " + PING_THREAD_POOL_EXECUTOR.toString());
        }
    }

    static {
        PING_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
    }

    private final FutureTask<Void> mFuture;

    /**
     * @param context         the context for the task
     * @param factory         the factory Factory
     * @param account         the user's email account to get sync items
     * @param amAccount       the system AccountManager instance for the given account
     * @param mailbox         the user's mailbox to get sync items
     * @param idleCallback    a callback for success / error
     * @throws MessagingException
     */
    public ImapIdleTask(final Context context, final DomainFactory factory, final AccountEntity account,
                        final Account amAccount, final MailboxEntity mailbox, final IdleCallback idleCallback) throws MessagingException {
        // Passes this task into the new ImapIdle; if that constructor throws MessagingException,
        // no task is created.
        mImapIdle = new ImapIdle(context, factory, account, amAccount, mailbox, this);
        mSyncServiceManager = factory.getSyncServiceManager();
        mIdleCallback = idleCallback;
        mMailboxId = mailbox.getId();
        mAccountId = mailbox.getAccountKey();
        mAccount = account;
        mSchedule = true;

        // A FutureTask runs call at most once, so calling start again after a run does not start a
        // second session.
        mFuture = new FutureTask<>(this);
    }

    /**
     * Starts an IDLE thread for the input account.
     */
    public void start() {
        // Throws RejectedExecutionException when both the pool and its queue are full.
        PING_THREAD_POOL_EXECUTOR.execute(mFuture);
    }

    /**
     * A graceful stop that leaves mForceStop unset, so call's loop ends only through the status
     * that doIdle returns.
     */
    public boolean stop() {
        return mImapIdle.stop();
    }

    @Override
    public Void call() throws Exception {
        mStopped = false;

        // stop or forceEnd was called before the worker started, so ABORT is reported with
        // schedule true and no idle is attempted.
        if (mImapIdle.isStopped()) {
            LogTimber.tag(TAG, mAccountId).i("Idle task ending with status: stopped", mImapIdle.getName());
            mIdleCallback.idleDone(mImapIdle, ImapIdle.Status.RESULT_ABORT, true);
            mStopped = true;
            return null;
        }

        // Start times of the rounds, used by isTooManyRetryIdle, which clears the list each time
        // it reaches ten entries.
        List<Long> idleTimes = Lists.newArrayList();
        boolean retryIdle;
        boolean tooManyRetryIdle = false;
        int imapStatus = ImapIdle.Status.RESULT_OK;
        int count = 0;

        try {
            do {
                LogTimber.tag(TAG, mAccountId).i("Idle start [%s, %s]", Thread.currentThread().getName(), mImapIdle.getName());

                mLastTime = System.currentTimeMillis();
                idleTimes.add(mLastTime);

                // The sync mode is checked again every round, so switching the account to a manual
                // interval ends the loop with RESULT_ABORT.
                if (!mImapIdle.isPushMode()) {
                    LogTimber.v("Account is changed sync mode, No Push mode");
                    imapStatus = ImapIdle.Status.RESULT_ABORT;
                } else {
                    imapStatus = mImapIdle.doIdle(count);
                }

                if (ImapIdle.isSuccess(imapStatus)) {
                    // Called after every successful round, so a long session reports success many
                    // times.
                    mIdleCallback.idleSuccess(mImapIdle.getAccountId());
                }

                retryIdle = shouldIdleAgain(imapStatus);
                tooManyRetryIdle = retryIdle && isTooManyRetryIdle(idleTimes);

                LogTimber.tag(TAG, mAccountId).i("Idle finish [%s, %s], status : %d, forceStop :%b, retry:%b, tooManyRetry:%b",
                        Thread.currentThread().getName(),
                        mImapIdle.getName(), imapStatus, mForceStop, retryIdle, tooManyRetryIdle);

                // Gmail accounts call syncPending and personal accounts call syncImapPending. Any
                // other type throws; the Throwable catch logs it, and idleDone still receives the
                // round's status unless mForceStop is set.
                if (ImapIdle.isSuccess(imapStatus) && mImapIdle.hasSyncItem()) {

                    if (mAccount.isGmailProtocolType()) {
                        mSyncServiceManager.syncPending(mAccount, 1);

                    } else if (mAccount.isPersonalProtocolType()) {
                        mSyncServiceManager.syncImapPending(mAccount, false);

                    } else {
                        throw NPDebug.shouldNotBeHere();
                    }
                }

                // Changed so that idleDone reports a failure instead of the last success status.
                if (tooManyRetryIdle) {
                    imapStatus = ImapIdle.Status.RESULT_FAILURE;
                }

                count++;
            } while ((imapStatus == ImapIdle.Status.RESULT_FOUND_ITEM || imapStatus == ImapIdle.Status.RESULT_TIME_OUT || imapStatus == ImapIdle.Status.RESULT_OK)
                    && !mForceStop && !tooManyRetryIdle);

        } catch (Throwable e) {
            LogTimber.tag(TAG, mAccountId).wtf(e, "Idle exception for account " + mImapIdle.getAccountId());

        } finally {
            mStopped = true;
        }

        // forceStop has already reported RESULT_ABORT on the thread that called it.
        if (mForceStop) {
            // 다른 조건에 의해서 취소된 작업이다. done은 호출하지 않는다. 다른 작업이 수행되고 있을 수 있다.
        } else {
            mIdleCallback.idleDone(mImapIdle, imapStatus, mSchedule);
        }

        return null;
    }

    /**
     * For example, if ten starts are recorded and the tenth comes 40000 ms after the first, 40000
     * < 60000 returns true; with nine entries it returns false. Because the list is cleared in
     * finally once it reaches ten, each check looks at a new block of ten.
     */
    private boolean isTooManyRetryIdle(List<Long> idleTimes) {
        if (idleTimes.isEmpty()) {
            return false;
        }

        final int size = idleTimes.size();
        final int RETRY_SIZE = 10;
        final long ONE_MIN = 60 * 1000;

        // 10개 리스트가 1분 이내에 모두 발생해야 중지된다.
        if (size < RETRY_SIZE) {
            return false;
        }

        try {
            long firstTime = idleTimes.get(0);
            long endTime = idleTimes.get(size - 1);
            long diffTime = endTime - firstTime;
            return diffTime < ONE_MIN;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            idleTimes.clear();
        }

        return false;
    }

    /**
     * Accepts the same three statuses that ImapIdle.isSuccess treats as success.
     */
    private boolean shouldIdleAgain(int imapStatus) {
        return imapStatus == ImapIdle.Status.RESULT_FOUND_ITEM || imapStatus == ImapIdle.Status.RESULT_TIME_OUT || imapStatus == ImapIdle.Status.RESULT_OK;
    }

    /**
     * Signals the task that it should quit.
     *
     * @param context     the system context
     * @param disconnect  whether to disconnect the connection synchronously
     * @param rescheduled whether the task is rescheduling to continue
     */
    public void forceEnd(Context context, boolean disconnect, boolean rescheduled) {
        // disconnect true aborts the connection at once; false tries a graceful IDLE end first.
        // Unlike forceStop, it leaves mForceStop unset, so the worker still calls idleDone itself
        // and passes the rescheduled value through mSchedule.
        if (disconnect) {
            mImapIdle.forceStop();
        } else {
            mImapIdle.stop();
        }

        mStopped = true;
        mSchedule = rescheduled;

        LogTimber.tag("Idle", mAccountId).i("Idle end immediately [%s], schedule[%b]", mImapIdle.getName(), mSchedule);
    }

    public void forceStop(Context context) {
        // Repeat calls return early, so this call reports RESULT_ABORT only once.
        if (mForceStop) return;

        LogTimber.tag("Idle", mAccountId).i("Idle force stop [%s]", mImapIdle.getName());

        // Set before the session ends, so the worker that wakes from it skips its own idleDone.
        mForceStop = true;
        mImapIdle.forceStop();
        mStopped = true;
        mSchedule = true;

        // 백그라운드 스레드를 종료한다.
        mFuture.cancel(true);

        // cancel(true) interrupts the worker thread if it is running, and keeps call from ever
        // running if it has not started. The ABORT result is then sent right away on the caller's
        // thread.
        mIdleCallback.idleDone(mImapIdle, ImapIdle.Status.RESULT_ABORT, mSchedule);
    }

    /**
     * Returns whether the last IDLE started longer ago than the expire time.
     */
    public boolean isExpireTime() {
        // 10 * 60 * 1000 = 600000 ms. For example, a round that started 700000 ms ago counts as
        // expired.
        final long EXPIRE_TIME = ImapIdle.IDLE_EXPIRE_TIME_MIN * 60 * 1000;

        long currentTime = System.currentTimeMillis();
        long diffTime = currentTime - mLastTime;

        return diffTime > EXPIRE_TIME;
    }

    public long getMailboxId() {
        return mMailboxId;
    }

    public boolean isStopped() {
        return mStopped;
    }

    /**
     * idleSuccess may be called many times per run. idleDone comes from call, or from forceStop
     * when a force stop happens.
     */
    public interface IdleCallback {

        /**
         * Called when an IDLE round has finished successfully.
         */
        void idleSuccess(long accountId);

        /**
         * Called when the IDLE task is done.
         *
         * @param schedule whether the task should be scheduled again
         */
        void idleDone(ImapIdle idle, int status, boolean schedule);
    }
}
