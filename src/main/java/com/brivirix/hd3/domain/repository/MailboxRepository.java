/*
 * Declares the store for MailboxEntity folder records. Records are found by row id, by account id
 * plus type or by account id plus server id, and are created, updated, moved and deleted through
 * it. Per-folder sync state is kept here too: sync keys, page tokens, ETags, lookback values,
 * flags with masks, counts and suspension. Lookups come back in several shapes: entities that may
 * be null, ids as long, kotlin Pair or Triple tuples, and maps keyed by server id strings. Methods
 * named as pairs, such as startMailboxChanges and endMailboxChanges, take different argument
 * types: an account id for the first and an AccountEntity for the second.
 */
package com.brivirix.hd3.domain.repository;

import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.exception.SyncRangeChangeException;
import com.brivirix.hd3.domain.manager.PIMOperations;
import com.brivirix.hd3.domain.model.BatchType;
import com.brivirix.hd3.domain.model.EWSFolderItem;
import com.brivirix.hd3.domain.model.MailboxInfo;
import com.brivirix.hd3.domain.model.MailboxSyncInfo;
import com.brivirix.hd3.domain.model.NxExtraDav;
import com.brivirix.hd3.domain.model.NxFolderPermission;
import com.brivirix.hd3.domain.model.RemoteMailboxInfo;
import com.brivirix.hd3.domain.model.SearchParams;
import com.brivirix.hd3.domain.model.SyncOptions;
import com.brivirix.hd3.domain.restriction.AllowSyncOption;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.Triple;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Silences the IDE inspection for returned values that callers ignore, such as the long from save
 * or the boolean from applyBatch.
 */
@SuppressWarnings("UnusedReturnValue")
public interface MailboxRepository {

    long save(MailboxEntity mailboxEntity);

    @Nullable
    MailboxEntity getMailbox(long mailboxId);

    /**
     * Overload that takes only the row id; the overload further down also takes the AccountEntity
     * and a subKey string.
     */
    void deleteMailbox(long mailboxId);

    /**
     * Two flags shape the call: directOnly limits it, and insertDeletedItemTable controls whether
     * deleted rows are recorded in a separate table.
     */
    void deleteRecursiveSubfolder(AccountEntity account, boolean directOnly, long mailboxId, boolean insertDeletedItemTable);

    /**
     * The append flag chooses between adding the flag bits and replacing them on the records under
     * parentId.
     */
    void setRecursiveFlag(AccountEntity account, long parentId, int flag, boolean append);

    MailboxEntity getMailboxByAccountIdAndType(long accountId, int type);

    List<MailboxEntity> getMailboxesByAccountIdAndType(long accountId, int type);

    List<MailboxEntity> getMailboxesByAccountIdAndTypes(long accountId, List<Integer> types);

    MailboxEntity getOrCreateMailboxByAccountIdAndType(long rowAccountId, int type);

    MailboxEntity getOrCreateSharedContactMailbox(long accountId, int mailboxKind, int mailboxType);

    MailboxEntity newSystemMailbox(long accountId, int type);

    /**
     * Returns a long id, whereas getMailboxByAccountIdAndType returns the whole entity for the
     * same account and type.
     */
    long findMailboxOfType(long accountId, int type);

    MailboxEntity findMailbox(long accountId, String serverId);

    MailboxEntity createEmptyMailbox();

    /**
     * Receives the suspended folders as a set of server id strings together with the account.
     */
    void resolveSuspendedMailboxes(Set<String> mSuspendedFolderIds, AccountEntity accountRow);

    List<MailboxEntity> getMailboxesForPush(long accountId, Set<String> both);

    List<MailboxEntity> getMailboxesForPushOnly(long accountId);

    List<MailboxEntity> getMailboxesForSync(long accountId);

    List<MailboxEntity> getMailboxesForSyncAndMailboxKind(long account, int mailboxKind);

    void deleteMailbox(AccountEntity account, MailboxEntity mailboxEntity, String subKey);

    long findMailBoxKey(long accountId, String mailboxServerId);

    void moveMailbox(AccountEntity account, MailboxEntity mailboxRow, String oldParentId, String targetMailboxId);

    void updateFlags(long mailboxId, long flags);
    void fixUpParentKeyWithAccount(AccountEntity accountRow);

    boolean hasExistFolder(long accountId, String serverId);
    boolean hasParentFolder(long accountId, String newParentServerId);

    boolean isDeleteFolder(long accountId, String serverId);

    String getDeletedFolderServerId(long accountId);

    /**
     * Returns a Pair of Long and Integer for an account's server id; the Triple variant below adds
     * a second Integer.
     */
    Pair<Long, Integer> getMailboxServerId(long accountId, String serverId);

    Triple<Long, Integer, Integer> findMailboxInfoByServerId(long accountId, String serverId);

    Map<String, String> collectMailboxes(long accountId);
    /**
     * The Map<String, SyncOptions> returned here has the same type as the snappedOptions argument
     * of restoreMailboxSyncOption, so a snapshot taken here can be passed back there.
     */
    Map<String, SyncOptions> getMailboxSyncOptions(long accountId);
    void restoreMailboxSyncOption(long accountId, String accountMailbox, String serverId, Map<String, SyncOptions> snappedOptions);

    void debugMailboxInfo(long accountId, String tag);

    void deleteAllMailbox(long accountId);

    void startMailboxChanges(long accountId);

    void cleanupTrashSubFolder(long accountId, PIMOperations operations, PIMOperations remoteOps);

    long findRootSyncableDraftsFolder(long accountId);

    void endMailboxChanges(AccountEntity accountEntity);
    void updateForGSuitesWhenInitSync();
    void removeSyncIssueFolders(long accountId);

    /**
     * Overloaded with an int type argument further down; a boolean argument selects this one and
     * an int selects the other.
     */
    List<MailboxEntity> getMailboxReference(long accountId, boolean syncableOnly);

    List<MailboxEntity> getAllMailboxReference();

    List<MailboxEntity> getFavoriteMailboxReference(long accountId);

    List<MailboxEntity> getMailboxReference(long accountId, int type);

    /**
     * Applies a list of operations, each a BatchType paired with its MailboxEntity, and reports
     * the outcome as a single boolean.
     */
    boolean applyBatch(List<Pair<BatchType, MailboxEntity>> batches);

    void updateDisplayName(MailboxEntity mailboxEntity, String displayName);

    void updateShortDisplayName(MailboxEntity mailboxEntity, String displayName, String shortDisplayName);

    Map<Long, String> getSharedMailboxes(long accountId);

    Map<String, EWSFolderItem> getEWSFolderItems(long accountId);

    MailboxEntity getAccountIdAndServerId(long newAccountId, String newParentServerId);

    /**
     * The first of three updateSyncStatus overloads; this one takes a sync interval instead of
     * flags and a mask.
     */
    void updateSyncStatus(MailboxEntity mailboxEntity, int syncInterval);

    void updateSyncStatus(long mailboxId, int flags, int mask);

    /**
     * The extra value is a boxed Integer, unlike the int flags and mask, so null is a legal
     * argument; now is passed in by the caller rather than read inside.
     */
    void updateSyncStatus(MailboxEntity mailboxEntity, int flags, int mask, Integer extra, long now);

    void updateAttemptDate(MailboxEntity mailboxEntity, long attemptDate);

    boolean hasMailboxSyncable(AccountEntity account, AllowSyncOption allowSyncOption);
    void updateSyncLookback(MailboxEntity deletedItemsMailbox, int syncLookback);

    /**
     * The lastSyncKey flag selects which stored key is written; clearSyncKey on the next line
     * takes only the entity.
     */
    void updateSyncKey(MailboxEntity mailboxEntity, String syncKey, boolean lastSyncKey);
    void clearSyncKey(MailboxEntity mailboxEntity);

    void updateFavoriteAndSyncable(long accountId, List<String> serverIds);
    long getCorporateDirectoryMailbox(long accountId);
    void updateFolderSyncable(long accountId, int mailboxType, boolean syncable, boolean mailOnly);
    void updateColor(long mailboxId, int colorHex);
    void initVirtualFolders(AccountEntity mAccount);

    void update(MailboxEntity mailboxEntity);
    MailboxEntity getMailboxForPath(long accountId, String parentServerId);

    int inferMailboxTypeFromName(String serverId);
    void beginHierarchical(AccountEntity accountEntity);

    void updateLastSyncLookback(MailboxEntity mailboxEntity, int syncLookback);

    /**
     * Three overloads follow: by type and account, by type alone, and for the current folder with
     * no arguments.
     */
    void notifyFolderUi(int mailboxType, long accountId);
    void notifyFolderUi(int mailboxType);
    void notifyCurrentFolderUi();

    void createFolder(MailboxEntity mailboxEntity);

    long getSearchMailboxId(long accountId);
    void makeDefaultSystemFolderIfNeed(long accountId);

    /**
     * Takes the account id as an int, unlike the long ids used elsewhere, so a long id must be
     * narrowed before calling it.
     */
    @NotNull
    List<MailboxEntity> getSyncableFolders(int accountId);

    @NotNull
    List<MailboxEntity> getSyncableFolders(long accountId, int type);

    /**
     * Paired with getNextPageToken, which takes the same account, mailbox and int flags arguments.
     */
    void updateNextPageToken(AccountEntity account, MailboxEntity mailboxEntity, int flags, String nextPage);
    long getLatestHistoryId(MailboxEntity mailboxEntity);
    void deleteAllMessageByMailboxKey(AccountEntity account, long inboxMailbox);
    void updateLastFullSync(AccountEntity entity,MailboxEntity mailboxEntity, int flags, long eventTime);
    long getSyncEndDate(long accountId, long inboxMailbox, int defaultSyncLookback);
    void updateMessageCount(MailboxEntity mailboxEntity, long messageCount);

    long getEmailSyncRange(int mLastSyncDays);

    /**
     * One of three hasExistFolder overloads: by entity, by mailbox id, or by account id plus
     * server id.
     */
    boolean hasExistFolder(MailboxEntity mailboxEntity);

    boolean hasExistFolder(long mailboxId);

    void initRule(AccountEntity accountEntity);

    String getNextPageToken(AccountEntity accountEntity, MailboxEntity mailboxEntity, int messageFlags);

    /**
     * The only method here that declares an exception: SyncRangeChangeException, which callers
     * must be ready to handle.
     */
    void checkLastSyncLookback(AccountEntity accountEntity, MailboxEntity mailboxEntity, String lookbackParam, int lookback)
            throws SyncRangeChangeException;

    void updateSyncInterval(MailboxEntity mailboxEntity, boolean docomo);

    long getSearchFolderRowId(long mAccountId);

    void updateParentKey(MailboxEntity newMailboxEntity, long parentMailboxId);
    /**
     * The entity must be non-null, but the server id may be null.
     */
    void updateServerId(@NotNull MailboxEntity newMailboxEntity, @Nullable String serverId);

    void refreshParentServerIds(long accountId);
    /**
     * Takes a non-null list of pairs, each a Long id with its String folder id.
     */
    void updateConnectedEwsFolderId(@NotNull List<Pair<Long, String>> folderAffectedList);

    boolean hasMailboxByMailboxKind(AccountEntity account, int mailboxKind);

    void updatePermission(MailboxEntity mailboxEntity, NxFolderPermission permission);
    void addToFavorites(AccountEntity accountEntity, List<String> folderServerIds);

    /**
     * Either token may be null, while the mailbox must be given.
     */
    void updateEtagAndNextPageToken(@NotNull MailboxEntity mailboxEntity, @Nullable String nextSyncToken, @Nullable String etag);

    void updateFavorite(MailboxEntity mailboxEntity, boolean favorite);

    void cleanSyncStatus(MailboxEntity mailboxEntity);

    void updateExtraDav(@NotNull MailboxEntity mailboxEntity, @NotNull NxExtraDav nxExtraDav);

    void clearETagAndNextToken(AccountEntity accountEntity, int type);

    @NotNull
    List<Long> getMailboxIds(long accountId, int type);

    /**
     * Overloaded with a version that also takes an explicit suspended value.
     */
    void updateSuspend(long mailboxId);

    void updateSuspend(long mailboxId, int suspended);

    /**
     * Overloaded with a version below that takes the same fields as separate values: last sync
     * time, suspended, total count and last sync status.
     */
    void updateSyncInfo(@NotNull MailboxEntity folderEntity, @NotNull MailboxSyncInfo syncInfo);

    void updateSyncInfo(long mailboxId, long lastSyncTime, int suspended, int totalCount, int lastSyncStatus);

    void resetSyncStatus(long accountId);

    void resetSyncDirty();
    void fixUpParentKey();

    List<MailboxEntity> requestSyncFolders(@NotNull AccountEntity accountEntity, int accountId, boolean includePrimary);

    MailboxEntity getMailboxForProtocolSearchInfo(String serverId, long accountId);

    List<MailboxInfo> getMailboxInfoByAccountKey(long accountId);

    /**
     * The mailbox id is a boxed Long here, so null compiles as an argument, unlike the primitive
     * ids elsewhere.
     */
    void updateFullSyncTimeAndEarliestDate(Long mailboxId, long fullSyncTime, long earliestDate);

    /**
     * The mailbox id is an int here, while most methods take it as a long.
     */
    void updateTotalCount(int mailboxId, long totalCount);

    List<Long> getEwsFolders(long accountId);

    void updateFolderExpand(long mailboxKey, boolean expand);

    long findMailboxIdOfInboxCategory(long accountId, int category);

    @NotNull
    List<Long> findMailboxIdByTypes(int type);

    @NotNull
    List<MailboxEntity> findMailboxes(@NotNull MessageEntity messageEntity);

    long findAccountIdByMailboxKey(long mailboxKey);

    @Nullable
    Map<Long, Integer> findMailboxIdAndTypeByTypes(@NotNull int[] types);

    List<Long> findMailboxIdTypes(@NotNull long folder, @NotNull int[] type);

    /**
     * May return null, so callers cannot assume a trash folder exists afterwards.
     */
    @Nullable
    MailboxEntity createTrashFolder(long accountId, boolean deleteOnlySubFolder);

    void resetSyncInfoByAccountKey(long accountId, @NotNull int[] mailboxTypes);

    boolean hasChildFolder(@NotNull MailboxEntity folder);

    MailboxEntity getOrCreateSearchFolder(long accountId);

    void updateSearchParam(@NotNull SearchParams searchParams, @NotNull MailboxEntity mailboxEntity);

    boolean hasContactFolders(long accountId);

    void clearLastSyncResult(long accountId);
    void updateLastSyncResult(long mailboxId, int status);

    void changeMailboxType(long accountKey, long mailboxId, int type);

    void updateFolderExpandAll(long mailboxId, boolean expand);

    boolean existSyncStatus(long accountId, @NotNull List<Integer> type);

    @NotNull
    List<MailboxEntity> getCategoryMailboxesByIdsAndTypes(@NotNull List<Long> categoryIds, @NotNull int[] mailboxType);

    long findMailboxIdByAccountIdAndTypeAndInboxCategory(long accountId, int type, int category);

    @NotNull
    List<MailboxEntity> getChildFolders(@NotNull MailboxEntity mailboxEntity);

    /**
     * The wildcards accept lists whose pairs hold any MailboxEntity subtype, so typed lists can be
     * passed without casting.
     */
    void updateRemoteInfo(
            @NotNull List<? extends Pair<? extends MailboxEntity, RemoteMailboxInfo>> remoteMailboxInfos);

    /**
     * Maps each remote id string to a Long mailbox id for the given account.
     */
    Map<String, Long> getSyncIdAndMailboxId(long accountId, List<String> remoteIds);

    String getCalendarHomeSet(long accountId);

    void clearUnlinkedAccountData(@NotNull List<Long> accountIds);

    List<Pair<Long, Long>> findMailboxIdAndAccountIdByType(int type);

    boolean isLocalDraftAllAccount();

    /**
     * The unread count comes before the mailbox id, the reverse of the id-first order most methods
     * use.
     */
    void updateUnreadCount(int unreadCount, long mailboxId);

    /**
     * Stores a Gmail history id, which is the whole account's, as its mail folders' sync key.
     */
    void updateSyncKeyGmail(AccountEntity account, String syncKey, boolean lastSyncKey);
}
