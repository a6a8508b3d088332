/*
 * Queued moves are read from PIMMoveRepository for the account and mailbox kind. The protocol's
 * JobHandler builds one JobExecutor per destination bucket and runs it with the auth it returns.
 * Results travel on the PIMInfo objects themselves: the job or this class marks each item, and
 * upsync reads the marks back once the job ends. The repository is written only after every bucket
 * has run, as up to three batch calls.
 */
package com.brivirix.hd3.api.base.ops.delegate;

import com.brivirix.hd3.api.base.JobExecutor;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.entity.PIMItemMoveEntity;
import com.brivirix.hd3.domain.exception.JobCommonException;
import com.brivirix.hd3.domain.model.PIMInfo;
import com.brivirix.hd3.domain.repository.MailboxRepository;
import com.brivirix.hd3.domain.repository.PIMMoveRepository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Sends the calendar, contacts, tasks or notes items the user moved between folders: the pending
 * moves are grouped by destination folder, the protocol's job moves each group on the server and
 * marks every item, and the outcome is written back to the move queue.
 */
public class MovePIMDelegate {
    /**
     * What a protocol hands to the delegate.
     */
    public interface JobHandler {
        /**
         * upsync always passes canRetry as true. After the job runs, it reads the result each
         * PIMInfo in items carries, and an item left neither success nor failed is reported as a
         * retry.
         */
        JobExecutor createJobMoveSync(List<PIMInfo> items, MailboxEntity dstMailbox, boolean canRetry, int mailboxKind);

        /**
         * This is called with false, once per destination bucket, right after the executor is
         * built. A JobCommonException thrown here is caught in the same way as a failing job.
         */
        Properties getAuth(boolean usedPolicyKey) throws JobCommonException;
    }

    private final AccountEntity mAccount;
    private final JobHandler mHandler;
    private final PIMMoveRepository mMoveRepository;
    private final MailboxRepository mMailboxRepository;

    public MovePIMDelegate(DomainFactory factory, AccountEntity account, JobHandler handler) {
        mAccount = account;
        mHandler = handler;
        mMoveRepository = factory.getPIMMoveRepository();
        mMailboxRepository = factory.getMailboxRepository();
    }

    /**
     * Sends the pending moves of one mailbox kind and returns the ids of the source and
     * destination folders of the moves that succeeded.
     */
    public Set<Long> upsync(int mailboxKind) {
        Set<Long> touched = new HashSet<>();
        List<PIMItemMoveEntity> moves = mMoveRepository.getMoves(mAccount.getId(), mailboxKind);
        // With a null or empty queue nothing is sent and an empty set comes back, so the result is
        // never null.
        if (moves == null || moves.isEmpty()) {
            return touched;
        }

        // LinkedHashMap keeps the buckets in the order each destination first appears, so jobs run
        // in queue order. For example, moves to folders 7, 9, 7 give two jobs: folder 7 with two
        // items, then folder 9 with one.
        Map<Long, List<PIMInfo>> byDestination = new LinkedHashMap<>();
        for (PIMItemMoveEntity move : moves) {
            byDestination.computeIfAbsent(move.getDstFolderKey(), key -> new ArrayList<>()).add(new PIMInfo(move));
        }

        List<Long> succeeded = new ArrayList<>();
        List<Long> failed = new ArrayList<>();
        List<Long> retried = new ArrayList<>();
        for (Map.Entry<Long, List<PIMInfo>> entry : byDestination.entrySet()) {
            List<PIMInfo> items = entry.getValue();
            // The destination is looked up once per bucket. A key with no mailbox row gives null,
            // and every item in the bucket is then marked failed without contacting the server.
            MailboxEntity dstMailbox = mMailboxRepository.getMailbox(entry.getKey());
            if (dstMailbox == null) {
                for (PIMInfo item : items) {
                    item.setFailed();
                }
            } else {
                try {
                    mHandler.createJobMoveSync(items, dstMailbox, true, mailboxKind)
                            .run(mAccount, mHandler.getAuth(false));
                } catch (JobCommonException e) {
                    // Only items still unknown become retries. Items the job had already marked
                    // success or failed before throwing keep that result.
                    for (PIMInfo item : items) {
                        if (item.isUnknown()) {
                            item.setRetry();
                        }
                    }
                }
            }
            // A success adds both the item's source folder and this destination to the touched
            // set, since both changed. Any item that is neither success nor failed, whether retry
            // or still unknown, goes to the retry list.
            for (PIMInfo item : items) {
                if (item.equalsResult(PIMInfo.RESULT_SUCCESS)) {
                    succeeded.add(item.getItemId());
                    touched.add(item.getSrcMailboxKey());
                    touched.add(entry.getKey());
                } else if (item.equalsResult(PIMInfo.RESULT_FAILED)) {
                    failed.add(item.getItemId());
                } else {
                    retried.add(item.getItemId());
                }
            }
        }

        // Reporting waits until every bucket has run, so nothing is written back if the loop is
        // left by an unchecked exception.
        report(succeeded, 0);
        report(failed, 1);
        report(retried, 2);
        return touched;
    }

    /**
     * The outcome codes are private to this class: 0 means success, 1 means failure, and 2 or any
     * other value means retry. An empty list makes no repository call.
     */
    private void report(List<Long> itemKeys, int outcome) {
        if (itemKeys.isEmpty()) {
            return;
        }
        // The repository takes a primitive array plus its length, so the boxed ids are unboxed one
        // at a time.
        long[] keys = new long[itemKeys.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = itemKeys.get(i);
        }
        if (outcome == 0) {
            mMoveRepository.upsyncSuccessful(keys, keys.length);
        } else if (outcome == 1) {
            mMoveRepository.upsyncFail(keys, keys.length);
        } else {
            mMoveRepository.upsyncRetry(keys, keys.length);
        }
    }
}
