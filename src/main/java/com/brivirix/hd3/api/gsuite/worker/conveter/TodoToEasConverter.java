/*
 * Turns Google Tasks entries into AirSync add, change and delete elements for a tasks collection,
 * using AbstractEasConverter with the TASKS class. Adds and changes share
 * createApplicationDataFrom. It maps title, due date, completion state and notes into
 * TasksProperties, and packs etag, parent and links into an NxExtraTask. The task id serves as the
 * server id for all three kinds of element.
 */
package com.brivirix.hd3.api.gsuite.worker.conveter;

import com.google.api.client.util.Lists;
import com.google.api.services.tasks.model.Task;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.StatusElement;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.model.Link;
import com.brivirix.hd3.domain.model.NxExtraTask;
import com.brivirix.hd3.domain.model.ServerId;

import java.util.List;

import kotlin.text.StringsKt;

public class TodoToEasConverter extends AbstractEasConverter<Task> {
    private final DomainFactory factory;

    public TodoToEasConverter(DomainFactory factory, String collectionId) {
        super(collectionId, ClassElement.TASKS);
        this.factory = factory;
    }

    /**
     * Returns null rather than an empty array when there are no updates.
     */
    @Override
    protected ChangeElement[] getCommandChanges(List<Task> updateItems) {
        if (updateItems != null && !updateItems.isEmpty()) {
            List<ChangeElement> result = Lists.newArrayList();
            for (Task item : updateItems) {
                ChangeElement element = createChangeElement(item);
                result.add(element);
            }

            return result.toArray(new ChangeElement[0]);
        }
        return null;
    }

    private ChangeElement createChangeElement(Task task) {
        ApplicationDataElement applicationData = createApplicationDataFrom(task);
        ChangeElement element = ChangeElement.createInstance(
                new ServerId(task.getId()),
                null,
                StatusElement.SUCCESS.value(),
                applicationData);
        return element;
    }

    /**
     * The list is built first, and null is returned if it stays empty.
     */
    @Override
    protected DeleteElement[] getCommandDeletes(List<String> deleteItems) {
        List<DeleteElement> result = Lists.newArrayList();
        if (deleteItems != null && !deleteItems.isEmpty()) {
            for (String itemId : deleteItems) {
                result.add(DeleteElement.createInstance(new ServerId(itemId)));
            }
        }

        if (!result.isEmpty()) {
            return result.toArray(new DeleteElement[0]);
        }
        return null;
    }

    /**
     * Each task becomes one AddElement, and the method returns null for a null or empty list.
     */
    @Override
    protected AddElement[] getCommandAdds(List<Task> addItems) {
        if (addItems != null && !addItems.isEmpty()) {
            List<AddElement> result = Lists.newArrayList();
            for (Task item : addItems) {
                AddElement element = createAddElement(item);
                result.add(element);
            }

            return result.toArray(new AddElement[0]);
        }
        return null;
    }

    private AddElement createAddElement(Task task) {
        ApplicationDataElement applicationData = createApplicationDataFrom(task);
        return AddElement.createInstance(getSyncClass().value(),
                new ServerId(task.getId()), null,
                StatusElement.SUCCESS.value(), applicationData, false);
    }

    /**
     * The status check ignores case, so "completed" or "Completed" gives "1", and any other value,
     * including null, gives "0".
     */
    private ApplicationDataElement createApplicationDataFrom(Task task) {
        String title = task.getTitle();
        String due = task.getDue();
        String completedDateTime = task.getCompleted();
        String etag = task.getEtag();
        boolean isCompleted = StringsKt.equals(task.getStatus(), "completed", true);
        String parent = task.getParent();
        String body = task.getNotes();
        // Missing notes become an empty body, whereas the contacts converter leaves a missing body
        // as null.
        if (body == null) {
            body = "";
        }
        // Body type is always "1".
        String bodyType = String.valueOf(1);

        List<Task.Links> taskLinks = task.getLinks();

        NxExtraTask nxExtra = new NxExtraTask();
        nxExtra.setEtag(etag);
        nxExtra.setParent(parent);
        nxExtra.setLinks(toTaskLink(taskLinks));

        // The due value fills two slots, and the completion time is passed as the raw string from
        // the task.
        ApplicationDataElement.TasksProperties tasks = ApplicationDataElement.TasksProperties.createInstance(
                null,
                null,
                isCompleted ? "1" : "0",
                completedDateTime,
                due,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                title,
                due,
                null,
                nxExtra
        );
        return ApplicationDataElement.createInstance(
                tasks,
                body,
                bodyType);
    }

    /**
     * A null list gives null rather than an empty list, so the NxExtraTask gets null links when
     * the task has none. Each link keeps its type, URL and description.
     */
    private List<Link> toTaskLink(List<Task.Links> taskLinks) {
        if (taskLinks == null) {
            return null;
        }
        List<Link> items = Lists.newArrayList();
        for (Task.Links link : taskLinks) {
            Link item = new Link(link.getType(), link.getLink(), link.getDescription());
            items.add(item);
        }

        return items;
    }
}
