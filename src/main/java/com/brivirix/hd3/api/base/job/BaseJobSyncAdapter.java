/*
 * Keeps one folder's sync state through a Sync exchange and hands the item work to subclasses. A
 * round starts with onCommandPrepare, whose lists are sent to the server. parse then feeds the
 * answer's commands to addItem, changeItem and deleteItem, passes its responses to applyResponses,
 * and holds the returned key in mNewSyncKey. cleanup must follow parse, because only cleanup
 * writes that key to the mailbox and clears it. wipeAndInitSyncKey resets the folder and counts a
 * recovery; the count goes back to zero only when cleanup stores a key.
 */
package com.brivirix.hd3.api.base.job;

import android.content.Context;

import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.CollectionElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.CollectionsElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ResponsesElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ServerIdElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.SoftDeleteElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.SyncElement;
import com.brivirix.hd3.api.base.protocol.namespace.TopLevelElement;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.model.MeetingResponseId;
import com.brivirix.hd3.domain.model.MoreAvailable;
import com.brivirix.hd3.domain.repository.MailboxRepository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores one folder's items as the Sync elements of a job describe them. This base walks the
 * element tree (the server's commands and its responses to what the client sent), keeps the new
 * sync key until the job's cleanup stores it, and counts recoveries; each class of item (email,
 * calendar, contacts, tasks, notes) writes its items in a subclass.
 */
public abstract class BaseJobSyncAdapter {
    /**
     * How many times a folder's sync key may be wiped in a row before the job gives up.
     */
    private static final int MAX_RECOVERY_COUNT = 3;

    protected final Context mContext;
    protected final DomainFactory mDomainFactory;
    protected final AccountEntity mAccount;
    protected final MailboxEntity mMailbox;
    protected final MailboxRepository mMailboxRepository;

    /**
     * Set only through setMoreAvailable; parse does not touch it and reports further changes
     * through its return value instead.
     */
    private MoreAvailable mMoreAvailable;
    /**
     * Key from the last parsed collection that carried one; null until parse sees a SyncKey, and
     * null again after cleanup or wipeAndInitSyncKey.
     */
    private String mNewSyncKey;
    /**
     * Updated only by a collection that has a SyncKey; a collection without one leaves the
     * previous value in place.
     */
    private boolean mLooping;
    /**
     * Raised by each wipeAndInitSyncKey and reset only when cleanup stores a key, so it counts
     * wipes in a row with no stored key between them.
     */
    private int mRecoveryCount;
    /**
     * Running totals over every parse call; nothing in this class resets them.
     */
    private int mAddCount;
    private int mChangeCount;
    private int mDeleteCount;
    /**
     * Filled by subclasses through addSender, which skips null senders.
     */
    private final Set<String> mSenders = new HashSet<>();

    /**
     * Lists for the next Sync request; null means nothing of that kind, and onCommandPrepare sets
     * them all to null before each collect.
     */
    protected List<AddElement> mAddItemList;
    protected List<ChangeElement> mChangeItemList;
    protected List<DeleteElement> mDeleteItemList;
    /**
     * Lists for occurrences of recurring items, checked by onCommandPrepare together with the
     * top-level lists.
     */
    protected List<ChangeElement> mChildChangeItemList;
    protected List<DeleteElement> mChildDeleteItemList;
    /**
     * Starts empty rather than null; subclasses may replace the whole list during
     * collectUpSyncItems.
     */
    protected List<MeetingResponseId> mMeetingResponses = new ArrayList<>();

    protected BaseJobSyncAdapter(Context context, DomainFactory factory, AccountEntity account, MailboxEntity mailbox) {
        mContext = context;
        mDomainFactory = factory;
        mAccount = account;
        mMailbox = mailbox;
        // The repository is read once here, so every key update of this adapter goes through the
        // same instance.
        mMailboxRepository = factory.getMailboxRepository();
    }

    /**
     * The ActiveSync class of the folder: "Email", "Calendar", "Contacts", "Tasks" or "Notes".
     */
    public abstract String getCollectionName();

    /**
     * Stores an item the server added.
     */
    protected abstract void addItem(AddElement add);

    /**
     * Stores a change the server made to an item.
     */
    protected abstract void changeItem(ChangeElement change);

    /**
     * Removes an item; soft when it only left the sync window.
     */
    protected abstract void deleteItem(ServerIdElement serverId, boolean soft);

    /**
     * Applies the server's answers to the items the client sent (new server ids, statuses).
     */
    protected abstract void applyResponses(ResponsesElement responses);

    /**
     * Collects the local items to send: fills the item lists.
     */
    protected abstract void collectUpSyncItems();

    /**
     * Drops every item of the folder.
     */
    protected abstract void wipe();

    public MoreAvailable getMoreAvailable() {
        return mMoreAvailable;
    }

    public void setMoreAvailable(MoreAvailable moreAvailable) {
        mMoreAvailable = moreAvailable;
    }

    /**
     * A missing or empty stored key reads as "0", the same value wipeAndInitSyncKey writes; a null
     * key therefore gives "0".
     */
    public String getSyncKey() {
        String syncKey = mMailbox.getSyncKey();
        return syncKey == null || syncKey.isEmpty() ? "0" : syncKey;
    }

    /**
     * Applies the collection of this folder (serverId) in a Sync element and returns whether the
     * server holds more changes.
     */
    public boolean parse(String serverId, TopLevelElement element) throws IOException {
        // Any element other than a Sync is treated as a caller error, not as an empty answer.
        if (!(element instanceof SyncElement)) {
            throw new IllegalArgumentException("not a Sync: " + element);
        }
        CollectionsElement collections = SyncElement.getCollections((SyncElement) element);
        boolean more = false;
        // A Sync with no collections applies nothing and reports no further changes.
        if (collections == null || collections.mCollection == null) {
            return false;
        }
        // Only collections whose id equals serverId are applied; null entries and other folders'
        // collections are skipped.
        for (CollectionElement collection : collections.mCollection) {
            if (collection == null || collection.mCollectionId == null
                    || !collection.mCollectionId.value().equals(serverId)) {
                continue;
            }
            // The mere presence of the MoreAvailable element counts as more; its content is not
            // read.
            boolean collectionMore = collection.mMoreAvailable != null;
            if (collection.mSyncKey != null) {
                // Compared with the key still stored, because cleanup has not replaced it yet:
                // with "5" stored, answer key "5" plus MoreAvailable gives true; answer key "6"
                // gives false.
                mLooping = collectionMore && collection.mSyncKey.value().equals(getSyncKey());
                mNewSyncKey = collection.mSyncKey.value();
            }
            // Commands run by kind in a fixed order (adds, changes, deletes, soft deletes),
            // whatever order the server listed them in.
            if (collection.mCommands != null) {
                if (collection.mCommands.mAdd != null) {
                    for (AddElement add : collection.mCommands.mAdd) {
                        addItem(add);
                    }
                    // Counted after the loop, so if addItem throws, that batch is not added to the
                    // count.
                    mAddCount += collection.mCommands.mAdd.length;
                }
                if (collection.mCommands.mChange != null) {
                    for (ChangeElement change : collection.mCommands.mChange) {
                        changeItem(change);
                    }
                    mChangeCount += collection.mCommands.mChange.length;
                }
                if (collection.mCommands.mDelete != null) {
                    for (DeleteElement delete : collection.mCommands.mDelete) {
                        deleteItem(delete.mServerId, false);
                    }
                    mDeleteCount += collection.mCommands.mDelete.length;
                }
                // Soft deletes reach deleteItem with soft true and are not added to mDeleteCount.
                if (collection.mCommands.mSoftDelete != null) {
                    for (SoftDeleteElement delete : collection.mCommands.mSoftDelete) {
                        deleteItem(delete.mServerId, true);
                    }
                }
            }
            // Responses to what the client sent are applied after the server's own commands for
            // the same collection.
            if (collection.mResponses != null) {
                applyResponses(collection.mResponses);
            }
            // OR across the matching collections: if any one of them carries MoreAvailable, the
            // result is true.
            more |= collectionMore;
        }
        return more;
    }

    /**
     * Ends a sync round: unless it was aborted or not to be stored (syncBack false), the sync key
     * of the parsed Sync becomes the folder's.
     */
    public void cleanup(boolean isAbort, boolean isDeletePartRequest, boolean syncBack) {
        // The key is stored only when the round finished, storing was requested, and parse
        // actually received a key; the repository gets isDeletePartRequest negated as its last
        // argument.
        if (!isAbort && syncBack && mNewSyncKey != null) {
            mMailbox.setSyncKey(mNewSyncKey);
            mMailboxRepository.updateSyncKey(mMailbox, mNewSyncKey, !isDeletePartRequest);
            // A stored key ends a recovery run, so isMaximumRecoveryCount turns false again.
            mRecoveryCount = 0;
        }
        // Cleared in every case, so a key parsed in an aborted round is never stored by a later
        // cleanup.
        mNewSyncKey = null;
    }

    /**
     * Drops the folder's items and its sync key, so the next sync loads everything again.
     */
    public void wipeAndInitSyncKey() throws IOException {
        // Items are removed first; then the key becomes "0" both in memory and in the repository,
        // so getSyncKey returns "0" immediately.
        wipe();
        mMailbox.setSyncKey("0");
        mMailboxRepository.clearSyncKey(mMailbox);
        // Discards any key parsed before the wipe, so the next cleanup cannot store a key that
        // described the removed items.
        mNewSyncKey = null;
        // Three calls with no stored key between them make isMaximumRecoveryCount true.
        mRecoveryCount++;
    }

    /**
     * Clears the account's folder sync key, so the next folder sync reads the whole folder list.
     */
    public void reloadFolderList(AccountEntity account) {
        // Works on the account passed in, not on mAccount, and sets both the in-memory key and the
        // stored key to "0".
        account.setSyncKey("0");
        mDomainFactory.getAccountRepository().updateSyncKey(account, "0");
    }

    /**
     * Collects the local changes to send; false when there are none.
     */
    public boolean onCommandPrepare() {
        // Set to null first so lists from the previous round cannot carry over when
        // collectUpSyncItems leaves one of them unset.
        mAddItemList = null;
        mChangeItemList = null;
        mDeleteItemList = null;
        mChildChangeItemList = null;
        mChildDeleteItemList = null;
        collectUpSyncItems();
        // True if any single list has an item; for example, one delete and nothing else still
        // returns true.
        return !(isEmpty(mAddItemList) && isEmpty(mChangeItemList) && isEmpty(mDeleteItemList)
                && isEmpty(mChildChangeItemList) && isEmpty(mChildDeleteItemList));
    }

    public void onCommandExecuted() {
    }

    public List<AddElement> getAddItemList() {
        return mAddItemList;
    }

    public List<ChangeElement> getChangeItemList() {
        return mChangeItemList;
    }

    public List<DeleteElement> getDeleteItemList() {
        return mDeleteItemList;
    }

    public List<ChangeElement> getChildChangeItemList() {
        return mChildChangeItemList;
    }

    public List<DeleteElement> getChildDeleteItemList() {
        return mChildDeleteItemList;
    }

    /**
     * Whether occurrences of recurring items are sent on their own.
     */
    public boolean isSupportChildUpSyncItem() {
        // Default for classes without occurrences; a subclass that sends them overrides this.
        return false;
    }

    public List<MeetingResponseId> getMeetingResponses() {
        return mMeetingResponses;
    }

    /**
     * The adapter of the folder's copy on the server side, for classes that keep one.
     */
    public BaseJobSyncAdapter createOnlineAdapter() {
        // The default throws, so an online adapter can only be requested from a class that
        // overrides this, as the calendar adapter does.
        throw new UnsupportedOperationException(getCollectionName() + " keeps no online copy");
    }

    /**
     * Whether the server answered with the same sync key while saying it holds more.
     */
    public boolean isLooping() {
        return mLooping;
    }

    /**
     * The senders of the messages added in this round.
     */
    public Set<String> getSenders() {
        // Returns a read-only view of the live set, so senders added later show through it.
        return Collections.unmodifiableSet(mSenders);
    }

    protected void addSender(String sender) {
        if (sender != null) {
            mSenders.add(sender);
        }
    }

    /**
     * How many items the server added, changed and deleted in the Sync elements parsed so far.
     */
    public int getAddCount() {
        return mAddCount;
    }

    public int getChangeCount() {
        return mChangeCount;
    }

    public int getDeleteCount() {
        return mDeleteCount;
    }

    /**
     * True from the third recovery in a row onward: counts 0, 1 and 2 give false, 3 gives true.
     */
    public boolean isMaximumRecoveryCount() {
        return mRecoveryCount >= MAX_RECOVERY_COUNT;
    }

    public int getRecoveryCount() {
        return mRecoveryCount;
    }

    private static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
