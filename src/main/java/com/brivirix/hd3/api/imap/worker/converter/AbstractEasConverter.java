/*
 * Turns local items into an AirSync Sync element holding a single collection, with the fixed class
 * and collection id given at construction. execute asks subclasses for the Add, Delete and Change
 * command arrays and wraps them with a status, an optional MoreAvailable marker and an empty
 * Responses element. The protected getters are hooks a subclass may override to change the status,
 * id or class that execute uses.
 */
package com.brivirix.hd3.api.imap.worker.converter;

import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.CollectionElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.CollectionIdElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.CommandsElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.MoreAvailableElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ResponsesElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.StatusElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.SyncElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.SyncKeyElement;

import java.util.List;

abstract public class AbstractEasConverter<T> {

    private final String collectionId;
    private final ClassElement classType;

    protected AbstractEasConverter(String collectionId, ClassElement classType) {
        this.collectionId = collectionId;
        this.classType = classType;
    }

    /**
     * Items to add or update are of type T, while deletions arrive only as id strings; isMore
     * controls whether MoreAvailable is emitted.
     */
    public SyncElement execute(List<T> addItems, List<T> updateItems, List<String> deleteItems, boolean isMore) {
        // Sync
        ClassElement klass = getSyncClass();
        CollectionIdElement collectionId = getCollectionId();
        StatusElement status = getStatus();
        MoreAvailableElement moreAvailable = getMoreAvailable(isMore);

        AddElement[] cmdAdd = getCommandAdds(addItems);
        DeleteElement[] cmdDelete = getCommandDeletes(deleteItems);
        ChangeElement[] cmdChange = getCommandChanges(updateItems);

        // When a subclass returns null for all three arrays, Commands stays null and the
        // collection carries no Commands element; an empty but non-null array still creates one.
        CommandsElement commands = null;

        if (cmdAdd != null || cmdDelete != null || cmdChange != null) {
            // The two null slots are command kinds this converter never produces; adds come first,
            // deletes second and changes fourth.
            commands = CommandsElement.createInstance(
                    cmdAdd,
                    cmdDelete,
                    null,
                    cmdChange,
                    null
            );
        }

        // Built with all parts null, so every collection from this converter carries an empty
        // Responses element.
        ResponsesElement response = ResponsesElement.createInstance(
                null, null, null, null, null
        );

        CollectionElement collection = CollectionElement.createInstance(
                klass,
                null,
                collectionId,
                status,
                moreAvailable,
                commands,
                response
        );

        CollectionElement[] collections = new CollectionElement[] { collection };

        return SyncElement.createInstance(collections);
    }

    protected StatusElement getStatus() {
        return StatusElement.SUCCESS;
    }

    protected CollectionIdElement getCollectionId() {
        return CollectionIdElement.createInstance(collectionId);
    }

    protected SyncKeyElement getSyncKey() {
        return SyncKeyElement.createInstance("1");
    }

    protected ClassElement getSyncClass() {
        return classType;
    }

    /**
     * Returns null when isMore is false, which leaves MoreAvailable out of the collection.
     */
    protected MoreAvailableElement getMoreAvailable(boolean isMore) {
        if (isMore) {
            return MoreAvailableElement.createInstance();
        }
        return null;
    }

    protected abstract ChangeElement[] getCommandChanges(List<T> items);

    protected abstract DeleteElement[] getCommandDeletes(List<String> items);

    protected abstract AddElement[] getCommandAdds(List<T> items);

    public String getServerId() {
        return collectionId;
    }
}
