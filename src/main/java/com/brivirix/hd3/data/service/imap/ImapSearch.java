/*
 * Runs a search on an account's remote IMAP folder and copies one page of the new hits into a
 * local destination mailbox. searchMailbox picks the remote mailbox, opens its folder and, at
 * offset 0, runs a fresh server query whose hits are sorted by UID and cached per account in a
 * static map; later offsets reuse that cache. Hits already stored locally only get their search
 * keyword updated. Up to the limit of the rest go to DownloadFlagAndEnvelope, whose callback moves
 * each entity into the destination mailbox. forceStop may be called from another thread. The
 * finally block closes connections, writes the sync status and deletes temp files carrying the
 * search suffix.
 */
package com.brivirix.hd3.data.service.imap;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.data.TempDirectory;
import com.brivirix.hd3.data.service.imap.sync.DownloadFlagAndEnvelope;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.manager.ComplianceManager;
import com.brivirix.hd3.domain.manager.FocusedInboxManager;
import com.brivirix.hd3.domain.manager.FocusedInboxSyncManager;
import com.brivirix.hd3.domain.manager.FocusedInboxSyncManagerKt;
import com.brivirix.hd3.domain.model.MailboxInfo;
import com.brivirix.hd3.domain.model.SearchFilter;
import com.brivirix.hd3.domain.model.SearchParams;
import com.brivirix.hd3.domain.model.ServerType;
import com.brivirix.hd3.domain.model.VirtualMailbox;
import com.brivirix.hd3.domain.platform.Store;
import com.brivirix.hd3.domain.repository.MailboxRepository;
import com.brivirix.hd3.domain.repository.MessageRepository;
import com.brivirix.hd3.domain.utils.mime.mail.Folder;
import com.brivirix.hd3.domain.utils.mime.mail.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ImapSearch {
    private final static String TAG = "ImapSearch";
    /**
     * Set by forceStop, possibly from another thread, hence volatile. It is checked only once,
     * right after the folder opens, and never cleared, so once set, later searches on this
     * instance also return 0 at that point.
     */
    private volatile boolean mAbort;
    private final AccountEntity mAccount;
    protected final ComplianceManager mComplianceManager;
    private final MailboxRepository mMailboxRepository;
    private final MessageRepository mMessageRepository;
    private final DomainFactory mDomainFactory;
    /**
     * Kept as a field so forceStop can tell whether a search has reached the folder; each search
     * resets it to null before opening a new one.
     */
    private Folder mRemoteFolder;
    /**
     * Fixed at construction, so every search made by one instance builds the same temp-file suffix
     * for a given mailbox.
     */
    private long mSearchTime;
    /**
     * Static and keyed by account id, so it is shared by all instances. An offset-0 search with no
     * hits leaves any earlier entry for that account in place.
     */
    private static final HashMap<Long, SortableMessage[]> sSearchResults =
            new HashMap<Long, ImapSearch.SortableMessage[]>();
    private DownloadFlagAndEnvelope mDownloadFlagAndEnvelope;

    public ImapSearch(DomainFactory domainFactory, AccountEntity account) {
        mAccount = account;
        mMailboxRepository = domainFactory.getMailboxRepository();
        mMessageRepository = domainFactory.getMessageRepository();
        mComplianceManager = domainFactory.getComplianceManager();
        mSearchTime = System.currentTimeMillis();
        mDomainFactory = domainFactory;
    }

    /**
     * Records the current time, status 107 and a result count of 0; used by the early returns that
     * end a search with no items.
     */
    private void updateMailboxStatus(long destMailboxId) {
        mMailboxRepository.updateSyncInfo(destMailboxId, System.currentTimeMillis(),
                0,
                107,
                0);
    }

    /**
     * Searches the remote folder and stores one page of the results that are not yet stored
     * locally into the destination mailbox, newest (highest UID) first.
     *
     * @param searchParams the search to run
     * @param destMailboxId the local mailbox we'll put the results into
     * @return the number of matching messages that were not already stored locally
     */
    public int searchMailbox(SearchParams searchParams, final long destMailboxId)
            throws MessagingException {
        final SearchParams searchSpec;

        // Entire-mailbox searches run only on Gmail servers, against the account's mailbox of type
        // 13; other servers, or a missing mailbox (-1), end at once with 0.
        if (searchParams.mEntireMailbox) {
            // For Gmail, search in all mail instead of in-box.
            if (!ServerType.isGmailServer(mAccount.getServerType())) {
                // return 0 item as success.
                updateMailboxStatus(destMailboxId);
                return 0;
            }

            long mailboxId = mMailboxRepository.findMailboxOfType(mAccount.getId(), 13);
            if (mailboxId == -1) {
                // return 0 item as success.
                updateMailboxStatus(destMailboxId);

                return 0;
            }

            // Gmail All Mail
            searchSpec = new SearchParams(searchParams);
            searchSpec.mMailboxId = mailboxId;
        } else {
            searchSpec = searchParams;
        }

        String imapQuery = searchSpec.mFilter;
        // The converted filter is used for the server query and for keywords on already stored
        // messages, while new entities get the raw searchSpec.mFilter in the callback below.
        imapQuery = SearchFilter.get(imapQuery);

        // The constructor does not take limit, offset or includeChildren, so they are copied
        // across separately afterwards.
        SearchParams searchParams2 = new SearchParams(searchSpec.mMailboxId,
                searchSpec.mMailboxType, imapQuery, searchSpec.mStartDate, searchSpec.mEndDate,
                searchSpec.mOnlineSearch, false,
                VirtualMailbox.isVirtualMailbox(searchSpec.mMailboxId),
                searchSpec.getShowRecentSuggestMode());
        searchParams2.mLimit = searchSpec.mLimit;
        searchParams2.mOffset = searchSpec.mOffset;
        searchParams2.mIncludeChildren = searchSpec.mIncludeChildren;

        MailboxEntity remoteMailbox;

        // A virtual id with a type other than 10 or 9 is mapped to the account's real mailbox of
        // that type; every other case loads the mailbox by id.
        if (VirtualMailbox.isVirtualMailbox(searchParams2.mMailboxId)) {
            if (searchParams2.mMailboxType != 10
                    && searchParams2.mMailboxType != 9) {
                remoteMailbox = mMailboxRepository.getMailboxByAccountIdAndType(mAccount.getId(),
                        searchParams2.mMailboxType);
            } else {
                remoteMailbox = mMailboxRepository.getMailbox(searchParams2.mMailboxId);
            }
        } else {
            remoteMailbox = mMailboxRepository.getMailbox(searchParams2.mMailboxId);
        }

        final MailboxEntity localMailbox = mMailboxRepository.getMailbox(destMailboxId);
        // Returns before the sync status is touched, so nothing is written back for this
        // destination.
        if (mAccount == null || remoteMailbox == null || localMailbox == null) {
            LogTimber.tag(TAG).d("Attempted search for %s but account or mailbox information was missing", searchParams2);
            return 0;
        }

        // The finally block always overwrites this status through updateSyncInfo.
        mMailboxRepository.updateSyncStatus(localMailbox, 2);

        // These three feed the write-back in finally; lastStatus stays 0 unless a path sets 107,
        // and the catch zeroes syncResultCount.
        int lastStatus = 0;
        int remoteResultCount = 0;
        int syncResultCount = 0;

        Store remoteStore = null;
        mRemoteFolder = null;
        try {
            // The same encryption flag drives the temp body files and the downloader.
            boolean useSecure = mComplianceManager.needInAppEncryption();

            remoteStore = mDomainFactory.getOrCreateStore(mAccount);
            mRemoteFolder = remoteStore.getFolder(remoteMailbox.getServerId());

            mRemoteFolder.open(Folder.OpenMode.READ_WRITE);
            // Tags temp body files so the cleanup in finally can find them by name.
            mRemoteFolder.setTempBodySuffix(createSearchSuffix(remoteMailbox.getId()));
            mRemoteFolder.setTempBodyUseSecure(useSecure);

            if (mAbort) return 0;

            SortableMessage[] sortableMessages = new SortableMessage[0];

            // Offset 0 runs a new server query; later pages reuse the cached result.
            if (searchParams2.mOffset == 0) {
                // A new query empties the destination first, so hits from an older search do not
                // remain.
                clearSearchMessage(destMailboxId);
                Message[] remoteResults = mRemoteFolder.getMessages(searchParams2, null);
                final int length = remoteResults.length;
                if (length > 0) {
                    sortableMessages = new SortableMessage[length];
                    int i = 0;
                    for (Message message: remoteResults) {
                        // A UID that is not a number throws here and ends in the outer catch.
                        sortableMessages[i++] = new SortableMessage(message,
                                Long.parseLong(message.getUid()));
                    }
                    // Sorts by UID in descending order: UIDs 5, 12, 9 become 12, 9, 5, so each
                    // page starts with the newest.
                    Arrays.sort(sortableMessages, new Comparator<SortableMessage>() {
                        @Override
                        public int compare(SortableMessage lhs, SortableMessage rhs) {
                            return (lhs.mUid > rhs.mUid)
                                    ? -1
                                    : ((lhs.mUid < rhs.mUid) ? 1 : 0);
                        }
                    });
                    sSearchResults.put(mAccount.getId(), sortableMessages);
                }
            }
            else {
                // Null when this account has no cached result from an offset-0 search.
                sortableMessages = sSearchResults.get(mAccount.getId());
            }

            List<Message> messages = Lists.newArrayList();
            List<Long> existsMessageIds = Lists.newArrayList();
            // Used below to find messages that earlier pages already copied into the search
            // folder.
            long searchFolderRowId = mMailboxRepository.getSearchMailboxId(mAccount.getId());

            if (sortableMessages == null) {
                LogTimber.i("Search result has empty. (params:%s, sortableMessages:null, accountId:%d)", searchParams2,
                        mAccount.getId());
                lastStatus = 107;
                return 0;
            }

            for (SortableMessage sortedMessage : sortableMessages) {
                Message message = sortedMessage.mMessage;

                // skip messages that are already stored locally
                long id = mMessageRepository.getMessageIdByServerId(remoteMailbox, message.getUid());
                // Looks in the remote mailbox first, then in the search folder; an id of 0 or less
                // means not found in either.
                if (id <= 0) {
                    id = mMessageRepository.findMessageIdByServerIdFromSearch(searchFolderRowId, remoteMailbox, message.getUid());
                    if (id <= 0) {
                        messages.add(message);
                    } else {
                        existsMessageIds.add(id);
                    }
                } else {
                    existsMessageIds.add(id);
                }
            }

            if (!existsMessageIds.isEmpty()) {
                // Existing messages are not downloaded again; they only get the current keyword.
                mMessageRepository.updateSearchKeyword(searchParams2.mFilter, existsMessageIds);
            }

            LogTimber.i("Search result count: %d, exist count: %d (params:%s), accountId:%d", messages.size(),
                    existsMessageIds.size(), searchParams2, mAccount.getId());

            // Counts every new hit, including those past the limit, and becomes the return value.
            remoteResultCount = messages.size();
            // The limit applies to the messages not yet stored locally, not to the raw server
            // result. Earlier pages are already stored in the search folder and excluded above,
            // so this page starts at index 0. Example: 5 new messages, limit 25 gives
            // min(5, 25) = 5, so indices 0..4 are loaded.
            int numberLoaded = Math.min(messages.size(),
                    searchParams2.mLimit);
            syncResultCount = remoteResultCount;
            // Also covers a limit of 0 or less: status 107 is recorded and 0 is returned.
            if (numberLoaded <= 0) {
                lastStatus = 107;
                LogTimber.i("Search result has empty. (params:%s)", searchParams2);
                return 0;
            }

            final ArrayList<Message> workingList = new ArrayList<Message>();
            // Takes the first numberLoaded new hits which, because of the sort, are the highest
            // UIDs.
            for (int n = 0; n < numberLoaded; n++) {
                workingList.add(messages.get(n));
            }

            ArrayList<MailboxInfo> mailboxInfos = null;
            FocusedInboxManager focusedInboxManager = mDomainFactory.createFocusedInboxManager(mAccount);
            FocusedInboxSyncManager focusedInboxSyncManager;
            // Only a remote mailbox of type 0 gets a focused inbox sync manager bound to the local
            // mailbox; others get the no-support manager.
            if (remoteMailbox.getType() == 0) {
                focusedInboxSyncManager = focusedInboxManager.createSyncManager(localMailbox);
            } else {
                focusedInboxSyncManager = FocusedInboxSyncManagerKt.getNoSupportInboxManager();
            }

            // Paired with endSync in the inner finally, so endSync runs even when execute throws.
            focusedInboxSyncManager.beginSync();

            mDownloadFlagAndEnvelope = new DownloadFlagAndEnvelope(mDomainFactory, mAccount, focusedInboxSyncManager, localMailbox,
                    mRemoteFolder, mailboxInfos, useSecure, true);

            try {
                // The callback returns false for a null entity; otherwise it sets the keyword,
                // points the source and main keys at the remote mailbox and the mailbox key at the
                // destination, and returns true.
                mDownloadFlagAndEnvelope.execute(workingList, null, null, new Store.SyncResult(), true, searchParams2.mFilter, new Predicate<MessageEntity>() {
                    @Override
                    public boolean apply(@Nullable MessageEntity input) {
                        if (input == null) {
                            return false;
                        }

                        input.setSearchKeyword(searchSpec.mFilter);
                        input.setSourceMailboxKey(remoteMailbox.getId());
                        input.setMainMailboxKey(remoteMailbox.getId());
                        input.setMailboxKey(destMailboxId);
                        input.setProtocolSearchInfo(remoteMailbox.getServerId());
                        // OR sets bit 2 while keeping every other bit of flags2.
                        input.setFlags2(input.getFlags2() | 2);
                        return true;
                    }
                }, 64);
            } finally {
                focusedInboxSyncManager.endSync();
            }

            // May exceed the number stored in this call: 30 new hits with a limit of 25 store 25
            // and return 30.
            return remoteResultCount;
        } catch (Exception e) {
            LogTimber.wtf(e);
            e.printStackTrace();
            syncResultCount = 0;
            return remoteResultCount;
        } finally {
            // Runs on every exit from the try, including the early returns and the abort check.
            if (mRemoteFolder != null) {
                mRemoteFolder.close(false);
            }

            if (remoteStore != null) {
                remoteStore.closeConnections();
            }

            // Write back sync status
            mMailboxRepository.updateSyncInfo(destMailboxId, System.currentTimeMillis(), 0, lastStatus, syncResultCount);

            // Deletes files in the temp directory whose names start with "body_" plus the suffix
            // or with the suffix alone; any exception here is printed and ignored.
            try {
                File tempFolder = TempDirectory.getTempDirectory();
                File[] list = tempFolder.listFiles();
                String suffix = createSearchSuffix(remoteMailbox.getId());
                String prefix = "body_" + suffix;
                for (File file : list) {
                    String name = file.getName();
                    if (name.startsWith(prefix) || name.startsWith(suffix)) {
                        file.delete();
                    }
                }
            } catch (Exception e) { // Ignore all exception
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes every message stored in the given mailbox through the repository.
     */
    public void clearSearchMessage(long searchFolderId) {
        mMessageRepository.deleteMessageByMailboxId(searchFolderId, false);
    }

    /**
     * Mailbox 42 with a search time of 1000 gives "simap_42_1000".
     */
    private String createSearchSuffix(long mailboxId) {
        return "simap_" + mailboxId + "_" + mSearchTime;
    }

    /**
     * Returns without effect until a search has assigned a folder; otherwise it aborts the current
     * downloader, if any, and sets the abort flag.
     */
    public void forceStop() {
        if (mRemoteFolder == null) {
            return;
        }

        if (mDownloadFlagAndEnvelope != null) {
            mDownloadFlagAndEnvelope.abort();
        }
        mAbort = true;
    }

    /**
     * Holds the UID parsed once as a long so the comparator compares numbers rather than parsing
     * strings.
     */
    static class SortableMessage {
        final Message mMessage;
        final long mUid;

        SortableMessage(Message message, long uid) {
            mMessage = message;
            mUid = uid;
        }
    }
}
