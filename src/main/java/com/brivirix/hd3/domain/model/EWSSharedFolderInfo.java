/*
 * Describes one folder that another user, or the public folder area, shares with this account, as
 * read from EWS. The nested FolderId pairs the server folder id with an associate type that marks
 * the share as a normal folder, free/busy only, or read-only. getPermission turns the EWS
 * effective rights and that associate type into an NxFolderPermission on its first call and keeps
 * the result, unless setPermission supplied one first. The constructor also builds an
 * EWSMailboxInfo from the sharer's name and address, the shortcut, the display name and the
 * associate type. After construction only the permission can change.
 */
package com.brivirix.hd3.domain.model;

import com.brivirix.hd3.domain.model.ews.EWSChangeType;
import com.brivirix.hd3.domain.model.ews.EWSClassType;
import com.brivirix.hd3.domain.model.ews.EWSMailboxInfo;
import com.brivirix.hd3.domain.model.ews.PermissionRights;
import com.rework.foundation.platform.Parcelable;

import java.util.EnumSet;
import java.util.Objects;

public class EWSSharedFolderInfo implements Parcelable {
    /**
     * 폴더의 ID.
     */
    private final FolderId folderId;
    /**
     * 폴더의 표시명.
     */
    private final String displayName;
    /**
     * 공유 사용자의 표시명.
     */
    private final String sharedUserName;
    /**
     * 공유 사용자의 이메일 주소.
     */
    private final String sharedUserAddress;
    /**
     * FolderType
     */
    private int folderType;

    /**
     * 공유 사용자에 대한 단축명.
     */
    private final String shortcutName;
    /**
     * 부모 폴더 식별자.
     */
    private final String parentFolderId;
    /**
     * 사용자의 사서함에 있는 폴더 종류에 대한 식별자 값.
     */
    private final EWSClassType classType;
    /**
     * 해당 폴더의 동기화 모드를 위한 NxFolderPermission.
     */
    private NxFolderPermission permission;
    /**
     * 폴더의 유형에 따른 권한값.
     */
    private final EnumSet<PermissionRights> effectiveRights;
    /**
     * 폴더의 공유 상태를 나타내는 변형 유형.
     */
    private final EWSChangeType changeType;
    /**
     * 공공 영역의 폴더를 의미함.
     */
    private final boolean isPublicFolder;

    /**
     * Marker compared by the static isPublicFolder against both the sharer name and the sharer
     * address.
     */
    private static final String PUBLIC_FOLDER_USER_ID = "Default";

    /**
     * Built once in the constructor; toString prints it only when a permission is present.
     */
    private final EWSMailboxInfo ewsInfo;

    /**
     * Key for a shared folder: equality and hash use both the id string and the associate type, so
     * the same id shared as FreeBusy and as ReadOnly gives two unequal keys.
     */
    public static class FolderId {
        private final String folderId;

        private final AssociateType associateType;

        public enum AssociateType {
            /**
             * Associate Folder
             */
            AssociateFolder,
            /**
             * 사서함은 Freebusy 정보만 받을수 있다.
             */
            FreeBusy,
            /**
             * 사서함은 읽기 전용이다.
             */
            ReadOnly
        }

        public FolderId(String folderId, AssociateType associateType) {
            this.folderId = folderId;
            this.associateType = associateType;
        }

        /**
         * Read by getPermission: a FreeBusy share yields access level 1 when neither Read nor
         * ViewPrivateItems is present, and a ReadOnly share forces level 3.
         */
        public boolean isFreeBusyOnly() {
            return associateType == AssociateType.FreeBusy;
        }

        public boolean isReadOnly() {
            return associateType == AssociateType.ReadOnly;
        }

        public String getFolderId() {
            return folderId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            FolderId folderId1 = (FolderId) o;
            return associateType == folderId1.associateType &&
                    Objects.equals(getFolderId(), folderId1.getFolderId());
        }

        @Override
        public int hashCode() {

            return Objects.hash(associateType, getFolderId());
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // Folder id "f1" with FreeBusy prints as "f1 [associateType:FreeBusy]".
            sb.append(folderId).append(" ").append("[associateType:" ).append(associateType).append("]");
            return sb.toString();
        }
    }

    /**
     * The raw folderId string and associateType are wrapped into a FolderId, and the same
     * associate type is also passed to EWSMailboxInfo.
     */
    public EWSSharedFolderInfo(final EWSClassType classType, final String displayName,
                               final String parentFolderId,
                               final String folderId, final String shareUserAddress,
                               final String sharedUserName,
                               String shortcutName, int folderType, EnumSet<PermissionRights> effectiveRights,
                               EWSChangeType changeType, FolderId.AssociateType associateType, boolean isPublicFolder) {
        this.classType = classType;
        this.displayName = displayName;
        this.parentFolderId = parentFolderId;
        this.folderId = new FolderId(folderId, associateType);
        this.sharedUserAddress = shareUserAddress;
        this.sharedUserName = sharedUserName;
        this.shortcutName = shortcutName;
        this.folderType = folderType;
        this.effectiveRights = effectiveRights;
        this.changeType = changeType;
        this.isPublicFolder = isPublicFolder;

        ewsInfo = new EWSMailboxInfo(sharedUserName, shareUserAddress, shortcutName, displayName, associateType);
    }

    /**
     * Same as the full constructor, with changeType fixed to EWSChangeType.Create.
     */
    public EWSSharedFolderInfo(final EWSClassType classType, final String displayName,
                               final String parentFolderId,
                               final String folderId, final String shareUserAddress,
                               final String sharedUserName,
                               String shortcutName, int folderType, EnumSet<PermissionRights> effectiveRights,
                               FolderId.AssociateType associateType, boolean isPublicFolder) {
        this(classType, displayName, parentFolderId, folderId,
                shareUserAddress, sharedUserName, shortcutName, folderType,
                effectiveRights, EWSChangeType.Create, associateType, isPublicFolder);
    }

    /**
     * Returns the bare id string without the associate type, unlike getFolderId.
     */
    public String getFolderUniqueId() {
        return folderId.folderId;
    }

    public FolderId getFolderId() {
        return folderId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Joins the display name and the sharer name with " - ", so "Calendar" and "Team Lead" give
     * "Calendar - Team Lead"; a null part prints as "null". getShareCalendarDisplayName produces
     * the same text.
     */
    public String getFolderAliasName() {
        StringBuilder sb = new StringBuilder();
        sb.append(displayName);
        sb.append(" - ");
        sb.append(sharedUserName);
        return sb.toString();
    }

    public EWSClassType getClassType() {
        return classType;
    }

    public String getParentFolderId() {
        return parentFolderId;
    }

    public String getShareUserAddress() {
        return sharedUserAddress;
    }

    public String getSharedUserName() {
        return sharedUserName;
    }

    public String getShortcutName() {
        return shortcutName;
    }

    public int getFolderType() {
        return folderType;
    }

    public EWSChangeType getChangeType() {
        return changeType;
    }

    public void setPermission(NxFolderPermission permission) {
        this.permission = permission;
    }

    public boolean isPublicFolder() {
        return isPublicFolder;
    }

    /**
     * Computed once and then cached. If no permission was set and effectiveRights is present, the
     * access level is chosen in this order: Read or a read-only share gives 3, then
     * ViewPrivateItems gives 2, then ViewTimeOnly or a free/busy share gives 1, otherwise 0. If
     * effectiveRights is null and no permission was set, the method returns null.
     */
    public NxFolderPermission getPermission() {
        if (permission == null && effectiveRights != null) {
            boolean created = effectiveRights.contains(PermissionRights.CreateContents);
            boolean modify = effectiveRights.contains(PermissionRights.Modify);
            boolean deleted = effectiveRights.contains(PermissionRights.Delete);
            boolean read = effectiveRights.contains(PermissionRights.Read);
            boolean hierarchy = effectiveRights.contains(PermissionRights.CreateHierarchy);
            // access level: 0 none, 1 free/busy, 2 private items, 3 read
            int accessLevel = 0;
            if (read || folderId.isReadOnly()) {
                accessLevel = 3;
            } else if (effectiveRights.contains(PermissionRights.ViewPrivateItems)) {
                accessLevel = 2;
            } else if (effectiveRights.contains(PermissionRights.ViewTimeOnly) || folderId.isFreeBusyOnly()) {
                accessLevel = 1;
            }

            // Creating items in an appointment folder also grants modify and delete. Example:
            // rights {CreateContents, ViewPrivateItems} on an IPFAppointment folder shared as
            // AssociateFolder give level 2, with created, modify and deleted all true.
            if (created && classType == EWSClassType.IPFAppointment) {
                modify = true;
                deleted = true;
            }

            // The booleans are passed by position ahead of the level; the isPublicFolder passed
            // here is the field set at construction, not the static name check.
            permission = new NxFolderPermission(false, created, deleted, modify, hierarchy, isPublicFolder, false, accessLevel);
        }

        return permission;
    }

    public String getShareCalendarDisplayName() {
        return getDisplayName() + " - " + getSharedUserName();
    }

    /**
     * Requires a non-null info. Returns true only when both the sharer name and address equal
     * "Default", independent of the isPublicFolder field.
     */
    public static boolean isPublicFolder(EWSSharedFolderInfo info) {
        if (PUBLIC_FOLDER_USER_ID.equals(info.sharedUserName) && PUBLIC_FOLDER_USER_ID.equals(info.sharedUserAddress)) {
            return true;
        }

        return false;
    }

    public static String getPublicFolderUserId() {
        return PUBLIC_FOLDER_USER_ID;
    }

    /**
     * Reads the permission field directly rather than calling getPermission. Before the first
     * getPermission or setPermission call it therefore prints "Permission = null" and leaves out
     * ewsInfo.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("EWSSharedCalendarFolderInfo[");
        sb.append("DisplayName: ").append(displayName).append(", ");
        sb.append("ParentFolderId: ").append(parentFolderId).append(", ");
        sb.append("FolderId: ").append(folderId).append(", ");
        sb.append("Shared[").append(sharedUserAddress).append(", ").append(sharedUserName).append("]").append(",");

        if (permission != null) {
            sb.append(permission.toString());
        } else {
            sb.append(", Permission = null");
        }

        if (permission != null) {
            sb.append(", ");
            sb.append(ewsInfo.toString());
        } else {
            sb.append(", Permission = null");
        }

        sb.append("]");

        return sb.toString();
    }

    public EWSMailboxInfo getEwsInfo() {
        return ewsInfo;
    }
}
