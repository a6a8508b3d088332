/*
 * Builds an AirSync Sync element that reports the outcome of client-side add, change and delete
 * requests as Responses rather than Commands, using one collection whose id is the mailbox server
 * id. execute converts each result list separately; a null or empty list yields null, so that part
 * is left out of the Responses element. Change results map their status item by item, while delete
 * results always report success.
 */
package com.brivirix.hd3.api.imap.worker.converter;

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
import com.brivirix.hd3.domain.debug.NPDebug;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.model.ResponseResultItem;
import com.brivirix.hd3.domain.model.ResponseResultStatus;

import java.util.List;

public class ItemToResponseConverter {

    private final MailboxEntity mailbox;
    private final ClassElement classType;

    public ItemToResponseConverter(MailboxEntity mailbox, ClassElement classType) {
        this.mailbox = mailbox;
        this.classType = classType;
    }

    protected StatusElement getStatus() {
        return StatusElement.SUCCESS;
    }

    protected CollectionIdElement getCollectionId() {
        // Read from the mailbox on each call, so it reflects the mailbox server id at the time
        // execute runs.
        return CollectionIdElement.createInstance(mailbox.getServerId());
    }

    protected SyncKeyElement getSyncKey() {
        return SyncKeyElement.createInstance("1");
    }

    protected ClassElement getSyncClass() {
        return classType;
    }

    public SyncElement execute(
            List<ResponseResultItem> addItems,
            List<ResponseResultItem> updateItems,
            List<ResponseResultItem> deleteItems) {

        ClassElement klass = getSyncClass();
        CollectionIdElement collectionId = getCollectionId();
        StatusElement status = getStatus();

        AddElement[] responseAdd = getResponseAdds(addItems);
        DeleteElement[] responseDelete = getResponseDeletes(deleteItems);
        ChangeElement[] responseChange = getResponseChanges(updateItems);

        // Argument order here differs from the command order in AbstractEasConverter: adds first,
        // changes third and deletes fourth.
        ResponsesElement response = ResponsesElement.createInstance(
                responseAdd, null, responseChange, responseDelete, null
        );

        // MoreAvailable and Commands are null, as this element only carries responses.
        CollectionElement collection = CollectionElement.createInstance(
                klass,
                null,
                collectionId,
                status,
                null,
                null,
                response
        );

        CollectionElement[] collections = new CollectionElement[] { collection };

        return SyncElement.createInstance(collections);
    }

    /**
     * Maps each ResponseResultStatus to an AirSync status: Success to SUCCESS, ErrorNotFound to
     * OBJECT_NOT_FOUND, UnknownError to SERVER_ERROR. Any other status throws the error built by
     * NPDebug.shouldNotBeHere, which aborts the whole conversion.
     */
    private ChangeElement[] getResponseChanges(List<ResponseResultItem> updateItems) {
        if (updateItems == null || updateItems.isEmpty()) {
            return null;
        }

        final List<ChangeElement> items = Lists.newArrayList();

        for (ResponseResultItem item : updateItems) {
            StatusElement status;
            ResponseResultStatus result = item.getStatus();
            if (result == ResponseResultStatus.Success) {
                status = StatusElement.SUCCESS;
            } else if (result == ResponseResultStatus.ErrorNotFound) {
                status = StatusElement.OBJECT_NOT_FOUND;
            } else if (result == ResponseResultStatus.UnknownError) {
                status = StatusElement.SERVER_ERROR;
            } else {
                throw NPDebug.shouldNotBeHere();
            }

            // The result item itself is passed along with its server id and the numeric status
            // value.
            ChangeElement change = ChangeElement.createInstance(
                    item.getServerId(),
                    null,
                    item,
                    status.value()
            );

            // If every entry is skipped, an empty array is returned rather than null.
            if (change == null) {
                continue;
            }

            items.add(change);
        }

        return items.toArray(new ChangeElement[0]);
    }

    /**
     * Every delete is reported with SUCCESS; the item's own status is not read here, so a failed
     * delete is not reported as an error.
     */
    private DeleteElement[] getResponseDeletes(List<ResponseResultItem> deleteItems) {
        if (deleteItems == null || deleteItems.isEmpty()) {
            return null;
        }

        final List<DeleteElement> items = Lists.newArrayList();

        for (ResponseResultItem item : deleteItems) {
            DeleteElement delete = DeleteElement.createInstance(
                    item.getServerId(),
                    null,
                    StatusElement.SUCCESS.value()
            );

            if (delete == null) {
                continue;
            }

            items.add(delete);
        }

        return items.toArray(new DeleteElement[0]);
    }

    private AddElement[] getResponseAdds(List<ResponseResultItem> addItems) {
        if (addItems == null || addItems.isEmpty()) {
            return null;
        }

        final List<AddElement> items = Lists.newArrayList();

        for (ResponseResultItem item : addItems) {
            // Carries both the item's server id and its client id, together with the class value
            // from the constructor and the item itself.
            AddElement add = AddElement.createInstance(
                    true,
                    classType.value(),
                    item.getServerId(),
                    item.getClientId(),
                    null,
                    false,
                    item
            );

            // A null element is dropped without logging, so the response may list fewer adds than
            // were given.
            if (add == null) {
                continue;
            }

            items.add(add);
        }

        return items.toArray(new AddElement[0]);
    }
}
