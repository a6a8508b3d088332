/*
 * Builds a one-collection AirSync Sync response that acknowledges added, changed and deleted items
 * of whatever sync class the caller supplies. execute gathers the class, collection id and status
 * from the protected getters and converts each result list to an element array through a private
 * helper. It then nests those arrays in a ResponsesElement inside a single CollectionElement. Add
 * entries here carry ids and the item but no application data, so the response is class-agnostic.
 */
package com.brivirix.hd3.api.gsuite.worker.conveter;

import com.google.common.collect.Lists;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.CollectionElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.CollectionIdElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ResponsesElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.StatusElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.SyncElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.SyncKeyElement;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.model.ResponseResultItem;

import java.util.List;

public class ItemToResponseConverter {
    private final MailboxEntity mailbox;
    /**
     * Used both as the collection class and as the class value written into each add entry.
     */
    private final ClassElement classType;

    /**
     * Create by mailbox information and sync class.
     *
     * @param mailbox collection information.
     * @param classType sync class of the items.
     */
    public ItemToResponseConverter(MailboxEntity mailbox, ClassElement classType) {
        this.mailbox = mailbox;
        this.classType = classType;
    }

    /**
     * Collection-level status is SUCCESS regardless of the lists passed to execute.
     */
    protected StatusElement getStatus() {
        return StatusElement.SUCCESS;
    }

    /**
     * The collection id is taken from the mailbox's server id each time execute runs.
     */
    protected CollectionIdElement getCollectionId() {
        return CollectionIdElement.createInstance(mailbox.getServerId());
    }

    protected SyncKeyElement getSyncKey() {
        return SyncKeyElement.createInstance("1");
    }

    protected ClassElement getSyncClass() {
        return this.classType;
    }

    /**
     * A null or empty list leaves its ResponsesElement slot null rather than an empty array, and
     * slots that neither container uses are passed as null. The result always holds exactly one
     * collection, even when all three lists are empty.
     */
    public SyncElement execute(List<ResponseResultItem> addItems, List<ResponseResultItem> updateItems, List<ResponseResultItem> deleteItems) {
        ClassElement clazz = getSyncClass();
        CollectionIdElement collectionIdElement = getCollectionId();
        StatusElement status = getStatus();
        AddElement[] adds = getResponseAdds(addItems);
        DeleteElement[] deletes = getResponseDeletes(deleteItems);
        ChangeElement[] changes = getResponseChanges(updateItems);
        ResponsesElement responsesElement = ResponsesElement.createInstance(adds, null, changes, deletes, null);
        CollectionElement collection = CollectionElement.createInstance(clazz, null, collectionIdElement, status, null, null, responsesElement);
        return SyncElement.createInstance(new CollectionElement[]{collection});
    }

    /**
     * Change entries are keyed by server id and carry the item and a SUCCESS status. Null entries
     * from the factory are skipped, so input where every entry comes back null gives an empty
     * array, not null.
     */
    private ChangeElement[] getResponseChanges(List<ResponseResultItem> updateItems) {
        if (updateItems == null || updateItems.isEmpty()) {
            return null;
        }

        List<ChangeElement> changeElements = Lists.newArrayList();
        for (ResponseResultItem updateItem : updateItems) {
            ChangeElement element = ChangeElement.createInstance(
                    updateItem.getServerId(),
                    null,
                    updateItem,
                    StatusElement.SUCCESS.value());
            if (element == null) {
                continue;
            }

            changeElements.add(element);
        }
        return changeElements.toArray(new ChangeElement[0]);
    }

    /**
     * Delete entries need only the server id and SUCCESS status; null entries are skipped as in
     * the change builder.
     */
    private DeleteElement[] getResponseDeletes(List<ResponseResultItem> deleteItems) {
        if (deleteItems == null || deleteItems.isEmpty()) {
            return null;
        }

        List<DeleteElement> deleteElements = Lists.newArrayList();
        for (ResponseResultItem deleteItem : deleteItems) {
            DeleteElement element = DeleteElement.createInstance(
                    deleteItem.getServerId(),
                    null,
                    StatusElement.SUCCESS.value());
            if (element == null) {
                continue;
            }

            deleteElements.add(element);
        }
        return deleteElements.toArray(new DeleteElement[0]);
    }

    /**
     * Each add entry pairs the item's client id with its server id and attaches the item;
     * application data is left null.
     */
    private AddElement[] getResponseAdds(List<ResponseResultItem> addItems) {
        if (addItems == null || addItems.isEmpty()) {
            return null;
        }

        List<AddElement> addElements = Lists.newArrayList();
        for (ResponseResultItem responseResultItem : addItems) {
            AddElement element = AddElement.createInstance(
                    true,
                    classType.value(),
                    responseResultItem.getServerId(),
                    responseResultItem.getClientId(),
                    null,
                    false,
                    responseResultItem);

            if (element == null) {
                continue;
            }

            addElements.add(element);
        }

        return addElements.toArray(new AddElement[0]);
    }
}
