/*
 * Builds a one-collection AirSync Sync response that acknowledges calendar items as added, changed
 * or deleted. execute takes the class, collection id and status from the protected getters. It
 * turns each of the three result lists into an element array through its own private helper. It
 * then nests those arrays in a ResponsesElement inside a single CollectionElement. Add entries
 * also carry application data built from each item's uid and conference data. All fields are final
 * and set once in the constructor, so repeated calls to execute see the same mailbox and class.
 */
package com.brivirix.hd3.api.gsuite.worker.conveter;

import android.content.Context;

import com.google.common.collect.Lists;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.CollectionElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.CollectionIdElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ResponsesElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.StatusElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.SyncElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.SyncKeyElement;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.model.ResponseResultItem;

import java.util.List;

public class EventToResponseConverter {
    private final MailboxEntity mailbox;
    private final Context context;
    private final DomainFactory factory;
    /**
     * Fixed to CALENDAR in the constructor; used both as the collection class and as the class
     * value written into each add entry.
     */
    private final ClassElement classType;

    public EventToResponseConverter(Context context, MailboxEntity mailbox, DomainFactory factory) {
        this.context = context;
        this.mailbox = mailbox;
        this.factory = factory;
        this.classType = ClassElement.CALENDAR;
    }

    /**
     * Collection-level status is SUCCESS regardless of what the item lists passed to execute
     * contain.
     */
    protected StatusElement getStatus() {
        return StatusElement.SUCCESS;
    }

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
     * The three helper calls are independent, since each reads only its own list, and slots of
     * ResponsesElement and CollectionElement that this response does not use are passed as null. A
     * null or empty list leaves its slot null rather than an empty array, so three empty lists
     * still yield one collection whose responses element holds only nulls.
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
     * Each updated item becomes a change entry keyed by its server id, with the item attached and
     * status SUCCESS. A null entry from the factory is dropped, so the array can be shorter than
     * the input, and it is empty, not null, if every entry is dropped.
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
     * Same pattern as the change builder, but a delete entry carries only the server id and
     * SUCCESS status.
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
     * Each add entry pairs the item's client id with its server id and attaches calendar
     * application data and the item itself. For example, three items where the factory returns
     * null for one give a two-element array.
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
                    createApplicationDataFrom(responseResultItem),
                    false,
                    responseResultItem);

            if (element == null) {
                continue;
            }

            addElements.add(element);
        }

        return addElements.toArray(new AddElement[0]);
    }

    /**
     * Only the uid and conference data reach the response; the other calendar property slots are
     * left null.
     */
    private ApplicationDataElement createApplicationDataFrom(ResponseResultItem item) {
        ApplicationDataElement.CalendarProperties properties =
                ApplicationDataElement.CalendarProperties.createInstance(
                        item.getUid(),
                        null,
                        item.getConferenceData());
        return ApplicationDataElement.createInstance(
                properties,
                null,
                String.valueOf(1),
                null);
    }
}
