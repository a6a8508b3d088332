/*
 * Gathers a subclass's command and response arrays into one Sync with a single collection. The
 * subclass answers the IEwsToEasSyncData getters from the up-sync, down-sync and availability
 * results held here. getSyncElement asks for each kind, leaves out empty groups and adds the sync
 * key, collection id, SUCCESS status and MoreAvailable flag. setCollectionId must be called before
 * building.
 */
package com.brivirix.hd3.api.ews.converter.toeas;

import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.CollectionElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.CollectionIdElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.CommandsElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.MoreAvailableElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ResponsesElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.SoftDeleteElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.StatusElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.SyncElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.SyncKeyElement;
import com.brivirix.hd3.api.ews.task.EWSTaskDownAvailabilityFolderItems;
import com.brivirix.hd3.api.ews.task.EWSTaskUpSyncFolderItems;
import com.brivirix.hd3.api.ews.task.model.DownSyncFolderItemsResult;
import com.brivirix.hd3.domain.model.EASVersion;

/**
 * Builds the Sync of one folder from a class's commands and responses: one collection, the
 * folder's, with the sync state the round ended on as its sync key and MoreAvailable when the
 * server holds more.
 */
public abstract class AbstractEasSyncData implements IEwsToEasSyncData {
    /**
     * Any of the three results may be null; getSyncState and the MoreAvailable check test each one
     * before use.
     */
    protected final EWSTaskUpSyncFolderItems.UpSyncFolderItemResult upSyncResult;
    protected final DownSyncFolderItemsResult downSyncResult;
    protected final EWSTaskDownAvailabilityFolderItems.DownAvailabilityItemsResult availabilityItemsResult;
    protected final EASVersion easVersion;
    /**
     * Not final: setCollectionId sets it after construction, and it stays null until then.
     */
    private String collectionId;

    protected AbstractEasSyncData(EWSTaskUpSyncFolderItems.UpSyncFolderItemResult upSyncResult,
                                  DownSyncFolderItemsResult downSyncResult,
                                  EWSTaskDownAvailabilityFolderItems.DownAvailabilityItemsResult availabilityItemsResult,
                                  EASVersion easVersion) {
        this.upSyncResult = upSyncResult;
        this.downSyncResult = downSyncResult;
        this.availabilityItemsResult = availabilityItemsResult;
        this.easVersion = easVersion;
    }

    /** The server id of the folder the round synced. */
    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    /**
     * Prefers the down-sync state, then the up-sync one, then availability's; a round with both
     * down- and up-sync results ends on the down-sync state.
     */
    private String getSyncState() {
        if (downSyncResult != null) {
            return downSyncResult.getSyncState();
        }
        if (upSyncResult != null) {
            return upSyncResult.getSyncState();
        }
        return availabilityItemsResult == null ? null : availabilityItemsResult.getSyncState();
    }

    protected SyncElement getSyncElement() {
        AddElement[] adds = getCommandAdds();
        DeleteElement[] deletes = getCommandDeletes();
        SoftDeleteElement[] softDeletes = getCommandSoftDeletes();
        ChangeElement[] changes = getCommandChanges();
        // Commands are left out only when all four arrays are null; an empty array still produces
        // a Commands element. The fifth argument is always null here.
        CommandsElement commands = adds == null && deletes == null && softDeletes == null && changes == null ? null
                : CommandsElement.createInstance(adds, deletes, softDeletes, changes, null);
        AddElement[] responseAdds = getResponseAdds();
        DeleteElement[] responseDeletes = getResponseDeletes();
        SoftDeleteElement[] responseSoftDeletes = getResponseSoftDeletes();
        ChangeElement[] responseChanges = getResponseUpdates();
        // Built the same way from the response getters; the second argument is always null, and
        // the changes go third.
        ResponsesElement responses = responseAdds == null && responseDeletes == null && responseSoftDeletes == null
                && responseChanges == null ? null
                : ResponsesElement.createInstance(responseAdds, null, responseChanges, responseDeletes, responseSoftDeletes);
        String syncState = getSyncState();
        // Only the down-sync result can report more items, so up-sync and availability never set
        // MoreAvailable.
        boolean more = downSyncResult != null && downSyncResult.getMoreAvailable();
        // The status is always SUCCESS, and the sync key is left out when no result gave a state.
        CollectionElement collection = CollectionElement.createInstance(getSyncClass(),
                syncState == null ? null : SyncKeyElement.createInstance(syncState),
                CollectionIdElement.createInstance(collectionId), StatusElement.SUCCESS,
                more ? MoreAvailableElement.createInstance() : null, commands, responses);
        // The Sync holds exactly this one collection.
        return SyncElement.createInstance(new CollectionElement[]{collection});
    }
}
