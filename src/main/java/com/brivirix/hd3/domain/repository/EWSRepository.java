/*
 * Declares the operations used for EWS accounts. They check an account's EWS URL, narrow lists of
 * EWSSharedFolderInfo by permission, sync type and mode flags, add shared folders during an
 * account's initial sync, clear a mailbox's EWS items and report whether a mailbox can push.
 * Results come back synchronously, except the account lookup, which is delivered through an RxJava
 * Single.
 */
package com.brivirix.hd3.domain.repository;

import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.http.CommandAlarm;
import com.brivirix.hd3.domain.model.EWSSharedFolderInfo;
import com.brivirix.hd3.domain.model.NxFolderPermission;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kotlin.Pair;

public interface EWSRepository {

    /**
     * Returns an int status rather than the boolean that validateEWSUrl gives, and also receives
     * the CommandAlarm.
     */
    int validateEWSUrlIfNeed(AccountEntity accountEntity, CommandAlarm commandAlarm);

    boolean validateEWSUrl(AccountEntity accountEntity);

    /**
     * Permissions are looked up in a map keyed by EWSSharedFolderInfo.FolderId, and the result is
     * declared as an ArrayList rather than a List.
     */
    ArrayList<EWSSharedFolderInfo> filterValidateSharedFolders(AccountEntity accountEntity,
            List<EWSSharedFolderInfo> folderInfos,
            HashMap<EWSSharedFolderInfo.FolderId, NxFolderPermission> permissionHashMap,
            int syncType,
            boolean activeMode,
            boolean filterDelegated,
            boolean filterPublic);

    List<EWSSharedFolderInfo> filterUnifiedFolder(AccountEntity accountEntity,
            List<EWSSharedFolderInfo> connectedmailboxes,
            int syncType,
            boolean activeMode,
            boolean filterDelegated);

    void addSharedFolderWhenInitAccountSync(AccountEntity accountEntity, CommandAlarm commandAlarm);

    void clearEWSItems(MailboxEntity mailboxEntity);

    Pair<Date, Date> getUserAvailabilityTimeWindow();

    boolean canPush(AccountEntity accountEntity, MailboxEntity mailboxEntity);

    /**
     * Delivered as an RxJava Single, so the list arrives only when a caller subscribes or blocks
     * on it.
     */
    Single<List<AccountEntity>> getLocalValidEWSAccounts();
    List<EWSSharedFolderInfo> filterExistsFolders(long accountId, List<String> existsFolderIds, List<EWSSharedFolderInfo> serverFolders);

    NxFolderPermission checkLimitedPermission(int type, NxFolderPermission permission, boolean limited);
}
