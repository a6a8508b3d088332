/*
 * Models a FolderSync response as plain objects; FolderSyncElement is the top-level element. It
 * holds the status, the new sync key and a ChangesElement, whose count and lists of adds, deletes
 * and updates each describe one folder. Every folder text field is wrapped through
 * AirSyncBase.valueOf, while the permission, EWS mailbox info, GSuite and DAV extras, attribute
 * and colour are kept as passed. All fields are final, so an element is fixed once built.
 */
package com.brivirix.hd3.api.base.protocol.namespace;

import com.brivirix.hd3.domain.model.FolderAttribute;
import com.brivirix.hd3.domain.model.NxExtraDav;
import com.brivirix.hd3.domain.model.NxExtraGSuite;
import com.brivirix.hd3.domain.model.NxFolderPermission;
import com.brivirix.hd3.domain.model.ews.EWSMailboxInfo;

import java.util.List;

/**
 * FolderHierarchy: the FolderSync result, a list of folders added, changed and deleted on the
 * server. The folder type is the ActiveSync folder type (see FolderTypes).
 */
public final class FolderHierarchy {
    private FolderHierarchy() {
    }

    /**
     * The codes are 1 and 2, whose value() is "1" and "2", so a received status string can be
     * matched with EnumElement.find.
     */
    public static final class StatusElement extends EnumElement {
        public static final StatusElement SUCCESS = new StatusElement(1);
        public static final StatusElement ALREADY_EXIST = new StatusElement(2);

        private StatusElement(int value) {
            super(value);
        }
    }

    /**
     * What the server says about one folder, for an Add or an Update.
     */
    public abstract static class FolderElement {
        /**
         * Consumers read these public final fields directly; there are no getters.
         */
        public final ValueElement mServerId;
        public final ValueElement mParentId;
        public final ValueElement mDisplayName;
        public final ValueElement mShortName;
        public final ValueElement mType;
        public final NxFolderPermission mPermission;
        public final EWSMailboxInfo mEwsInfo;
        public final NxExtraGSuite mExtraGSuite;
        public final NxExtraDav mExtraDav;
        public final FolderAttribute mAttribute;
        /**
         * Boxed, so a folder can come without a colour as null.
         */
        public final Integer mColor;

        /**
         * Package-private, so only AddElement and UpdateElement build it; shortName comes fourth
         * here wherever the subclass takes it.
         */
        FolderElement(String serverId, String parentId, String displayName, String shortName, String type,
                NxFolderPermission permission, EWSMailboxInfo ewsInfo, NxExtraGSuite extraGSuite,
                NxExtraDav extraDav, FolderAttribute attribute, Integer color) {
            mServerId = AirSyncBase.valueOf(serverId);
            mParentId = AirSyncBase.valueOf(parentId);
            mDisplayName = AirSyncBase.valueOf(displayName);
            mShortName = AirSyncBase.valueOf(shortName);
            mType = AirSyncBase.valueOf(type);
            mPermission = permission;
            mEwsInfo = ewsInfo;
            mExtraGSuite = extraGSuite;
            mExtraDav = extraDav;
            mAttribute = attribute;
            mColor = color;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "(" + mServerId + ", parent=" + mParentId + ", "
                    + mDisplayName + ", type=" + mType + ")";
        }
    }

    public static final class AddElement extends FolderElement {
        /**
         * shortName is the last parameter here but the third in UpdateElement; every text
         * parameter is a String, so the compiler cannot catch a swap and callers must follow each
         * constructor's own order.
         */
        public AddElement(String serverId, String parentId, String displayName, String type,
                NxFolderPermission permission, EWSMailboxInfo ewsInfo, NxExtraGSuite extraGSuite,
                NxExtraDav extraDav, FolderAttribute attribute, Integer color, String shortName) {
            super(serverId, parentId, displayName, shortName, type, permission, ewsInfo, extraGSuite,
                    extraDav, attribute, color);
        }
    }

    public static final class UpdateElement extends FolderElement {
        /**
         * Takes shortName before displayName, unlike AddElement, and forwards both to the base in
         * the base's order.
         */
        public UpdateElement(String serverId, String parentId, String shortName, String displayName, String type,
                NxFolderPermission permission, EWSMailboxInfo ewsInfo, NxExtraGSuite extraGSuite,
                NxExtraDav extraDav, FolderAttribute attribute, Integer color) {
            super(serverId, parentId, displayName, shortName, type, permission, ewsInfo, extraGSuite,
                    extraDav, attribute, color);
        }
    }

    public static final class DeleteElement {
        public final ValueElement mServerId;

        public DeleteElement(String serverId) {
            // Only the server id is kept; DeleteElement is not a FolderElement, so consumers
            // handle it apart from adds and updates.
            mServerId = AirSyncBase.valueOf(serverId);
        }

        @Override
        public String toString() {
            return "Delete(" + mServerId + ")";
        }
    }

    public static final class CountElement extends ValueElement {
        public CountElement(int count) {
            // Stored as decimal text, e.g. 3 becomes "3", so ValueElement.intValue gives the count
            // back.
            super(String.valueOf(count));
        }
    }

    public static final class ChangesElement {
        public final CountElement mCount;
        public final List<AddElement> mAdd;
        public final List<DeleteElement> mDelete;
        public final List<UpdateElement> mUpdate;

        public ChangesElement(CountElement count, List<AddElement> adds, List<DeleteElement> deletes,
                List<UpdateElement> updates) {
            // The lists are kept by reference, so later changes by the caller show through; null
            // lists are accepted and print as "null".
            mCount = count;
            mAdd = adds;
            mDelete = deletes;
            mUpdate = updates;
        }

        @Override
        public String toString() {
            return "Changes(count=" + mCount + ", add=" + mAdd + ", delete=" + mDelete + ", update=" + mUpdate + ")";
        }
    }

    public static final class FolderSyncElement extends TopLevelElement {
        public final StatusElement mStatus;
        public final ValueElement mSyncKey;
        public final ChangesElement mChanges;

        /**
         * Private, so instances come only from createInstance; the sync key string is wrapped
         * here, while status and changes are taken as already built.
         */
        private FolderSyncElement(StatusElement status, String syncKey, ChangesElement changes) {
            mStatus = status;
            mSyncKey = AirSyncBase.valueOf(syncKey);
            mChanges = changes;
        }

        public static FolderSyncElement createInstance(StatusElement status, String syncKey, ChangesElement changes) {
            return new FolderSyncElement(status, syncKey, changes);
        }

        @Override
        public String toString() {
            return "FolderSync(status=" + mStatus + ", syncKey=" + mSyncKey + ", " + mChanges + ")";
        }
    }
}
