/*
 * Converts Google Calendar API events into AirSync command elements for one calendar collection.
 * getCommandAdds and getCommandChanges each turn an event into ApplicationData, keyed by the event
 * id, through createApplicationDataFrom. getCommandDeletes wraps plain id strings. All three
 * return null rather than an empty array when there is nothing to send. createApplicationDataFrom
 * builds each EAS calendar field through a small create*From helper, then packs time zone, etag,
 * original-instance start, conference, reminder and color data into an EventExtraInfo. Every
 * conversion reads the fallback time zone, default reminders and color table passed to the
 * constructor, and the converter never modifies them.
 */
package com.brivirix.hd3.api.gsuite.worker.conveter;

import android.text.TextUtils;

import com.google.api.client.util.DateTime;
import com.google.api.client.util.Lists;
import com.google.api.services.calendar.model.ConferenceData;
import com.google.api.services.calendar.model.EntryPoint;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventAttachment;
import com.google.api.services.calendar.model.EventAttendee;
import com.google.api.services.calendar.model.EventDateTime;
import com.google.api.services.calendar.model.EventReminder;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.StatusElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.AttachmentElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.AttachmentsElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.LocationElement;
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.AttendeeElement;
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.AttendeesElement;
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.CategoriesElement;
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.ExceptionsElement;
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.RecurrenceElement;
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.SensitivityElement;
import com.brivirix.hd3.api.gsuite.extension.ConferenceItemExtensionKt;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.EventColorEntity;
import com.brivirix.hd3.domain.model.ServerId;
import com.brivirix.hd3.domain.model.event.ConferenceEntryPoint;
import com.brivirix.hd3.domain.model.event.ConferenceFlags;
import com.brivirix.hd3.domain.model.event.ConferenceItem;
import com.brivirix.hd3.domain.model.event.EventExtraInfo;
import com.brivirix.hd3.domain.model.event.EventReminderMethod;
import com.brivirix.hd3.domain.model.event.MultiReminders;
import com.brivirix.hd3.domain.model.event.Reminder;
import com.brivirix.hd3.domain.utils.DateTimeUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * {@link Event}를 EAS {@link ApplicationDataElement}로 변환한다.
 */
public class EventToEasConverter extends AbstractEasConverter<Event> {
    /**
     * Starting value for the Timezone property; createApplicationDataFrom replaces it with the
     * start's own zone when one is set, or with "UTC" when the start has no zone, so this value is
     * kept only when the start's zone is present but empty.
     */
    private final String timeZone;
    /**
     * Substituted for the event's own overrides whenever its reminders have useDefault set; a null
     * list yields an empty reminder list.
     */
    private final List<EventReminder> defaultReminders;
    /**
     * Looked up with the integer parsed from the event's colorId, so keys must be the numeric
     * color ids, e.g. colorId "5" reads the entry for key 5.
     */
    private final Map<Integer, EventColorEntity> colors;

    /**
     * The collection id and the CALENDAR class go to the base converter; the other arguments that
     * are kept become read-only state shared by every event converted.
     */
    public EventToEasConverter(String timezone,
            List<EventReminder> defaultReminders,
            Map<Integer, EventColorEntity> colors,
            DomainFactory domainFactory,
            String collectionId) {
        super(collectionId, ClassElement.CALENDAR);

        this.timeZone = timezone;
        this.defaultReminders = defaultReminders;
        this.colors = colors;
    }

    @Override
    protected ChangeElement[] getCommandChanges(List<Event> updateItems) {
        if (updateItems == null || updateItems.isEmpty()) {
            return null;
        }

        final List<ChangeElement> result = Lists.newArrayList();

        for (final Event item : updateItems) {
            final ChangeElement element = createChangeElement(item);
            result.add(element);
        }

        // Passing a zero-length array lets toArray allocate a typed array of exactly the list's
        // size.
        return result.toArray(new ChangeElement[0]);
    }

    /**
     * The change carries the event id as its server id and a success status, with the same
     * ApplicationData an add would carry.
     */
    private ChangeElement createChangeElement(Event param) {
        final ApplicationDataElement applicationData = createApplicationDataFrom(param);

        final ChangeElement element = ChangeElement.createInstance(new ServerId(param.getId()),
                null,
                StatusElement.SUCCESS.value(),
                applicationData);

        return element;
    }

    @Override
    protected DeleteElement[] getCommandDeletes(List<String> deleteItems) {

        final List<DeleteElement> result = Lists.newArrayList();

        if (deleteItems != null && !deleteItems.isEmpty()) {
            for (final String itemId : deleteItems) {
                result.add(DeleteElement.createInstance(new ServerId(itemId)));
            }
        }

        if (!result.isEmpty()) {
            return result.toArray(new DeleteElement[0]);
        } else {
            return null;
        }
    }

    @Override
    protected AddElement[] getCommandAdds(List<Event> addItems) {
        if (addItems == null || addItems.isEmpty()) {
            return null;
        }

        final List<AddElement> result = Lists.newArrayList();

        for (final Event item : addItems) {
            final AddElement element = createAddElement(item);
            result.add(element);
        }

        return result.toArray(new AddElement[0]);
    }

    private AddElement createAddElement(Event param) {
        ApplicationDataElement applicationData = createApplicationDataFrom(param);

        // Unlike a change, an add also names the "Calendar" class explicitly.
        final AddElement element = AddElement.createInstance("Calendar",
                new ServerId(param.getId()),
                null,
                StatusElement.SUCCESS.value(),
                applicationData,
                false);
        return element;
    }

    /**
     * Each helper reads only the event plus the converter's fields, so their order matters only
     * where a later step overrides an earlier value, as the time zone choice does. The event's
     * start and end must be non-null, because several helpers dereference them directly.
     */
    private ApplicationDataElement createApplicationDataFrom(Event appointment) {
        Event.Organizer organizer = appointment.getOrganizer();
        // With no organizer both values become empty strings. The attendee filter then keeps every
        // attendee that has an address. An organizer present but without an email gives a null
        // address, which makes buildAttendeeCollection drop every attendee.
        final String organizerEmail = (organizer != null) ? organizer.getEmail() : "";
        final String organizerName = (organizer != null) ? organizer.getDisplayName(): "";


        final AttendeesElement attendees = createAttendeesElementFrom(appointment, organizerEmail );

        String body = appointment.getDescription();
        // Null or empty descriptions pass through unchanged; plain text is converted to HTML so
        // the body is always sent as HTML when present.
        if (!TextUtils.isEmpty(body)) {
            final boolean isHtml = com.google.android.mail.common.base.Strings.detectHtml(body);
            if (!isHtml) {
                body = com.google.android.mail.common.base.Strings.textToHtml(body);
            }
        }
        final String busyStatus = createBusyStatusFrom(appointment);
        final CategoriesElement categories = createCategoriesElementFrom(appointment);
        final String dtStamp = createDtStampFrom(appointment);
        final String endTime = createEndTimeFrom(appointment);

        final String location = createLocationFrom(appointment);

        final LocationElement locationV16 = createV16LocationElement(location);

        final String meetingStatus = createMeetingStatusFrom(appointment);
        final String reminderBefore = createReminderBeforeFrom(appointment);

        final String sensitivity = createSensitivityFrom(appointment);
        final String startTime = createStartTimeFrom(appointment);

        // 원본 time zone이 있는지 확인하자.
        final String startTimeZone = createStartTimeZone(appointment);

        final String subject = createSubjectFrom(appointment);
        String timezone = createTimezoneFrom(appointment);

        // Example: a start zone of "Asia/Seoul" wins over the constructor's zone, and a start with
        // no zone at all forces "UTC".
        if (startTimeZone != null && !startTimeZone.isEmpty()) {
            timezone = startTimeZone;
        } else if (startTimeZone == null) {
            timezone = "UTC";
        }

        final String uid = createUidFrom(appointment);

        final String responseRequested = createResponseRequestedFrom(appointment);
        final String appointmentReplyTime = createAppointmentReplyTimeFrom(appointment);
        final String responseType = createResponseTypeFrom(appointment);

        final String disallowNewTimeProposal = createDisallowNewTimeProposalFrom(appointment);
        final String allDayEvent = createAllDayEventFrom(appointment);
        final ExceptionsElement exceptions = createExceptionsElementFrom(appointment);
        final RecurrenceElement recurrence = createRecurrenceElementFrom(appointment);
        final AttachmentsElement attachments = createAttachmentsElementFrom(appointment);


        // original event 정보,
        final String etag = appointment.getEtag();
        final String recurrenceEventId = appointment.getRecurringEventId();
        final EventDateTime originalStartTime = appointment.getOriginalStartTime();
        Long date = null;
        boolean originalAllDay = false;

        // Only instances of a recurring series carry an original start; a date-only value marks
        // the original as all-day, and either form is stored as epoch millis.
        if (originalStartTime != null) {
            if (originalStartTime.getDate() != null) {
                date = originalStartTime.getDate().getValue();
                originalAllDay = true;
            } else if (originalStartTime.getDateTime() != null) {
                date = originalStartTime.getDateTime().getValue();
                originalAllDay = false;
            }
        }

        final String hangoutLink = appointment.getHangoutLink();
        final ConferenceData conferenceData = appointment.getConferenceData();

        // A conference is reported when there is a Hangouts link, or when the conference solution
        // type is "addon" (case-insensitive) and it lists at least one entry point. Other
        // conference data without a link is dropped.
        boolean hasConf = !TextUtils.isEmpty(hangoutLink);
        if (conferenceData != null && conferenceData.getConferenceSolution() != null
                && conferenceData.getConferenceSolution().getKey() != null) {

            final String type = conferenceData.getConferenceSolution().getKey().getType();
            if (type != null && type.equalsIgnoreCase("addon")) {
                if (conferenceData.getEntryPoints() != null && !conferenceData.getEntryPoints().isEmpty()) {
                    hasConf = true;
                }
            }
        }

        final ConferenceItem conferenceItem;
        if (hasConf) {
            // Entry points are copied from the conference data whichever condition set hasConf, so
            // a Hangouts-only event yields an empty entry-point list plus the link.
            List<ConferenceEntryPoint> conferenceEntryPoints = Lists.newArrayList();
            if (conferenceData != null) {
                List<EntryPoint> entryPoints = conferenceData.getEntryPoints();
                if (entryPoints != null) {
                    for (EntryPoint entryPoint : entryPoints) {
                        conferenceEntryPoints.add(ConferenceItemExtensionKt.toConversationItem(entryPoint));
                    }
                }
            }
            conferenceItem = new ConferenceItem(ConferenceFlags.UseConference, conferenceEntryPoints, hangoutLink);
        } else {
            conferenceItem = null;
        }

        Event.Reminders reminders = appointment.getReminders();
        final MultiReminders multiReminders = new MultiReminders();
        // With no reminders object the MultiReminders is passed on in its freshly constructed
        // state. Otherwise useDefault swaps in the constructor's default list, and a reminder with
        // null minutes becomes 0 minutes.
        if (reminders != null) {
            List<Reminder> reminderList = Lists.newArrayList();
            List<EventReminder> overrides;
            if (reminders.getUseDefault()) {
                multiReminders.setUseDefault(true);
                overrides = defaultReminders;
            } else {
                overrides = reminders.getOverrides();
            }
            if (overrides != null) {
                for (EventReminder reminder : overrides) {
                    EventReminderMethod type = EventReminderMethod.of(reminder.getMethod());
                    reminderList.add(new Reminder(type, reminder.getMinutes() == null ? 0 : reminder.getMinutes()));
                }
            }
            multiReminders.setReminders(reminderList);
        }

        final String colorIndexStr = appointment.getColorId();
        Integer colorIndex = null;
        Integer color = null;
        // Example: colorId "5" sets colorIndex to 5 and color to the entry's color when one
        // exists. A non-numeric id makes the parse throw, and the catch leaves both null. A parsed
        // id with no table entry keeps the index but leaves color null.
        if (!TextUtils.isEmpty(colorIndexStr)) {
            try {
                colorIndex = Integer.parseInt(colorIndexStr);
                final EventColorEntity entity = colors.get(colorIndex);
                if (entity != null) {
                    color = entity.getColor();
                }
            } catch (Exception e) {}
        }

        // Compared case-insensitively with "cancelled"; any other or null status counts as not
        // cancelled.
        final boolean cancelled = "cancelled".equalsIgnoreCase(appointment.getStatus());

        // Slots filled here: chosen time zone, etag, recurring event id, original start millis and
        // its all-day flag, cancelled flag, conference item, reminders, color index and resolved
        // color; the rest are null.
        final EventExtraInfo info = new EventExtraInfo(timezone, null, etag,
                null, recurrenceEventId, date,
                originalAllDay, cancelled,null, conferenceItem, multiReminders, colorIndex, color, null, null, null);

        // Both organizer values go in exactly as computed above, so a missing organizer is sent as
        // empty strings rather than nulls.
        final ApplicationDataElement.CalendarProperties properties = ApplicationDataElement.CalendarProperties.createInstance(false,
                allDayEvent, attendees, body, busyStatus,
                categories, dtStamp, endTime, exceptions, location,
                meetingStatus, organizerEmail, organizerName, recurrence,
                reminderBefore, sensitivity, startTime, subject,
                timezone, uid, responseRequested, appointmentReplyTime,
                responseType, disallowNewTimeProposal, null, null, locationV16, info, null);

        // The same HTML body is handed to the element again, together with the attachment list
        // (null when there are none).
        final ApplicationDataElement applicationData = ApplicationDataElement.createInstance(properties,
                body, String.valueOf(2), attachments);

        return applicationData;
    }

    /**
     * Returns null when the start carries no zone; the caller relies on that null to pick "UTC".
     */
    private String createStartTimeZone(Event appointment) {
        final EventDateTime startDate = appointment.getStart();
        return startDate.getTimeZone();
    }

    /**
     * RRULE/EXDATE-style strings from the event are passed through unparsed; no recurrence gives
     * null so the element is omitted.
     */
    private RecurrenceElement createRecurrenceElementFrom(Event appointment) {
        List<String> recurrence = appointment.getRecurrence();
        if (recurrence == null || recurrence.isEmpty()) {
            return null;
        }

        return RecurrenceElement.createInstance(recurrence);
    }

    private ExceptionsElement createExceptionsElementFrom(com.google.api.services.calendar.model.Event appointment) {
        return null;
    }

    /**
     * Reports "1" only when both start and end are date-only values; a timed start or end gives
     * "0".
     */
    private String createAllDayEventFrom(Event appointment) {
        EventDateTime start = appointment.getStart();
        EventDateTime end = appointment.getEnd();

        if (start.getDate() != null && end.getDate() != null) {
            return (true) ? "1" : "0";
        }
        return (false) ? "1" : "0";
    }

    private String createDisallowNewTimeProposalFrom(com.google.api.services.calendar.model.Event appointment) {
        return null;
    }

    /**
     * Uses the first attendee flagged as self (a null self flag counts as false). It returns null
     * when the list is absent or has no self entry.
     */
    private String createResponseTypeFrom(com.google.api.services.calendar.model.Event appointment) {
        List<EventAttendee> attendees = appointment.getAttendees();
        if (attendees == null) return null;

        for (EventAttendee attendee : attendees) {

            if (attendee.getSelf() != null && attendee.getSelf()) {
                String status = attendee.getResponseStatus();
                return convertMeetingResponseTypeToEas(status);
            }
        }
        return null;
    }

    private String createAppointmentReplyTimeFrom(com.google.api.services.calendar.model.Event appointment) {
        return null;
    }

    private String createResponseRequestedFrom(com.google.api.services.calendar.model.Event appointment) {
        return null;
    }

    /**
     * The iCalendar UID, not the event id, identifies the appointment across systems; the event id
     * is used only as the server id.
     */
    private String createUidFrom(com.google.api.services.calendar.model.Event appointment) {
        return appointment.getICalUID();
    }

    /**
     * Returns the constructor's zone; createApplicationDataFrom may override it from the event
     * start.
     */
    private String createTimezoneFrom(com.google.api.services.calendar.model.Event appointment) {
        return timeZone;
    }

    private String createReminderBeforeFrom(com.google.api.services.calendar.model.Event appointment) {
        Event.Reminders reminders = appointment.getReminders();
        if (reminders == null) return null;

        if (reminders.getUseDefault()) {
        }

        return null;
    }

    /**
     * Case-insensitive mapping: "private" to PRIVATE, "confidential" to CONFIDENTIAL, "public" to
     * PERSONAL; null or any other value, such as "default", gives NORMAL.
     */
    private String createSensitivityFrom(com.google.api.services.calendar.model.Event appointment) {
        final String visibility = appointment.getVisibility();

        if (visibility == null) {
            return SensitivityElement.NORMAL.value();
        }
        if (visibility.equalsIgnoreCase("private")) {
            return SensitivityElement.PRIVATE.value();
        }

        if (visibility.equalsIgnoreCase("confidential")) {
            return SensitivityElement.CONFIDENTIAL.value();
        }

        if (visibility.equalsIgnoreCase("public")) {
            return SensitivityElement.PERSONAL.value();
        }

        return SensitivityElement.NORMAL.value();
    }

    private String createSubjectFrom(com.google.api.services.calendar.model.Event appointment) {
        return appointment.getSummary();
    }

    /**
     * {@link Event#getAttachments()}에서 모든 첨부파일을 추출하여 {@link AttachmentElement}의 목록으로 반환한다.
     *
     * @param appointment 첨부파일의 소스가 되는 이벤트.
     * @return 이벤트에서 추출한 첨부파일의 목록.
     */
    private AttachmentsElement createAttachmentsElementFrom(final com.google.api.services.calendar.model.Event appointment) {
        // Stays null when the event has no attachments or none of them produces an element, so an
        // empty Attachments element is never built.
        AttachmentsElement element = null;
        List<EventAttachment> attachments = appointment.getAttachments();
        if (attachments != null) {
            List<AttachmentElement> tmp = com.google.common.collect.Lists.newArrayList();
            for (final EventAttachment attParam : attachments) {
                final AttachmentElement attachmentElement = createAttachmentElementFrom(attParam);
                if (attachmentElement != null) {
                    tmp.add(attachmentElement);
                }
            }

            if (!tmp.isEmpty()) {
                element = AttachmentsElement.createInstance(tmp);
            }
        }

        return element;
    }

    /**
     * A missing Drive file id becomes an empty string so the element always has a non-null id;
     * title, MIME type and file URL are copied as given.
     */
    private AttachmentElement createAttachmentElementFrom(final EventAttachment param) {
        String fileId = param.getFileId();
        if (fileId == null) {
            fileId = "";
        }
        final AttachmentElement element = AttachmentElement.createInstance(fileId,
                "-1",
                null,
                null,
                null,
                param.getTitle(),
                null,
                param.getMimeType(),
                null,
                param.getFileUrl());
        return element;
    }

    /**
     * Out-of-office events and events without attendees return "0". Otherwise the result depends
     * on two flags, cancelled and whether the organizer is self. Example: attendees present,
     * status "confirmed", organizer.self true gives "1"; the same event cancelled gives "5".
     */
    private String createMeetingStatusFrom(com.google.api.services.calendar.model.Event param) {
        // none
        String meetingStatusStr = "0";

        final Event.Organizer organizer = param.getOrganizer();
        boolean isMeetingOrganizer = false;

        if (organizer != null && organizer.getSelf() != null && organizer.getSelf()) {
            isMeetingOrganizer = true;
        }

        // Checked before the status so an out-of-office event is never reported as a meeting even
        // with attendees.
        if (isOutOfOffice(param)) {
            return "0";
        }

        final String status = param.getStatus();
        boolean isCancelled = "cancelled".equalsIgnoreCase(status);
        boolean isMeeting = param.getAttendees() != null && param.getAttendees().size() > 0;

        if (isMeeting) {
            if (isCancelled) {
                if (isMeetingOrganizer) {
                    // message == cancel, request cancel
                    meetingStatusStr = "5";
                } else {
                    // message == cancel, request
                    meetingStatusStr = "7";
                }
            } else {
                if (isMeetingOrganizer) {
                    // message == request, request update
                    meetingStatusStr = "1";
                } else {
                    // message == request, request
                    meetingStatusStr = "3";
                }
            }
        } else {
            meetingStatusStr = "0";
        }
        return meetingStatusStr;
    }

    /**
     * Only the plain location text is placed in the element; every other field is left null, and a
     * null location still produces an element.
     */
    private LocationElement createV16LocationElement(String location) {
        final LocationElement element = LocationElement.createInstance(null,
                location,
                null,
                null,
                null,
                null,
                null
                );

        return element;
    }

    private String createLocationFrom(com.google.api.services.calendar.model.Event param) {
        return param.getLocation();
    }

    /**
     * A date-only start goes through the all-day formatter, a timed start is formatted from its
     * epoch millis, and a start with neither yields null.
     */
    private String createStartTimeFrom(com.google.api.services.calendar.model.Event appointment) {
        String startTimeStr = null;

        final EventDateTime startDate = appointment.getStart();

        final DateTime date = startDate.getDate();
        if (date != null) {
            // all day
            startTimeStr = getAllDayDate(date);
        } else {
            DateTime dateTime = startDate.getDateTime();
            if (dateTime == null) return null;
            startTimeStr = DateTimeUtils.convertToEasDateTime(dateTime.getValue());
        }
        return startTimeStr;
    }

    /**
     * Same rules as the start time, applied to the end; for date-only values the end stays
     * whatever exclusive date the event gives.
     */
    private String createEndTimeFrom(Event param) {
        String endTimeStr = null;
        final EventDateTime endDate = param.getEnd();

        final DateTime date = endDate.getDate();

        if (date != null) {
            endTimeStr = getAllDayDate(date);
        } else {
            DateTime dateTime = endDate.getDateTime();
            if (dateTime == null) return null;
            endTimeStr = DateTimeUtils.convertToEasDateTime(dateTime.getValue());
        }

        return endTimeStr;
    }

    /**
     * The date's millis are normalised by getUtcAllDayCalendarTime against UTC before formatting;
     * the Date wrapper returns the same millis via getTime.
     */
    private String getAllDayDate(DateTime date) {
        final Date tmp = new Date(DateTimeUtils.getUtcAllDayCalendarTime(date.getValue(),
                TimeZone.getTimeZone("UTC")));

        final String dateStr = DateTimeUtils.millisToEasAllDayTime(tmp.getTime());
        return dateStr;
    }

    /**
     * Prefers the last update, then the creation time, then the current clock. Example: an event
     * with updated set and created null stamps the update time.
     */
    private String createDtStampFrom(Event param) {
        DateTime created = param.getCreated();
        DateTime updated = param.getUpdated();

        if (updated != null) {
            return DateTimeUtils.convertToEasDateTime(updated.getValue());
        } else if (created != null) {
            return DateTimeUtils.convertToEasDateTime(created.getValue());
        } else {
            return DateTimeUtils.convertToEasDateTime(System.currentTimeMillis());
        }
    }

    private CategoriesElement createCategoriesElementFrom(com.google.api.services.calendar.model.Event param) {
        return null;
    }

    /**
     * Precedence is out-of-office "3", then tentative status "1". Otherwise transparency decides:
     * null or "opaque" gives busy "2", any other value such as "transparent" gives free "0".
     */
    private String createBusyStatusFrom(Event param) {
        final String status = param.getStatus();

        if (isOutOfOffice(param)) {
            // out of office
            return String.valueOf(3);
        }

        if (status != null && status.equalsIgnoreCase("tentative")) {
            // tentative
            return String.valueOf(1);
        }

        // busy by default, free when the event is transparent
        int busyStatus = 2;
        final String transparency = param.getTransparency();
        if (transparency != null && !transparency.equalsIgnoreCase("opaque")) {
            busyStatus = 0;
        }

        return String.valueOf(busyStatus);
    }

    /**
     * Runs three passes over the same list, so output is grouped required, then optional, then
     * resource. Out-of-office events are built like any other but then return null. An empty
     * result also returns null.
     */
    private AttendeesElement createAttendeesElementFrom(Event param, final String organizerAddress) {
        AttendeesElement element = null;

        final List<AttendeeElement> attendees = Lists.newArrayList();

        final List<EventAttendee> attendeeList = param.getAttendees();
        // 1: required, 2: optional, 3: resource
        this.buildAttendeeCollection(attendees, organizerAddress, attendeeList, 1);
        this.buildAttendeeCollection(attendees, organizerAddress, attendeeList, 2);
        this.buildAttendeeCollection(attendees, organizerAddress, attendeeList, 3);

        if (isOutOfOffice(param)) {
            return null;
        }

        if (!attendees.isEmpty()) {
            final AttendeeElement[] result = attendees.toArray(new AttendeeElement[0]);
            element = AttendeesElement.createInstance(result);
        }

        return element;
    }

    /**
     * The eventType check is case-insensitive and a null type is not out-of-office.
     */
    private boolean isOutOfOffice(Event param) {
        if (param.getEventType() != null && param.getEventType().equalsIgnoreCase("outOfOffice")) {
            return true;
        }

        return false;
    }

    /**
     * Appends to out every attendee matching attendeeType, skipping the organizer's own address. A
     * null organizer address skips everyone. The type number is also written as the element's
     * attendee type string.
     */
    private void buildAttendeeCollection(final List<AttendeeElement> out,
                                         final String organizerAddress,
                                         final List<EventAttendee> attendees,
                                         int attendeeType) {
        if (attendees == null || attendees.isEmpty()) {
            return;
        }

        for (final EventAttendee attendee : attendees) {
            String name = attendee.getDisplayName();
            String address = attendee.getEmail();

            // 1. attendee type에 따라 나눔
            if (attendeeType == 1) {
                // Required means neither optional nor resource; the optional and resource library
                // getters report false when unset.
                if (attendee.isOptional() || attendee.isResource()) {
                    continue;
                }
            } else if (attendeeType == 2) {
                if (!attendee.isOptional()) {
                    continue;
                }
            } else if (attendeeType == 3) {
                if (!attendee.isResource()) {
                    continue;
                }
            }

            final String status = attendee.getResponseStatus();
            final String attendeeStatus = convertMeetingResponseTypeToEas(status);

            if (organizerAddress != null && !organizerAddress.equalsIgnoreCase(address)) {

                // 2. attendee에서 이름이 없는 경우
                if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(address)) {
                    name = address;
                }

                AttendeeElement element = AttendeeElement.createInstance(name, address,
                        String.valueOf(attendeeType), attendeeStatus);
                if (out != null && element != null) {
                    out.add(element);
                }
            }
        }
    }

    /**
     * Maps Google response strings case-insensitively: needsAction "5", tentative "2", accepted
     * "3", declined "4", anything else "0"; a null status stays null.
     */
    private String convertMeetingResponseTypeToEas(String status) {
        String easValue = null;
        if (status != null) {
            if (status.equalsIgnoreCase("needsAction")) {
                easValue = "5";
            } else if (status.equalsIgnoreCase("tentative")) {
                easValue = "2";
            } else if (status.equalsIgnoreCase("accepted")) {
                easValue = "3";
            } else if (status.equalsIgnoreCase("declined")) {
                easValue = "4";
            } else {
                easValue = "0";
            }
        }
        return easValue;
    }
}
