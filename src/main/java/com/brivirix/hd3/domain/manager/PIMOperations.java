/*
 * Contract for one folder-sync pass over personal information folders. It sets the initial sync
 * key, runs execute for a boolean result, validates, adds, updates and deletes folders, adds EWS
 * shared folders and updates access levels.
 */
package com.brivirix.hd3.domain.manager;

import com.brivirix.hd3.domain.model.NxFolderPermission;

public interface PIMOperations {
    void setInitialSyncKey();
    boolean execute();
    boolean isValidateFolder(int id);
    void deleteFolder(long id, int accountId, String serverId);
    /**
     * Takes a folder type that updateFolder does not, so a folder's type is given only when it is
     * added.
     */
    void addFolder(int serverId, String displayName, String parentId, String dest, NxFolderPermission defaultPermissions, int syncInterval, int syncStatus, int type);
    void updateFolder(long id, int serverId, String displayName, String parentId, String dest, NxFolderPermission defaultPermissions, int syncInterval, int syncStatus);
    void addEWSSharedFolder(int serverId, int ewsAddAction, String displayName, String mailbox, String parentId, String dest, NxFolderPermission defaultPermissions, boolean mSyncEnabled, String ewsPublicFolderMode, boolean isSavetoSentItemsPublicFolder);
    void updateAccessLevel(int id, String permission);
}
