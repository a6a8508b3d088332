/*
 * Converts the results of an EWS calendar folder sync into EAS Sync elements: Add, Change and
 * Delete entries for server-side commands, and status responses for changes the client pushed up.
 * The base class holds the up-sync, down-sync and availability results and the protocol version.
 * Each getter reads only the result it needs and returns null when that result is absent or
 * produces nothing, and build() hands assembly to the base class. Fetched appointments go through
 * createApplicationDataFrom(Appointment), which calls one small extractor per calendar field; most
 * extractors catch their own service errors and fall back to null or a fixed default. A recurring
 * master also gets exception entries, built from its deleted occurrences and from modified
 * occurrence items found in the calendar down-sync result. All-day times are formatted one way for
 * EAS 16.0 and later and another way for older versions.
 */
package com.brivirix.hd3.api.ews.converter.toeas;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.mail.common.base.StringUtil;
import com.google.common.collect.Lists;
import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement.CalendarProperties;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.SoftDeleteElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.StatusElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.SyncElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.AttachmentElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.AttachmentsElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.LocationElement;
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.AttendeeElement;
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.AttendeesElement;
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.CategoriesElement;
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.CategoryElement;
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.ExceptionElement;
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.ExceptionsElement;
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.RecurrenceElement;
import com.brivirix.hd3.api.ews.EWSAttachmentUtils;
import com.brivirix.hd3.api.ews.EWSTimeZoneList;
import com.brivirix.hd3.api.ews.EWSTimeZoneUtils;
import com.brivirix.hd3.api.ews.model.EWSRecurrence;
import com.brivirix.hd3.api.ews.task.EWSTaskDownAvailabilityFolderItems;
import com.brivirix.hd3.api.ews.task.EWSTaskUpSyncFolderItems;
import com.brivirix.hd3.api.ews.task.model.DownSyncFolderItemsResult;
import com.brivirix.hd3.api.ews.task.model.EWSAppointmentStoredParam;
import com.brivirix.hd3.api.ews.task.model.EWSAttachmentParam;
import com.brivirix.hd3.api.ews.task.model.EWSIdParam;
import com.brivirix.hd3.api.ews.task.model.EWSOccurrenceParam;
import com.brivirix.hd3.api.ews.task.model.EWSStoredParam;
import com.brivirix.hd3.api.ews.task.model.SyncCalendarFolderDownSyncResult;
import com.brivirix.hd3.api.ews.utils.EWSDebugUtils;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.model.EASVersion;
import com.brivirix.hd3.domain.model.InstanceId;
import com.brivirix.hd3.domain.model.ServerId;
import com.brivirix.hd3.domain.utils.DateTimeUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import kotlin.Pair;

import microsoft.exchange.webservices.data.core.enumeration.misc.error.ServiceError;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.enumeration.property.LegacyFreeBusyStatus;
import microsoft.exchange.webservices.data.core.enumeration.property.MeetingResponseType;
import microsoft.exchange.webservices.data.core.enumeration.property.Sensitivity;
import microsoft.exchange.webservices.data.core.enumeration.service.calendar.AppointmentType;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceVersionException;
import microsoft.exchange.webservices.data.core.service.item.Appointment;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.property.complex.Attachment;
import microsoft.exchange.webservices.data.property.complex.AttachmentCollection;
import microsoft.exchange.webservices.data.property.complex.Attendee;
import microsoft.exchange.webservices.data.property.complex.AttendeeCollection;
import microsoft.exchange.webservices.data.property.complex.DeletedOccurrenceInfo;
import microsoft.exchange.webservices.data.property.complex.DeletedOccurrenceInfoCollection;
import microsoft.exchange.webservices.data.property.complex.EmailAddress;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.complex.MessageBody;
import microsoft.exchange.webservices.data.property.complex.StringList;
import microsoft.exchange.webservices.data.property.complex.time.TimeZoneDefinition;

import so.rework.app.desktop.BuildConfig;

/**
 * The inherited upSyncResult, downSyncResult and availabilityItemsResult can each be null. Every
 * getter checks the result it reads before using it, while easVersion is used without a null
 * check.
 */
public class EwsToEasCalendarSyncData extends AbstractEasSyncData implements IEwsToEasSyncData {

    /**
     * Tag shared by the LogTimber calls and the plain android.util.Log calls in this class.
     */
    private static final String TAG = "EasCalendarSyncData";
    /**
     * Read in one place only: it decides whether organizer data, and therefore every attendee, is
     * dropped for public-folder mailboxes.
     */
    private final MailboxEntity mailbox;

    /**
     * None of the arguments are validated here, which is why each getter starts with its own null
     * check.
     */
    public EwsToEasCalendarSyncData(
            final MailboxEntity mailbox,
            final EWSTaskUpSyncFolderItems.UpSyncFolderItemResult upSyncResult,
            final DownSyncFolderItemsResult downSyncResult,
            final EWSTaskDownAvailabilityFolderItems.DownAvailabilityItemsResult availabilityItemsResult,
            final EASVersion easVersion
    ) {
        super(upSyncResult, downSyncResult, availabilityItemsResult, easVersion);
        this.mailbox = mailbox;
    }

    @Override
    public ClassElement getSyncClass() {
        return ClassElement.CALENDAR;
    }

    /**
     * Builds the server-originated adds. With a down-sync result, only created ids that match a
     * successfully fetched item become adds. Without one, every item in the availability result
     * becomes an add. Conversion failures produce null elements, and those are skipped.
     */
    @Override
    public AddElement[] getCommandAdds() {
        // Both sources absent means there is nothing to add, and the caller gets null rather than
        // an empty array.
        if (downSyncResult == null && availabilityItemsResult == null) {
            return null;
        }

        List<AddElement> result = Lists.newArrayList();
        AddElement element;

        // The down-sync result takes precedence. When it is present, the availability result is
        // never read, even if it is also non-null.
        if (downSyncResult != null) {
            ArrayList<String> createItems = downSyncResult.getCreateItems();
            ArrayList<Item> syncSucceedItems = downSyncResult.getSyncSucceedItems();

            if (createItems != null && !createItems.isEmpty()) {
                Item item;
                for (String serverId : createItems) {
                    // A created id with no matching fetched item, for example one whose fetch
                    // failed, is skipped without any error.
                    item = findEWSItem(syncSucceedItems, serverId);
                    if (item != null) {
                        // The fetched item is cast to Appointment. Errors raised while converting
                        // it are caught inside createAddElement and come back as null.
                        element = createAddElement((Appointment) item);
                        if (element != null) {
                            result.add(element);
                        }
                    }
                }
            }
        } else {
            // Availability mode: each item is cast to FreeBusyItem and converted with fixed
            // placeholder values for the fields that free/busy data does not carry.
            ArrayList<Item> syncSucceedItems = availabilityItemsResult.getSyncSucceedItems();
            if (syncSucceedItems != null) {
                for (Item item : syncSucceedItems) {
                    element = createAddElement((EWSTaskDownAvailabilityFolderItems.FreeBusyItem) item);
                    if (element != null) {
                        result.add(element);
                    }
                }
            }
        }

        // An empty result is reported as null, the same convention every getter in this class
        // follows.
        if (!result.isEmpty()) {
            return result.toArray(new AddElement[0]);
        }

        return null;
    }

    /**
     * Every deleted id from the down-sync becomes a Delete that carries only a ServerId, with no
     * change key and no instance id. Availability results never produce deletes.
     */
    @Override
    public DeleteElement[] getCommandDeletes() {
        if (downSyncResult == null) {
            return null;
        }

        List<DeleteElement> result = Lists.newArrayList();

        ArrayList<String> deleteItems = downSyncResult.getDeleteItems();
        // Duplicate ids in the delete list are not collapsed, so each one yields its own Delete
        // element.
        if (deleteItems != null && !deleteItems.isEmpty()) {
            for (String serverId : deleteItems) {
                result.add(DeleteElement.createInstance(new ServerId(serverId)));
            }
        }

        if (!result.isEmpty()) {
            return result.toArray(new DeleteElement[0]);
        }

        return null;
    }

    @Override
    public SoftDeleteElement[] getCommandSoftDeletes() {
        return null;
    }

    /**
     * Merges two sources into one Change list. Updated ids that match a fetched item become full
     * appointment changes. Ids whose fetch failed become changes only when
     * createChangeElement(String, ServiceError) accepts the error, and it accepts only
     * ErrorItemNotFound.
     */
    @Override
    public ChangeElement[] getCommandChanges() {
        if (downSyncResult == null) {
            return null;
        }

        List<ChangeElement> result = Lists.newArrayList();
        ChangeElement element;

        ArrayList<String> updateItems = downSyncResult.getUpdateItems();
        ArrayList<Item> syncSucceedItems = downSyncResult.getSyncSucceedItems();
        // Maps each server id to the error that stopped it from being fetched. Iteration order
        // follows the HashMap, so these changes come in no fixed order.
        HashMap<String, ServiceError> syncFailedItems = downSyncResult.getSyncFailedItems();

        if (updateItems !=  null && !updateItems.isEmpty()) {
            Item item;
            for (String serverId : updateItems) {
                item = findEWSItem(syncSucceedItems, serverId);
                if (item != null) {
                    element = createChangeElement(item);
                    if (element != null) {
                        result.add(element);
                    }
                }
            }
        }

        // A failed item is never turned into a delete. ErrorItemNotFound becomes a change that
        // carries only sensitivity 2, and every other error is dropped.
        if (syncFailedItems != null && !syncFailedItems.isEmpty()) {
            for (Map.Entry<String, ServiceError> entry : syncFailedItems.entrySet()) {
                String serverId = entry.getKey();
                ServiceError serviceError = entry.getValue();
                element = createChangeElement(serverId, serviceError);
                if (element != null) {
                    result.add(element);
                }
            }
        }

        if (!result.isEmpty()) {
            return result.toArray(new ChangeElement[0]);
        }

        return null;
    }

    /**
     * Reports the outcome of adds the client pushed up. A success links the client id to the new
     * server id and change key with SUCCESS status. A failure carries only the client id with
     * PROTOCOL_ERROR.
     */
    @Override
    public AddElement[] getResponseAdds() {
        if (upSyncResult == null) {
            return null;
        }

        List<AddElement> result = Lists.newArrayList();
        AddElement element;

        ArrayList<EWSStoredParam> addSuccessParams = upSyncResult.getAddSuccess();
        ArrayList<String> addFailedParams = upSyncResult.getAddFailed();

        if (addSuccessParams != null && !addSuccessParams.isEmpty()) {
            EWSAppointmentStoredParam param;
            for (EWSStoredParam tmp : addSuccessParams) {
                // For calendar sync the add-success list must hold only EWSAppointmentStoredParam
                // entries, because each entry is cast without a check.
                param = (EWSAppointmentStoredParam) tmp;
                LogTimber.tag(TAG).v("getResponseAdds(success) : " + "%s", param.toString());
                element = createAddElement(param);
                if (element != null) {
                    result.add(element);
                }
            }
        }

        // Failed adds come after successful ones in the result array, whatever order the client
        // sent them in.
        if (addFailedParams != null && !addFailedParams.isEmpty()) {
            for (String clientId : addFailedParams) {
                LogTimber.tag(TAG).v("getResponseAdds(failed) : "  + "%s", clientId);
                element = createAddElement(clientId);
                if (element != null) {
                    result.add(element);
                }
            }
        }

        if (!result.isEmpty()) {
            return result.toArray(new AddElement[0]);
        }

        return null;
    }

    /**
     * Only failed client deletes are reported, and successful deletes add nothing here. Each
     * failure names the item id and the occurrence's original start as the instance id, with
     * PROTOCOL_ERROR status.
     */
    @Override
    public DeleteElement[] getResponseDeletes() {
        if (upSyncResult == null) {
            return null;
        }

        List<DeleteElement> result = Lists.newArrayList();
        DeleteElement element;

        ArrayList<EWSIdParam> deleteFailedParams = upSyncResult.getDeleteFailed();

        if (deleteFailedParams != null && !deleteFailedParams.isEmpty()) {
            EWSOccurrenceParam param;
            for (EWSIdParam tmp : deleteFailedParams) {
                // Delete failures must be EWSOccurrenceParam instances so that the original start
                // of a single occurrence can be echoed back to the client.
                param = (EWSOccurrenceParam) tmp;
                LogTimber.tag(TAG).v("getResponseDeletes(failed) : " + "%s, %s",
                        param.getItemId(), param.getOriginalStart());
                element = createDeleteElement(
                        param.getItemId(),
                        param.getOriginalStart(),
                        StatusElement.PROTOCOL_ERROR.value());
                if (element != null) {
                    result.add(element);
                }
            }
        }

        if (!result.isEmpty()) {
            return result.toArray(new DeleteElement[0]);
        }

        return null;
    }

    @Override
    public SoftDeleteElement[] getResponseSoftDeletes() {
        return null;
    }

    /**
     * Echoes client updates. Each success rebuilds minimal application data (iCal UID and stored
     * attachment references) from the stored param, with SUCCESS status. Each failure carries
     * PROTOCOL_ERROR. Both use the occurrence's original start as the instance id, so a change to
     * one instance of a series is reported against that instance.
     */
    @Override
    public ChangeElement[] getResponseUpdates() {
        if (upSyncResult == null) {
            return null;
        }

        List<ChangeElement> result = Lists.newArrayList();
        ChangeElement element;

        ArrayList<EWSStoredParam> updateSuccessParams = upSyncResult.getUpdateSuccess();
        ArrayList<EWSIdParam> updateFailedParams = upSyncResult.getUpdateFailed();

        if (updateSuccessParams != null && !updateSuccessParams.isEmpty()) {
            EWSAppointmentStoredParam param;
            for (EWSStoredParam tmp : updateSuccessParams) {
                // As with adds, the update-success list must hold EWSAppointmentStoredParam
                // entries for this cast to hold.
                param = (EWSAppointmentStoredParam) tmp;
                LogTimber.tag(TAG).v("getResponseUpdates(success) : " + "%s", param.toString());
                element = createChangeElement(param, param.getOriginalStart(), StatusElement.SUCCESS.value());
                if (element != null) {
                    result.add(element);
                }
            }
        }

        if (updateFailedParams != null && !updateFailedParams.isEmpty()) {
            EWSOccurrenceParam param;
            for (EWSIdParam tmp : updateFailedParams) {
                // Update failures must be EWSOccurrenceParam instances so that getOriginalStart is
                // available.
                param = (EWSOccurrenceParam) tmp;
                LogTimber.tag(TAG).v("getResponseUpdates(failed) : " + "%s, %s",
                        param.getItemId(), param.getOriginalStart());
                element = createChangeElement(param, param.getOriginalStart(), StatusElement.PROTOCOL_ERROR.value());
                if (element != null) {
                    result.add(element);
                }
            }
        }

        if (!result.isEmpty()) {
            return result.toArray(new ChangeElement[0]);
        }

        return null;
    }

    @Override
    public SyncElement build() throws IOException {
        return getSyncElement();
    }

    /**
     * Casts the inherited down-sync result to the calendar-specific type that carries the
     * modified-occurrence map and items. Exception building calls this, so converting a recurring
     * appointment requires downSyncResult to be a SyncCalendarFolderDownSyncResult.
     */
    public SyncCalendarFolderDownSyncResult getDownSyncResult() {
        return (SyncCalendarFolderDownSyncResult) downSyncResult;
    }

    /**
     * Change for a successful client update: the server id with its change key, the given instance
     * id and status, and application data limited to the UID and attachment references.
     */
    private ChangeElement createChangeElement(EWSAppointmentStoredParam param,
                                              String instanceId, String statusValue) {
        ApplicationDataElement data = createApplicationDataFrom(param);
        ChangeElement element = ChangeElement.createInstance(
                new ServerId(param.getItemId(), param.getChangeKey()),
                new InstanceId(instanceId),
                statusValue,
                data);
        return element;
    }

    /**
     * Status-only change: same id handling as the overload above, but no application data is
     * built.
     */
    private ChangeElement createChangeElement(EWSIdParam param,
                                              String instanceId, String statusValue) {
        ChangeElement element = ChangeElement.createInstance(
                new ServerId(param.getItemId(), param.getChangeKey()),
                new InstanceId(instanceId),
                null,
                statusValue);
        return element;
    }

    /**
     * Delete for one occurrence. The ServerId has no change key, and the instance id identifies
     * the occurrence by its original start.
     */
    private DeleteElement createDeleteElement(String itemId,
                                              String instanceId, String statusValue) {
        DeleteElement element = DeleteElement.createInstance(
                new ServerId(itemId), new InstanceId(instanceId), statusValue);
        return element;
    }

    /**
     * Linear search by EWS unique id that returns the first match or null. An item whose id cannot
     * be read is logged and skipped, so one bad item does not stop the search.
     */
    private Item findEWSItem(ArrayList<Item> items, String serverId) {
        for (Item item : items) {
            try {
                if (serverId.equals(item.getId().getUniqueId())) {
                    return item;
                }
            } catch (ServiceLocalException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds an add from free/busy data, which supplies only the type, start, end, location,
     * subject, busy status and id. Everything else is fixed: no organizer, attendees, body,
     * categories, recurrence, exceptions or attachments; meeting status 0; sensitivity 0; no
     * reminder; not all-day; dtStamp set to now; and the device's default time zone. Any exception
     * yields null, and getCommandAdds then drops the item.
     */
    private AddElement createAddElement(EWSTaskDownAvailabilityFolderItems.FreeBusyItem app) {
        AppointmentType type;
        String organizerEmail;
        String organizerName;
        AttendeesElement attendeesElement;
        String body = null;
        String busyStatus;
        CategoriesElement categoryElement;
        String dtStamp;
        String endTime;
        String location;
        LocationElement v16LocationElement;
        String meetingStatus;
        String reminderMinutesBeforeStart;
        String sensitivity;
        String startTime;
        String subject;
        String timezone;
        String uID;
        String responseRequested;
        String appointmentReplyTime;
        String responseType;
        String disallowNewTimeProposal;
        // Defaults are set at declaration: not all-day, and body type 1, the plaintext value used
        // elsewhere in this class.
        String allDayEvent = "0";
        String bodyType = String.valueOf(1);
        ExceptionsElement exceptionElement;
        RecurrenceElement recurrenceElement;
        AttachmentsElement attachmentsElement;
        CalendarProperties calendarProperties;
        ApplicationDataElement applicationDataElement;
        AddElement element = null;

        try {
            type = app.getAppointmentType();
            LogTimber.tag(TAG).v("Appointment type: " + type);
            organizerEmail = "";
            organizerName = "";
            attendeesElement = null;
            body = null;
            // createBusyStatusFrom takes an Appointment, so the free/busy item is converted
            // through the same busy-status mapping as full appointments.
            busyStatus = createBusyStatusFrom(app);
            categoryElement = null;
            // Free/busy items carry no iCal stamp, so the current time stands in for it.
            dtStamp = DateTimeUtils.convertToEasDateTime(System.currentTimeMillis());
            endTime = DateTimeUtils.convertToEasDateTime(app.getEnd().getTime());
            location = app.getLocation();
            // Even a null location still yields a version-16 location element.
            v16LocationElement = createV16LocationElement(location);
            meetingStatus = "0";
            reminderMinutesBeforeStart = null;
            sensitivity = String.valueOf(0);
            startTime = DateTimeUtils.convertToEasDateTime(app.getStart().getTime());
            subject = app.getSubject();
            // The time zone comes from the device default, not from the item, unlike the full
            // appointment path.
            timezone = DateTimeUtils.timeZoneToTziString(TimeZone.getDefault());
            uID = null;
            responseRequested = "0";
            appointmentReplyTime = null;
            responseType = null;
            disallowNewTimeProposal = null;
            exceptionElement = null;
            recurrenceElement = null;
            attachmentsElement = null;

            // The positional arguments follow the same order as the call in
            // createApplicationDataFrom(Appointment). Keep the two calls in step when either
            // changes.
            calendarProperties = CalendarProperties.createInstance(
                    false, allDayEvent, attendeesElement, body, busyStatus,
                    categoryElement, dtStamp, endTime, exceptionElement,
                    location, meetingStatus,
                    organizerEmail, organizerName,
                    recurrenceElement,
                    reminderMinutesBeforeStart,
                    sensitivity,
                    startTime,
                    subject,
                    timezone, uID, responseRequested,
                    appointmentReplyTime, responseType,
                    disallowNewTimeProposal, null, null,
                    v16LocationElement, null);

            applicationDataElement = ApplicationDataElement.createInstance(
                    calendarProperties, body, bodyType, attachmentsElement);

            ItemId id = app.getId();
            element = AddElement.createInstance(
                    true,
                    getSyncClass().value(),
                    new ServerId(id.getUniqueId(), id.getChangeKey()),
                    null,
                    applicationDataElement,
                    false, null
            );

        } catch (Exception e) {
            // Any failure, including a null start or end date, is swallowed here, and the method
            // returns null.
            e.printStackTrace();
        }

        return element;
    }

    /**
     * Full conversion of a fetched appointment. A failure anywhere in createApplicationDataFrom is
     * logged, including as a wtf report, and yields null so the item is left out.
     */
    private AddElement createAddElement(Appointment app) {
        AddElement element = null;

        try {
            ApplicationDataElement applicationDataElement = createApplicationDataFrom(app);
            ItemId id = app.getId();
            element = AddElement.createInstance(
                    true,
                    getSyncClass().value(),
                    new ServerId(id.getUniqueId(), id.getChangeKey()),
                    null,
                    applicationDataElement,
                    false, null
            );
        } catch (Exception e) {
            e.printStackTrace();
            LogTimber.wtf(e);
        }

        return element;
    }

    /**
     * Response to a successful client add. It maps the client id to the new server id and change
     * key with SUCCESS status and sends back only the UID and attachment references.
     */
    private AddElement createAddElement(EWSAppointmentStoredParam param) {
        ApplicationDataElement applicationDataElement = createApplicationDataFrom(param);
        AddElement element = AddElement.createInstance(
                getSyncClass().value(),
                new ServerId(param.getItemId(), param.getChangeKey()),
                param.getClientId(),
                StatusElement.SUCCESS.value(),
                applicationDataElement,
                false);
        return element;
    }

    /**
     * Failed client add: no server id and no data, only the client id with PROTOCOL_ERROR status.
     */
    private AddElement createAddElement(String clientId) {
        AddElement element = AddElement.createInstance(
                getSyncClass().value(),
                null,
                clientId,
                StatusElement.PROTOCOL_ERROR.value(),
                null,
                false);
        return element;
    }

    /**
     * Returns null for every error except ErrorItemNotFound, so those failures leave no trace in
     * the changes. The ServerId gets no change key.
     */
    private ChangeElement createChangeElement(String serverId, ServiceError serviceError) {
        ChangeElement element = null;

        ApplicationDataElement applicationDataElement =
                createApplicationDataFrom(serviceError);
        if (applicationDataElement != null) {
            element = ChangeElement.createInstance(
                    new ServerId(serverId, null),
                    applicationDataElement);
        }

        return element;
    }

    private ChangeElement createChangeElement(Item item) {
        ChangeElement element = null;
        // The cast happens before the try block, so only failures inside the try, during
        // conversion or id access, are turned into a null result.
        Appointment app = (Appointment) item;

        try {
            ApplicationDataElement applicationDataElement =
                    createApplicationDataFrom(app);

            ItemId id = app.getId();
            element = ChangeElement.createInstance(
                    new ServerId(id.getUniqueId(), id.getChangeKey()),
                    applicationDataElement);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return element;
    }

    /**
     * Minimal application data for an item that came from the client: only the iCal UID in the
     * calendar properties, plus attachment references mapped back to client ids. Body type is 1
     * and there is no body.
     */
    private ApplicationDataElement createApplicationDataFrom(EWSAppointmentStoredParam param) {
        String uid;
        AttachmentsElement attachmentsElement;
        CalendarProperties calendarProperties;
        ApplicationDataElement applicationDataElement;

        uid = param.getICalUid();
        attachmentsElement = createAttachmentsElementFrom(param);

        calendarProperties = CalendarProperties.createInstance(
                uid, null, null);

        applicationDataElement = ApplicationDataElement.createInstance(
                calendarProperties, null, String.valueOf(1), attachmentsElement);

        return applicationDataElement;
    }

    /**
     * Returns null both when the param has no attachment array and when the array produced no
     * elements, so an empty Attachments element is never sent.
     */
    private AttachmentsElement createAttachmentsElementFrom(EWSAppointmentStoredParam param) {
        AttachmentsElement element = null;

        EWSAttachmentParam[] ewsAttParams = param.getAttachments();
        if (ewsAttParams != null) {
            List<AttachmentElement> attEls = Lists.newArrayList();

            for (EWSAttachmentParam attParam : ewsAttParams) {
                AttachmentElement attEl = createAttachmentElementFrom(attParam);
                if (attEl != null) {
                    attEls.add(attEl);
                }
            }

            if (!attEls.isEmpty()) {
                element = AttachmentsElement.createInstance(attEls);
            }
        }

        return element;
    }

    /**
     * Combines the client id, the file reference and the EWS id of one stored attachment, letting
     * the client tie its local attachment to the server copy.
     */
    private AttachmentElement createAttachmentElementFrom(EWSAttachmentParam attParam) {
        AttachmentElement element = AttachmentElement.createInstance(
                attParam.getClientId(),
                attParam.getFileReference(),
                attParam.getEwsId()
        );
        return element;
    }

    /**
     * Only ErrorItemNotFound produces data: calendar properties holding just sensitivity "2", the
     * same value createSensitivityFrom emits for Private. Any other error returns null.
     */
    private ApplicationDataElement createApplicationDataFrom(ServiceError serviceError) {
        String sensitivity = null;

        if (serviceError == ServiceError.ErrorItemNotFound) {
            sensitivity = String.valueOf(2);

            CalendarProperties calendarProperties = CalendarProperties.createInstance(
                    null, sensitivity, null);

            ApplicationDataElement applicationDataElement = ApplicationDataElement.createInstance(
                    calendarProperties, null, String.valueOf(1), null);

            return applicationDataElement;
        }

        return null;
    }

    /**
     * Assembles the full calendar payload for one appointment. Order matters in two places. The
     * organizer is resolved, and cleared for public folders, before attendees are built, because
     * attendee building emits nothing when the organizer address is null. The start and end zone
     * ids are extracted once and shared by the time fields and the time zone field. Errors from
     * body or exception building propagate to the caller.
     */
    private ApplicationDataElement createApplicationDataFrom(Appointment app)
            throws Exception {
        AppointmentType type;
        String organizerEmail;
        String organizerName;
        AttendeesElement attendeesElement;
        Pair<String, BodyType> body;
        String busyStatus;
        CategoriesElement categoryElement;
        String dtStamp;
        String endTime;
        String location;
        LocationElement v16LocationElement;
        String meetingStatus;
        String reminderMinutesBeforeStart;
        String sensitivity;
        String startTime;
        String subject;
        String timezone;
        String uID;
        String responseRequested;
        String appointmentReplyTime;
        String responseType;
        String disallowNewTimeProposal;
        String allDayEvent;
        int bodyType;
        ExceptionsElement exceptionElement;
        RecurrenceElement recurrenceElement;
        AttachmentsElement attachmentsElement;
        CalendarProperties calendarProperties;
        ApplicationDataElement applicationDataElement;

        type = app.getAppointmentType();
        LogTimber.tag(TAG).v("Appointment type: " + type);

        organizerEmail = createOrganizerEmailFrom(app);
        organizerName = createOrganizerNameFrom(app);

        // Organizer is cleared for public folders.
        if (mailbox.isEWSPublicFolder()) {
            organizerEmail = null;
            organizerName = null;
        }

        // For a public folder organizerEmail is null at this point, so every attendee is skipped
        // and no Attendees element is produced.
        attendeesElement = createAttendeesElementFrom(app, organizerEmail);
        body = createBodyFrom(app);
        busyStatus = createBusyStatusFrom(app);
        categoryElement = createCategoriesElementFrom(app);
        dtStamp = createDtStampFrom(app);
        // The start and end zones can differ. Each time uses its own zone id for all-day
        // conversion, and both ids feed createTimezoneFrom.
        String startTimeZoneId = extractStartTimeZoneId(app);
        String endTimeZoneId = extractEndTimeZoneId(app);
        endTime = createEndTimeFrom(app, endTimeZoneId, easVersion);
        startTime = createStartTimeFrom(app, startTimeZoneId, easVersion);
        location = createLocationFrom(app);
        v16LocationElement = createV16LocationElement(location);
        meetingStatus = createMeetingStatusFrom(app);
        reminderMinutesBeforeStart =  createReminderBeforeFrom(app);
        sensitivity = createSensitivityFrom(app);
        subject = createSubjectFrom(app);
        // For EAS 16.0 and later, all-day items get a UTC time zone here, whatever zone the item
        // itself has.
        timezone = createTimezoneFrom(app, startTimeZoneId, endTimeZoneId, easVersion);
        uID = createUidFrom(app);
        responseRequested = createResponseRequestedFrom(app);
        appointmentReplyTime = createAppointmentReplyTimeFrom(app);
        responseType = createResponseTypeFrom(app);
        disallowNewTimeProposal = createDisallowNewTimeProposalFrom(app);
        allDayEvent = createAllDayEventFrom(app);
        // Reads the modified-occurrence data through getDownSyncResult, so this step requires a
        // calendar down-sync result.
        exceptionElement = createExceptionsElementFrom(app);
        recurrenceElement = createRecurrenceElementFrom(app);
        attachmentsElement = createAttachmentsElementFrom(app);

        calendarProperties = CalendarProperties.createInstance(
                false, allDayEvent, attendeesElement, body.getFirst(), busyStatus,
                categoryElement, dtStamp, endTime, exceptionElement, location, meetingStatus,
                organizerEmail, organizerName,
                recurrenceElement,
                reminderMinutesBeforeStart,
                sensitivity,
                startTime,
                subject,
                timezone, uID, responseRequested,
                appointmentReplyTime, responseType,
                disallowNewTimeProposal, null, null,
                v16LocationElement, null);

        bodyType = 1; // Plaintext
        // Any body type other than HTML, including a null type, stays plaintext.
        if (body.getSecond() == BodyType.HTML) {
            bodyType = 2;
        }

        applicationDataElement = ApplicationDataElement.createInstance(
                calendarProperties, body.getFirst(), String.valueOf(bodyType), attachmentsElement);

        return applicationDataElement;
    }

    /**
     * Delegates to EWSRecurrence. A ServiceLocalException is logged and leaves the recurrence
     * element null.
     */
    private RecurrenceElement createRecurrenceElementFrom(Appointment app) {
        RecurrenceElement element = null;
        EWSRecurrence ewsRecurrence = new EWSRecurrence();
        try {
            element = ewsRecurrence.createRecurrenceElementFrom(app);
        } catch (ServiceLocalException e) {
            e.printStackTrace();
        }
        return element;
    }

    /**
     * Collects required, optional and resource attendees in that order, tagged as types 1, 2 and
     * 3. Each collection is read in its own try, so a failure on one still lets the others
     * through. Returns null when no attendee survives the organizer filter.
     */
    private AttendeesElement createAttendeesElementFrom(Appointment app, String organizerAddress) {
        AttendeesElement element = null;
        List<AttendeeElement> attendeeElements = Lists.newArrayList();

        // required.
        try {
            buildAttendeeCollection(attendeeElements, organizerAddress, app.getRequiredAttendees(), "1");
        } catch (ServiceLocalException e) {
            Log.w(TAG, e.getMessage());
        }

        // optional.
        try {
            buildAttendeeCollection(attendeeElements, organizerAddress, app.getOptionalAttendees(), "2");
        } catch (ServiceLocalException e) {
            Log.w(TAG, e.getMessage());
        }

        // resource
        try {
            buildAttendeeCollection(attendeeElements, organizerAddress, app.getResources(), "3");
        } catch (ServiceLocalException e) {
            Log.w(TAG, e.getMessage());
        }

        if (!attendeeElements.isEmpty()) {
            AttendeeElement[] tmpArray = attendeeElements.toArray(new AttendeeElement[0]);
            element = AttendeesElement.createInstance(tmpArray);
        }

        return element;
    }

    /**
     * Unlike attendees, an empty or null category list still yields a non-null, empty
     * CategoriesElement, and only an exception produces null. createCategoriesElementIfChanged
     * depends on this to send an empty element when an occurrence has cleared its categories.
     */
    private CategoriesElement createCategoriesElementFrom(Appointment app) {
        StringList ewsCategories;
        List<CategoryElement> categories;
        Iterator<String> iterator;
        String category;
        CategoryElement[] tmpArray;
        CategoriesElement element = null;

        try {
            categories = Lists.newArrayList();
            ewsCategories = app.getCategories();
            if (ewsCategories != null && ewsCategories.getSize() > 0) {
                iterator = ewsCategories.getIterator();
                while (iterator.hasNext()) {
                    category = iterator.next();
                    categories.add(CategoryElement.createInstance(category));
                }
            }
            tmpArray = categories.toArray(new CategoryElement[0]);
            element = CategoriesElement.createInstance(tmpArray);

        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }

        return element;
    }

    /**
     * Resolves the master's server time zone once, so that the all-day original starts of deleted
     * and modified occurrences are computed in the same zone. Deleted occurrences are appended
     * before modified ones. Returns null when there are neither.
     */
    private ExceptionsElement createExceptionsElementFrom(Appointment master) throws Exception {
        TimeZone serverTimeZone = TimeZone.getTimeZone(
                EWSTimeZoneUtils.getProperTimeZoneId(
                        master.getTimeZone(),
                        null,
                        null));

        // The master's all-day flag decides how every exception's original start is formatted,
        // even for an occurrence whose own flag differs.
        boolean masterAllDay = safeIsAllDay(master);
        ExceptionsElement element = null;
        ArrayList<ExceptionElement> exceptionElements = new ArrayList<ExceptionElement>();

        // deleted exception.
        createDeletedExceptionsFrom(exceptionElements, master, serverTimeZone, masterAllDay);

        // modified exception.
        createModifiedExceptionsFrom(exceptionElements,
                master,
                serverTimeZone,
                masterAllDay,
                getDownSyncResult().getModifiedOccurrenceMap(),
                getDownSyncResult().getModifiedOccurrenceItems());

        if (!exceptionElements.isEmpty()) {
            element = ExceptionsElement.createInstance(exceptionElements.toArray(new ExceptionElement[0]));
        }

        return element;
    }

    /**
     * A null collection or a read error is caught and yields null. Attachments that fail to
     * convert are left out instead of failing the whole list.
     */
    private AttachmentsElement createAttachmentsElementFrom(Appointment app) {
        List<AttachmentElement> attEls = Lists.newArrayList();

        AttachmentsElement element = null;
        try {
            AttachmentCollection collection = app.getAttachments();
            if (collection.getCount() > 0) {
                AttachmentElement attEl;
                List<Attachment> attachments = collection.getItems();

                for (Attachment attachment : attachments) {
                    attEl = createAttachmentElementFrom(attachment);
                    if (attEl != null) {
                        attEls.add(attEl);
                    }
                }
            }

            if (!attEls.isEmpty()) {
                element = AttachmentsElement.createInstance(attEls);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return element;
    }

    /**
     * The file reference is built from the owning item's unique id and the attachment id. The
     * method value is always "1". Any failure, such as an attachment with no readable owner id,
     * yields null and that attachment is omitted.
     */
    private AttachmentElement createAttachmentElementFrom(Attachment attachment) {
        AttachmentElement element = null;

        try {
            String method = "1";
            String fileReference = new EWSAttachmentUtils.FileReference().build(
                    attachment.getOwner().getId().getUniqueId(), attachment.getId());
            String estimatedDataSize;
            String contentId;
            String contentLocation;
            String displayName;  // file name
            String isInline; //1: file is displayed inline within the body of the e-mail message.

            // Each helper below falls back to a default instead of throwing, so the
            // version-dependent attachment properties never abort the element.
            estimatedDataSize = createAttachmentEstimatedDataSize(attachment);
            contentId = attachment.getContentId(); // content-id, cid
            contentLocation = attachment.getContentLocation();
            displayName = attachment.getName();
            isInline = createAttachmentIsInlineFrom(attachment);

            element = AttachmentElement.createInstance(
                    fileReference, estimatedDataSize, contentId,
                    contentLocation, method, displayName, isInline,
                    null, attachment.getId(), null
            );

        } catch (Exception e) {
            e.printStackTrace();
        }

        return element;
    }

    /**
     * If the server version does not support the flag, the default false stays and the result is
     * "0".
     */
    private String createAttachmentIsInlineFrom(Attachment att) {
        boolean isInline = false;
        try {
            isInline = att.getIsInline();
        } catch (ServiceVersionException e) {
            e.printStackTrace();
        }

        String isInlineStr = isInline? "1" : "0";
        return isInlineStr;
    }

    /**
     * Size falls back to 0 when the server version does not support it, so the estimated size is
     * always present.
     */
    private String createAttachmentEstimatedDataSize(Attachment att) {
        int size = 0;
        try {
            size = att.getSize();
        } catch (ServiceVersionException e) {
            e.printStackTrace();
        }
        return String.valueOf(size);
    }

    /**
     * Appends converted attendees to out and skips them when the collection is null or empty. Each
     * attendee's status comes from its response type. An empty name falls back to the address, so
     * a client has something to display whenever an address exists.
     */
    private void buildAttendeeCollection(List<AttendeeElement> out, String organizerAddress,
                                         AttendeeCollection attendeeCollection, String attendeeType) {
        if (attendeeCollection == null) {
            return;
        }

        List<Attendee> attendees = attendeeCollection.getItems();
        if (attendees == null || attendees.isEmpty()) {
            return;
        }

        String attendeeStatus;
        String name;
        String address;
        MeetingResponseType meetingResponseType;
        AttendeeElement element;

        for (Attendee attendee : attendees) {
            name = attendee.getName();
            address = attendee.getAddress();
            meetingResponseType = attendee.getResponseType();
            // Status can be null, for example when the response type is null, and the field is
            // then omitted for that attendee.
            attendeeStatus = convertMeetingResponseTypeToEas(meetingResponseType);

            // Attendees are added only when the organizer is known, and the organizer itself is skipped.
            if (organizerAddress == null || organizerAddress.equalsIgnoreCase(address)) {
                continue;
            }

            if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(address)) {
                name = address;
            }

            element = AttendeeElement.createInstance(name, address, attendeeType, attendeeStatus);
            if (out != null && element != null) {
                out.add(element);
            }
        }
    }

    /**
     * Maps each of the six listed response types to "0" through "5" in declaration order. Example:
     * Accept gives "3". A null response type, or one not listed, yields null.
     */
    private String convertMeetingResponseTypeToEas(MeetingResponseType meetingResponseType) {
        String easValue = null;

        if (meetingResponseType != null) {
            if (meetingResponseType == MeetingResponseType.Unknown) {
                // 0
                easValue = "0";
            } else if (meetingResponseType == MeetingResponseType.Organizer) {
                // 1
                easValue = "1";
            } else if (meetingResponseType == MeetingResponseType.Tentative) {
                // 2
                easValue = "2";
            } else if (meetingResponseType == MeetingResponseType.Accept) {
                // 3
                easValue = "3";
            } else if (meetingResponseType == MeetingResponseType.Decline) {
                // 4
                easValue = "4";
            } else if (meetingResponseType == MeetingResponseType.NoResponseReceived) {
                // 5
                easValue = "5";
            }
        }

        return easValue;
    }

    /**
     * A missing body becomes an empty plaintext body rather than null, so callers can always read
     * both halves of the pair. Errors from getBody propagate.
     */
    private Pair<String, BodyType> createBodyFrom(Appointment app) throws Exception {
        BodyType bodyType;
        String bodyStr;
        MessageBody body = app.getBody();

        if (body == null) {
            return new Pair<String, BodyType>("", BodyType.Text);
        }

        bodyType = body.getBodyType();
        bodyStr = MessageBody.getStringFromMessageBody(body);

        return new Pair<String, BodyType>(bodyStr, bodyType);
    }

    /**
     * Defaults to 2, the Busy value, when the status is null, unrecognised or unreadable. Free,
     * Tentative, Busy and OOF map to 0, 1, 2 and 3.
     */
    private String createBusyStatusFrom(Appointment app) {
        int busyStatus = 2;

        try {
            LegacyFreeBusyStatus status = app.getLegacyFreeBusyStatus();

            if (LegacyFreeBusyStatus.Free == status) {
                busyStatus = 0;
            } else if (LegacyFreeBusyStatus.Tentative == status) {
                busyStatus = 1;
            } else if (LegacyFreeBusyStatus.Busy == status) {
                busyStatus = 2;
            } else if (LegacyFreeBusyStatus.OOF == status) {
                busyStatus = 3;
            } else if ("WorkingElsewhere".equals(String.valueOf(status))) {
                busyStatus = 4;
            }
        } catch (ServiceLocalException e) {
            Log.w(TAG, e.getMessage());
        }

        return String.valueOf(busyStatus);
    }

    /**
     * Falls back to the current time when the iCal stamp is missing or unreadable, so dtStamp is
     * never null.
     */
    private String createDtStampFrom(Appointment app) {
        String dtStampStr;
        Date date;

        try {
            date = app.getICalDateTimeStamp();
            if (date == null) {
                return DateTimeUtils.convertToEasDateTime(System.currentTimeMillis());
            }

            dtStampStr = DateTimeUtils.convertToEasDateTime(date.getTime());
        } catch (ServiceLocalException e) {
            Log.w(TAG, e.getMessage());
            dtStampStr =  DateTimeUtils.convertToEasDateTime(System.currentTimeMillis());
        }

        return dtStampStr;
    }

    /**
     * An all-day start goes through getAllDayDate with the given zone id and protocol version,
     * while a timed start is converted directly from its UTC millis. Returns null when the start
     * is missing or cannot be read.
     */
    private String createStartTimeFrom(Appointment app, String timeZone, EASVersion easVersion) {
        String dtStampStr = null;
        boolean isAllDayEvent;
        Date date;

        try {
            isAllDayEvent = app.getIsAllDayEvent();
            date = app.getStart();

            if (date != null) {
                if (isAllDayEvent) {
                    dtStampStr = getAllDayDate(date, timeZone, easVersion);
                } else {
                    dtStampStr = DateTimeUtils.convertToEasDateTime(date.getTime());
                }
            }

        } catch (ServiceLocalException e) {
            Log.w(TAG, e.getMessage());
        }

        return dtStampStr;
    }

    /**
     * Same logic as createStartTimeFrom, applied to the end time. The zone id passed by the caller
     * decides the all-day conversion.
     */
    private String createEndTimeFrom(Appointment app, String timeZone, EASVersion easVersion) {
        String endTimeStr = null;
        boolean isAllDayEvent;
        Date date;

        try {
            isAllDayEvent = app.getIsAllDayEvent();
            date = app.getEnd();

            if (date != null) {
                if (isAllDayEvent) {
                    endTimeStr = getAllDayDate(date, timeZone, easVersion);
                } else {
                    endTimeStr = DateTimeUtils.convertToEasDateTime(date.getTime());
                }
            }

        } catch (ServiceLocalException e) {
            Log.w(TAG, e.getMessage());
        }

        return endTimeStr;
    }

    /**
     * Reads the reply time through EWSDebugUtils and returns null when none is present, so the
     * field is omitted.
     */
    private String createAppointmentReplyTimeFrom(Appointment app) {
        String replyTime = null;
        Date date = EWSDebugUtils.getAppointmentReplyTime(app);
        if (date != null) {
            replyTime = DateTimeUtils.convertToEasDateTime(date.getTime());
        }

        return replyTime;
    }

    private String createLocationFrom(Appointment app) {
        String location = null;

        try {
            location = app.getLocation();
        } catch (ServiceLocalException e) {
            Log.w(TAG, e.getMessage());
        }

        return location;
    }

    /**
     * Places the plain location text in the second argument and leaves every other field null. A
     * null location still produces an element.
     */
    private LocationElement createV16LocationElement(String location) {
        LocationElement element = LocationElement.createInstance(
                null, location, null, null, null, null, null);
        return element;
    }

    /**
     * Non-meetings give 0. For a meeting, the organizer gets 1 and anyone else 3, and a cancelled
     * meeting gives 5 for the organizer and 7 for anyone else. Example: a cancelled meeting the
     * user was invited to gives 7. Any read error gives 0.
     */
    private String createMeetingStatusFrom(Appointment app) {
        int meetingStatus = 0;
        String meetingStatusStr ;

        try {
            MeetingResponseType meetingResponseType = app.getMyResponseType();
            // Whether the user is the organizer is judged only by the user's own response type
            // being Organizer.
            boolean isMeetingOrganizer = (meetingResponseType == MeetingResponseType.Organizer);
            boolean isMeetingCanceled;
            boolean isMeeting;

            isMeeting = app.getIsMeeting();

            if (isMeeting) {
                isMeetingCanceled = app.getIsCancelled();
                if (isMeetingCanceled) {
                    if (isMeetingOrganizer) {
                        meetingStatus = 5;
                    } else {
                        meetingStatus = 7;
                    }
                } else {
                    if (isMeetingOrganizer) {
                        meetingStatus = 1;
                    } else {
                        meetingStatus = 3;
                    }
                }
            } else {
                meetingStatus = 0;
            }

            meetingStatusStr = String.valueOf(meetingStatus);

        } catch (ServiceLocalException e) {
            meetingStatus = 0;
            meetingStatusStr = String.valueOf(meetingStatus);
        }

        return meetingStatusStr;
    }

    /**
     * Null when there is no organizer or it cannot be read. Callers treat null as an unknown
     * organizer, and that suppresses attendees.
     */
    private String createOrganizerEmailFrom(Appointment app) {
        try {
            EmailAddress emailAddress = app.getOrganizer();
            if (emailAddress == null) {
                return null;
            }

            return emailAddress.getAddress();
        } catch (ServiceLocalException e) {
            return null;
        }
    }

    /**
     * Same null rules as createOrganizerEmailFrom, returning the display name instead of the
     * address.
     */
    private String createOrganizerNameFrom(Appointment app) {
        try {
            EmailAddress emailAddress = app.getOrganizer();
            if (emailAddress == null) {
                return null;
            }

            return emailAddress.getName();
        } catch (ServiceLocalException e) {
            return null;
        }
    }

    /**
     * Null when no reminder is set, so the reminder field is omitted rather than sent as 0.
     */
    private String createReminderBeforeFrom(Appointment app) {
        String remindBeforeStr = null;

        try {
            boolean isRemiderSet = app.getIsReminderSet();
            if (isRemiderSet) {
                int reminderBeforeMin = app.getReminderMinutesBeforeStart();
                remindBeforeStr = String.valueOf(reminderBeforeMin);
            }
        } catch (ServiceLocalException e) {
            Log.w(TAG, e.getMessage());
        }

        return remindBeforeStr;
    }

    /**
     * Normal 0, Personal 1, Private 2, Confidential 3. A null or unreadable sensitivity gives 0.
     */
    private String createSensitivityFrom(Appointment app) {
        int sensitivity = 0;
        String sensitivityStr;
        try {
            Sensitivity senState = app.getSensitivity();
            if (senState == Sensitivity.Normal) {
                sensitivity = 0;
            } else if (senState == Sensitivity.Personal) {
                sensitivity = 1;
            } else if (senState == Sensitivity.Private) {
                sensitivity = 2;
            } else if (senState == Sensitivity.Confidential) {
                sensitivity = 3;
            }

            sensitivityStr = String.valueOf(sensitivity);
        } catch (ServiceLocalException e) {
            sensitivity = 0;
            sensitivityStr = String.valueOf(sensitivity);
        }

        return sensitivityStr;
    }

    private String createSubjectFrom(Appointment app) {
        try {
            return app.getSubject();
        } catch (ServiceLocalException e) {
            return null;
        }
    }

    /**
     * Picks a zone id from the item's time zone name and the start and end zone ids, then encodes
     * it as a TZI string. From EAS 16.0 all-day items are encoded as UTC. A failure during
     * encoding gives null, and so does a failure reading the item's time zone name.
     */
    private String createTimezoneFrom(Appointment app, String startTimeZone, String endTimeZone, EASVersion easVersion) {
        try {
            String ewsTimezone;
            String timezone;

            ewsTimezone = app.getTimeZone();
            timezone = EWSTimeZoneUtils.getProperTimeZoneId(ewsTimezone, startTimeZone, endTimeZone);

            try {
                boolean isAllDay = app.getIsAllDayEvent();
                if (easVersion.compareTo(EASVersion.EAS_16_0) >= 0 && isAllDay) {
                    timezone = DateTimeUtils.timeZoneToTziString(TimeZone.getTimeZone("UTC"));
                } else {
                    // TimeZone.getTimeZone returns GMT for an id it does not recognise, so an
                    // unresolved non-null id is encoded as GMT rather than failing.
                    timezone = DateTimeUtils.timeZoneToTziString(TimeZone.getTimeZone(timezone));
                }
            } catch (Exception e) {
                e.printStackTrace();
                timezone = null;
            }

            return timezone;
        } catch (ServiceLocalException e) {
            return null;
        }
    }

    /**
     * Tries EWSTimeZoneUtils first. If that throws ServiceLocalException, it falls back to the id
     * of the item's end time zone definition, and any failure in the fallback gives null.
     */
    private String extractEndTimeZoneId(Appointment app) {
        try {
            return EWSTimeZoneUtils.getEndTimeZoneId(app);
        } catch (ServiceLocalException e) {
            try {
                TimeZoneDefinition definition = app.getEndTimeZone();
                if (definition == null) {
                    return null;
                }
                return definition.getId();
            } catch (Exception x) {
                return null;
            }
        }
    }

    /**
     * Same two-step lookup as extractEndTimeZoneId, applied to the start time zone definition.
     */
    private String extractStartTimeZoneId(Appointment app) {
        try {
            return EWSTimeZoneUtils.getStartTimeZoneId(app);
        } catch (ServiceLocalException e) {
            try {
                TimeZoneDefinition definition = app.getStartTimeZone();
                if (definition == null) {
                    return null;
                }
                return definition.getId();
            } catch (Exception x) {
                return null;
            }
        }
    }

    /**
     * Any exception while reading the iCal UID is logged and gives null.
     */
    private String createUidFrom(Appointment app) {
        try {
            return app.getICalUid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null when the flag cannot be read, so the field is omitted instead of defaulting to "0".
     */
    private String createResponseRequestedFrom(Appointment app) {
        String responseRequestedStr = null;

        try {
            boolean isResponseRequested = app.getIsResponseRequested();
            if (isResponseRequested) {
                responseRequestedStr = "1";
            } else {
                responseRequestedStr = "0";
            }
        } catch (ServiceLocalException e) {
            Log.i(TAG, e.getMessage());
        }

        return responseRequestedStr;
    }

    /**
     * Inverts the EWS allow flag into a disallow flag: allowed gives "0", not allowed gives "1",
     * and an unknown value gives null.
     */
    private String createDisallowNewTimeProposalFrom(Appointment app) {
        String disallowNewTimeProposal = null;

        Boolean allowNewTimeProposal = EWSDebugUtils.getAllowNewTimeProposal(app);
        if (allowNewTimeProposal != null) {
            if (allowNewTimeProposal) {
                disallowNewTimeProposal = "0";
            } else {
                disallowNewTimeProposal = "1";
            }
        }

        return disallowNewTimeProposal;
    }

    /**
     * Uses the same mapping as attendee statuses, applied to the user's own response.
     */
    private String createResponseTypeFrom(Appointment app) {
        String responseTypeStr = null;

        try {
            MeetingResponseType responseType = app.getMyResponseType();
            responseTypeStr = convertMeetingResponseTypeToEas(responseType);
        } catch (ServiceLocalException e) {
            Log.i(TAG, e.getMessage());
        }

        return responseTypeStr;
    }

    /**
     * Defaults to "0" when the flag cannot be read, so the all-day field is always present.
     */
    private String createAllDayEventFrom(Appointment app) {
        String allDayEvent = "0";

        try {
            Boolean allDay = app.getIsAllDayEvent();
            if (allDay != null) {
                if (allDay) {
                    allDayEvent = "1";
                } else {
                    allDayEvent = "0";
                }
            }
        } catch (ServiceLocalException e) {
            Log.i(TAG, e.getMessage());
        }
        return allDayEvent;
    }

    /**
     * Turns each deleted occurrence's original start into an instance id. For an all-day master
     * the start is moved to its all-day calendar time in the server time zone before formatting;
     * otherwise it is formatted as a UTC date-time. Entries without a start are skipped, and any
     * error returns the ids collected so far.
     */
    private ArrayList<String> parseDeletedOccurrenceInfo(Appointment app,
                                                         TimeZone serverTimeZone,
                                                         boolean masterAllDay) {
        String originalStart;
        Date date;
        ArrayList<String> originalStartTimes = new ArrayList<String>();

        try {
            DeletedOccurrenceInfoCollection collections = app.getDeletedOccurrences();
            if (collections != null && collections.getCount() > 0) {
                List<DeletedOccurrenceInfo> list = collections.getItems();
                for (DeletedOccurrenceInfo info : list) {
                    date = info.getOriginalStart();
                    if (date != null) {
                        if (masterAllDay) {
                            originalStart = DateTimeUtils.millisToEasAllDayTime(
                                    DateTimeUtils.getUtcAllDayCalendarTime(
                                            date.getTime(),
                                            serverTimeZone
                                    ));
                        } else {
                            originalStart = DateTimeUtils.convertToEasDateTime(date.getTime());
                        }

                        originalStartTimes.add(originalStart);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return originalStartTimes;
    }

    /**
     * Reads the all-day flag and treats any error as not all-day.
     */
    private boolean safeIsAllDay(Appointment app) {
        try {
            return app.getIsAllDayEvent();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Each deleted occurrence becomes an exception with the flag value "1", keyed by its original
     * start.
     */
    private void createDeletedExceptionsFrom(ArrayList<ExceptionElement> exceptionElements,
                                             Appointment app,
                                             TimeZone serverTimeZone,
                                             boolean masterAllDay) {
        ArrayList<String> originalStarts = parseDeletedOccurrenceInfo(app, serverTimeZone, masterAllDay);
        for (String instanceId : originalStarts) {
            ExceptionElement element = ExceptionElement.createInstance(
                    true, "1", instanceId);
            exceptionElements.add(element);
        }
    }

    /**
     * Looks up the master's modified occurrence ids in the map, then finds the fetched item for
     * each id. Ids whose item was not fetched are skipped. Debug builds also dump each occurrence
     * found to the log.
     */
    private void createModifiedExceptionsFrom(ArrayList<ExceptionElement> exceptionElements,
                                              Appointment master,
                                              TimeZone serverTimeZone,
                                              boolean masterAllDay,
                                              HashMap<String, List<String>> modifiedOccurrenceMap,
                                              ArrayList<Item> modifiedOccurrenceItems) throws Exception {
        String masterItemId = master.getId().getUniqueId();
        List<String> occurrenceIds = findOccurrenceIds(masterItemId, modifiedOccurrenceMap);
        if (occurrenceIds == null || occurrenceIds.isEmpty()) {
            LogTimber.tag(TAG).v("occurrence not found.");
            return;
        }
        Appointment occurrence;

        for (String occurrenceId : occurrenceIds) {
            occurrence = (Appointment) findOccurrenceItem(occurrenceId, modifiedOccurrenceItems);
            if (occurrence != null) {
                if (BuildConfig.DEBUG) {
                    LogTimber.tag(TAG).v("!!! Exception (Modified Occurrence) !!!");
                    LogTimber.tag(TAG).v("!!! master Id    : " + "%s", masterItemId);
                    LogTimber.tag(TAG).v("!!! occurrence Id: " + "%s", occurrenceId);
                    EWSDebugUtils.printAppointment(occurrence, "");
                }

                ExceptionElement element = createExceptionElementFrom(master, occurrence,
                        serverTimeZone, masterAllDay);
                if (element != null) {
                    exceptionElements.add(element);
                }
            }
        }
    }

    /**
     * Linear scan over the entries with an exact key match. Returns null for a null or empty map
     * and when no key matches.
     */
    private List<String> findOccurrenceIds(String masterItemId,
                                           HashMap<String, List<String>> modifiedOccurrenceMap) {
        if (modifiedOccurrenceMap == null || modifiedOccurrenceMap.isEmpty()) {
            return null;
        }

        for (Map.Entry<String, List<String>> entry : modifiedOccurrenceMap.entrySet()) {
            if (entry.getKey().equals(masterItemId)) {
                return entry.getValue();
            }
        }

        return null;
    }

    /**
     * Matches items by unique id. Unlike findEWSItem, an unreadable id throws to the caller
     * instead of being skipped.
     */
    private Item findOccurrenceItem(String occuernceItemid,
                                    ArrayList<Item> modifiedOccurrenceItems)
            throws ServiceLocalException {
        if (modifiedOccurrenceItems == null || modifiedOccurrenceItems.isEmpty()) {
            return null;
        }

        for (Item item : modifiedOccurrenceItems) {
            if (item.getId().getUniqueId().equals(occuernceItemid)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Builds one exception for a modified occurrence. Scalar fields pass the master and occurrence
     * values, with a null fallback, through StringUtil.getValueIfChanged. Categories and attendees
     * use the local change checks, which return null when nothing changed. The dtStamp, times,
     * location, meeting status and attachments always come from the occurrence, and the UID is
     * never sent.
     */
    private ExceptionElement createExceptionElementFrom(Appointment master,
                                                        Appointment occurrence,
                                                        TimeZone masterTimeZone,
                                                        boolean masterAllDay) throws Exception {
        String allDayEvent = StringUtil.getValueIfChanged(
                createAllDayEventFrom(master),
                createAllDayEventFrom(occurrence),
                null);

        Pair<String, BodyType> masterBody = createBodyFrom(master);
        Pair<String, BodyType> occurrenceBody = createBodyFrom(occurrence);
        BodyType ewsBodyType;

        // The body type follows the body actually sent: the occurrence's type when a body value
        // comes back, the master's otherwise.
        String body = StringUtil.getValueIfChanged(masterBody.getFirst(), occurrenceBody.getFirst(), null);
        if (body != null) {
            ewsBodyType = occurrenceBody.getSecond();
        } else {
            ewsBodyType = masterBody.getSecond();
        }

        int bodyType = 1;
        if (ewsBodyType == BodyType.HTML) {
            bodyType = 2;
        }

        String busyStatus = StringUtil.getValueIfChanged(
                createBusyStatusFrom(master),
                createBusyStatusFrom(occurrence),
                null);

        CategoriesElement categories = createCategoriesElementIfChanged(master, occurrence);

        String dtStamp = createDtStampFrom(occurrence);

        String startTimeZoneId = extractStartTimeZoneId(occurrence);
        String endTime = createEndTimeFrom(occurrence, startTimeZoneId, easVersion);
        // The exception's start is the occurrence's original start, which keys this exception to
        // the instance it replaces.
        String exceptionStartTime = createExceptionStartTimeFrom(master, occurrence, masterTimeZone);

        String location = createLocationFrom(occurrence);
        LocationElement v16Location = createV16LocationElement(location);

        String sensitivity = StringUtil.getValueIfChanged(
                createSensitivityFrom(master),
                createSensitivityFrom(occurrence),
                null);

        String reminder = StringUtil.getValueIfChanged(
                createReminderBeforeFrom(master),
                createReminderBeforeFrom(occurrence),
                null);

        String startTimeZoneId2 = extractStartTimeZoneId(occurrence);

        String startTime = createStartTimeFrom(occurrence, startTimeZoneId2, easVersion);

        String subject = StringUtil.getValueIfChanged(
                createSubjectFrom(master),
                createSubjectFrom(occurrence),
                null);

        String meetingStatus = createMeetingStatusFrom(occurrence);

        String uid = null;

        AttendeesElement attendees = createAttendeesElementIfChanged(master, occurrence);

        String appointmentReplyTime = StringUtil.getValueIfChanged(
                createAppointmentReplyTimeFrom(master),
                createAppointmentReplyTimeFrom(occurrence),
                null);

        String responseType = StringUtil.getValueIfChanged(
                createResponseTypeFrom(master),
                createResponseTypeFrom(occurrence),
                null);

        AttachmentsElement v16Attachment = createAttachmentsElementFrom(occurrence);

        ExceptionElement exception = ExceptionElement.createInstance(
                true, // has contents?
                allDayEvent, body, String.valueOf(bodyType),
                busyStatus, categories, dtStamp, endTime, exceptionStartTime,
                location, sensitivity, reminder, startTime, subject, meetingStatus,
                uid, attendees, appointmentReplyTime, responseType,
                v16Location, v16Attachment, null);

        return exception;
    }

    /**
     * Uses the master's all-day flag rather than the occurrence's, and the master's server zone id
     * for all-day conversion. Returns null when there is no original start or it cannot be read.
     */
    private String createExceptionStartTimeFrom(Appointment master, Appointment occur,
                                                TimeZone masterTimeZone) {
        String exceptionStartTime = null;
        Date date;

        try {
            date = occur.getOriginalStart();
            if (date != null) {
                if (master.getIsAllDayEvent()) {
                    exceptionStartTime = getAllDayDate(date, masterTimeZone.getID(), easVersion);
                } else {
                    exceptionStartTime = DateTimeUtils.convertToEasDateTime(date.getTime());
                }
            }
        } catch (ServiceLocalException e) {
            Log.w(TAG, e.getMessage());
            exceptionStartTime = null;
        }

        return exceptionStartTime;
    }

    /**
     * Returns null when the categories are unchanged, so the exception keeps the master's. An
     * occurrence that has cleared its categories gets an empty element.
     */
    private CategoriesElement createCategoriesElementIfChanged(Appointment master,
                                                               Appointment occurrence) {
        CategoriesElement element = null;

        try {
            StringList mCategories = master.getCategories();
            StringList oCategories = occurrence.getCategories();

            boolean sourceChanged = isCategoryChanged(mCategories, oCategories);
            if (sourceChanged) {
                element = createCategoriesElementFrom(occurrence);
            }
        } catch (ServiceLocalException e) {
            Log.w(TAG, e.getMessage());
        }

        return element;
    }

    /**
     * Compares the lists like sets: equal counts plus every master category present in the
     * occurrence means unchanged, and order is ignored. Example: master [A, B] against occurrence
     * [B, A] is unchanged. Master [A, A] against [A, B] also counts as unchanged, because
     * duplicates are not tracked. The comparison is case-sensitive.
     */
    private boolean isCategoryChanged(StringList masterCategories, StringList occurrenceCategories) {
        int masterCount = masterCategories == null ? 0 : masterCategories.getSize();
        int occurrenceCount = occurrenceCategories == null ? 0 : occurrenceCategories.getSize();

        // check no categories.
        if (masterCount == 0 && occurrenceCount == 0) {
            return false;
        }

        // check number of items of category.
        if (masterCount != occurrenceCount) {
            return true;
        }

        // Both lists are non-null here, since equal counts that are not both zero rule out a null
        // list.
        Iterator<String> src = masterCategories.iterator();
        Iterator<String> target;

        boolean flag;
        String srcCategory;
        String targetCategory;

        while (src.hasNext()) {
            srcCategory = src.next();
            flag = false;

            target = occurrenceCategories.iterator();
            while (target.hasNext()) {
                targetCategory = target.next();
                if (srcCategory.equals(targetCategory)) {
                    flag = true;
                    break;
                }
            }

            if (!flag) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks required, then optional, then resource attendees, stopping at the first difference.
     * On any change it rebuilds the full attendee list from the occurrence, filtered by the
     * occurrence's organizer. If nothing changed it returns null.
     */
    private AttendeesElement createAttendeesElementIfChanged(Appointment master,
                                                             Appointment occurrence) {
        AttendeesElement element = null;

        try {
            AttendeeCollection mRequired = master.getRequiredAttendees();
            AttendeeCollection mOptional = master.getOptionalAttendees();
            AttendeeCollection mResources = master.getResources();

            AttendeeCollection oRequired = occurrence.getRequiredAttendees();
            AttendeeCollection oOptional = occurrence.getOptionalAttendees();
            AttendeeCollection oResources = occurrence.getResources();

            boolean sourceChanged = isAttendeeChanged(mRequired, oRequired);
            if (!sourceChanged) {
                sourceChanged = isAttendeeChanged(mOptional, oOptional);
            }

            if (!sourceChanged) {
                sourceChanged = isAttendeeChanged(mResources, oResources);
            }

            if (sourceChanged) {
                String organizerAddress = createOrganizerEmailFrom(occurrence);
                element = createAttendeesElementFrom(occurrence, organizerAddress);
            }

        } catch (ServiceLocalException e) {
            Log.w(TAG, e.getMessage());
        }

        return element;
    }

    /**
     * After checking that the counts match, compares attendees by address, ignoring letter case
     * and order. As with categories, duplicate addresses are not tracked.
     */
    private boolean isAttendeeChanged(AttendeeCollection masterAttendees,
                                      AttendeeCollection occurrenceAttendees) {
        // check no attendees.
        if (masterAttendees.getCount() == 0 && occurrenceAttendees.getCount() == 0) {
            return false;
        }

        // check number of items of attendees.
        if (masterAttendees.getCount() != occurrenceAttendees.getCount()) {
            return true;
        }

        String srcAddress;
        List<Attendee> mItems = masterAttendees.getItems();
        List<Attendee> oItems = occurrenceAttendees.getItems();

        boolean flag;

        for (Attendee mi : mItems) {
            srcAddress = mi.getAddress();
            flag = false;

            for (Attendee oi : oItems) {
                if (srcAddress.equalsIgnoreCase(oi.getAddress())) {
                    flag = true;
                    break;
                }
            }

            if (!flag) {
                return true;
            }
        }

        return false;
    }

    /**
     * EAS 16.0 and later use a zone-aware all-day value. Earlier versions use the device-local
     * wall-clock time written as a UTC date-time.
     */
    private String getAllDayDate(Date date, String timeZone, EASVersion easVersion) {
        String dateStr = null;

        if (easVersion.compareTo(EASVersion.EAS_16_0) >= 0) {
            dateStr = getAllDayForEAS16(date, timeZone);
        } else {
            dateStr = getAllDayForEAS14(date);
        }

        return dateStr;
    }

    /**
     * Shifts the UTC instant by the device default zone and formats it with millisecond precision.
     * It then keeps the first 8 characters (the date) and characters 8 to 13 (the time), drops the
     * 3 millisecond digits, and adds the T separator and Z suffix.
     */
    private String getAllDayForEAS14(Date date) {
        // EAS All-day
        Date tmp = new Date(DateTimeUtils.getUtcTimeToLocalTime(date.getTime(), TimeZone.getDefault()));

        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        String fmtStr = fmt.format(tmp);

        StringBuffer sb = new StringBuffer();
        sb.append(fmtStr.substring(0, 8));
        sb.append("T");
        sb.append(fmtStr.substring(8, 14));
        sb.append("Z");

        return sb.toString();
    }

    /**
     * Resolves the EWS zone id through EWSTimeZoneList and falls back to the device default when
     * the id is null or the lookup returns null. It then converts to the all-day calendar time in
     * that zone before formatting.
     */
    private String getAllDayForEAS16(Date date, String ewsTimeZone) {
        TimeZone timezone = null;
        if (ewsTimeZone != null) {
            timezone = EWSTimeZoneList.getInstance().getTimeZoneId(ewsTimeZone);
        }

        if (timezone == null) {
            timezone = TimeZone.getDefault();
        }

        Date tmp = new Date(DateTimeUtils.getUtcAllDayCalendarTime(date.getTime(), timezone));

        String dateStr = DateTimeUtils.millisToEasAllDayTime(tmp.getTime());
        return dateStr;
    }
}
