/*
 * Turns sync-protocol calendar data into Google Calendar API events, and uploads added attachments
 * to Google Drive. toAttachment builds an event's attachment list from two sources: attachments
 * added in the request, which are uploaded to or fetched from Drive, and locally stored
 * attachments that the request does not delete. toEvent maps subject, location, body, times,
 * recurrence, attendees, color, busy status, sensitivity, reminders and conference data onto one
 * Event. Uploads go into a single named folder that getOrCreateFolder finds or creates. Each
 * upload is made readable by anyone, and its Drive file id is written back to the attachment
 * repository.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context
import android.net.Uri

import com.google.api.client.http.InputStreamContent
import com.google.api.client.util.Data
import com.google.api.client.util.DateTime
import com.google.api.services.calendar.model.ConferenceData
import com.google.api.services.calendar.model.ConferenceSolution
import com.google.api.services.calendar.model.ConferenceSolutionKey
import com.google.api.services.calendar.model.CreateConferenceRequest
import com.google.api.services.calendar.model.EntryPoint
import com.google.api.services.calendar.model.Event
import com.google.api.services.calendar.model.EventAttachment
import com.google.api.services.calendar.model.EventAttendee
import com.google.api.services.calendar.model.EventDateTime
import com.google.api.services.calendar.model.EventReminder
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.Permission
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.AttachmentsElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.BodyElement
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.BusyStatusElement
import com.brivirix.hd3.api.base.protocol.namespace.Calendar.SensitivityElement
import com.brivirix.hd3.api.gsuite.extension.makeWebLink
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.OnlineMeetingType
import com.brivirix.hd3.domain.model.event.ConferenceEntryPoint
import com.brivirix.hd3.domain.utils.DateTimeUtils
import com.brivirix.hd3.domain.utils.MimeTable

import java.util.Collections
import java.util.UUID

/**
 * Subclasses inherit toAttachment and the toEvent extension, and mDomainFactory comes from
 * AbstractJob.
 */
abstract class GmailJobEventBase(
    context: Context,
    notifier: CommandNotifier,
    factory: DomainFactory
) : AbstractJob(context, notifier, factory) {

    private val attachmentRepo = mDomainFactory.attachmentRepository

    /**
     * Returns null when there is no attachment element or the event id is not positive, so no
     * attachment list is built. Otherwise it returns the added attachments first, followed by the
     * local ones that are kept. It makes Drive network calls for every added element.
     */
    fun toAttachment(
        account: AccountEntity,
        eventId: Long,
        attachments: AttachmentsElement?
    ): List<EventAttachment>? {
        if (attachments == null || eventId <= 0) {
            return null
        }
        val driveService = createDrive(account)

        val uploadAttachments = ArrayList<EventAttachment>()
        // Local rows are read before any upload runs, so an attachment added in this call is only
        // in attachmentsAdded and is not counted twice.
        val localAttachments = attachmentRepo.getAttachmentWithEventId(eventId, false)
        val attachmentsAdded  = createAddAttachmentParamFrom(driveService, attachments)
        val attachmentsDeleted = createRemoveAttachmentParamFrom(attachments)

        uploadAttachments.addAll(attachmentsAdded)

        // A local attachment with no web URL has no Drive link to send as fileUrl, so it is left
        // out.
        for (local in localAttachments) {
            val url = local.webUrl
            if (url.isNullOrEmpty()) {
                continue
            }

            val location = local.location

            // Matches the local location against the delete references, ignoring case. For
            // example, location "ABC" and delete reference "abc" drop the attachment. A row whose
            // location is null is never treated as deleted.
            val deleted = attachmentsDeleted.find {
                location != null && location.equals(it, true)
            }
            if (deleted == null) {
                val noChange = EventAttachment()
                noChange.fileUrl = local.webUrl
                noChange.title = local.fileName
                noChange.mimeType = local.mimeType

                uploadAttachments.add(noChange)
            }
        }

        return uploadAttachments
    }

    /**
     * Throws when mEventExtraInfo is null, because the timezone, recurrence and reminders below
     * come only from it.
     */
    fun ApplicationDataElement.CalendarProperties.toEvent(body: BodyElement?, useConference: Boolean, conferenceEntryPoint: ConferenceEntryPoint?): Event {
        if (mEventExtraInfo == null) {
            throw NPDebug.shouldNotBeHere()
        }

        val googleReminders = mEventExtraInfo!!.reminders
        val event = Event()
        // A missing subject, location or body becomes an empty string, never null.
        val summary = mSubject?.value() ?: ""
        event.summary = summary

        val location = mNewLocation?.mDisplayName?.value() ?: ""
        event.location = location

        val description = body?.mData?.value() ?: ""
        event.description = description

        val startTime = mStartTime.value()
        // A missing all-day flag counts as a timed event. Start and end share the extra-info
        // timezone.
        event.start = createDateTime(startTime, mAllDayEvent?.booleanValue() == true, mEventExtraInfo!!.timezone)

        val endTime = mEndTime.value()
        event.end = createDateTime(endTime, mAllDayEvent?.booleanValue() == true, mEventExtraInfo!!.timezone)

        val recurrences = mEventExtraInfo!!.recurrenceRules
        // Sends an empty list instead of null when there are no rules.
        event.recurrence = if (!recurrences.isNullOrEmpty()) {
            recurrences
        } else {
            emptyList()
        }

        val attendees = mAttendees?.mAttendee?.map { attendeeElement ->
            EventAttendee().apply {
                attendeeElement.let {
                    this.email = attendeeElement.mEmail?.value()
                    this.displayName = attendeeElement.mName?.value()
                }
            }
        } ?: emptyList()

        // A negative color id leaves colorId unset. For example, 3 becomes "3" and -1 is skipped.
        val colorId = mEventExtraInfo?.colorId
        if (colorId != null && colorId >= 0) {
            event.colorId = colorId.toString()
        }

        if (mEventExtraInfo?.recurrenceEventId != null) {
            event.recurringEventId = mEventExtraInfo?.recurrenceEventId
        }

        // Only FREE maps to transparent. Any other status, or a missing one, gives opaque, so the
        // event blocks time.
        if (mBusyStatus?.enumValue() == BusyStatusElement.FREE.enumValue()) {
            event.transparency = "transparent"
        } else {
            event.transparency = "opaque"
        }

        // The extra-info sensitivity wins over the protocol element. When both are absent, NORMAL
        // is used, which matches no branch below, so visibility stays unset. PERSONAL is mapped to
        // public.
        val sensitivity = if (mEventExtraInfo?.sensitivity != null) {
            mEventExtraInfo?.sensitivity
        } else {
            mSensitivity?.enumValue() ?: SensitivityElement.NORMAL.enumValue()
        }

        when (sensitivity) {
            SensitivityElement.PRIVATE.enumValue() -> {
                event.visibility = "private"
            }
            SensitivityElement.CONFIDENTIAL.enumValue() -> {
                event.visibility = "confidential"
            }
            SensitivityElement.PERSONAL.enumValue() -> {
                event.visibility = "public"
            }
        }
        event.attendees = attendees


        // Stored reminders fully replace the calendar defaults. An empty stored list therefore
        // gives an event with no reminders, because useDefault is false.
        if (googleReminders != null) {
            val reminders = Event.Reminders()
            val overrids = ArrayList<EventReminder>()

            for (reminder in googleReminders.reminders) {
                val eventReminder = EventReminder()
                eventReminder.method = reminder.type.reminderName
                eventReminder.minutes = reminder.minutes
                overrids.add(eventReminder)
            }
            reminders.overrides = overrids
            reminders.useDefault = false
            event.reminders = reminders
        }


        // When useConference is false, conferenceData stays unset.
        if (useConference) {
            val conferenceData = ConferenceData()

            // A non-Hangout meeting gets an addOn solution with one video entry point. Its uri
            // doubles as the label, and its meeting code becomes the conference id. With no entry
            // point, or a Hangout one, the else branch asks Google to create a Meet conference
            // instead.
            if (conferenceEntryPoint != null && conferenceEntryPoint.meetingType != OnlineMeetingType.Hangout) {
                val conferenceSolution = ConferenceSolution()
                val key = ConferenceSolutionKey()
                key.type = "addOn"
                conferenceSolution.key = key
                conferenceSolution.name = conferenceEntryPoint.meetingType.serviceName
                if (conferenceEntryPoint.meetingType.iconUrl.isNotEmpty()) {
                    conferenceSolution.iconUri = conferenceEntryPoint.meetingType.iconUrl
                }
                conferenceData.conferenceSolution = conferenceSolution
                val entryPoints = ArrayList<EntryPoint>()
                val entryPoint = EntryPoint()
                entryPoint.entryPointType = "video"
                entryPoint.uri = conferenceEntryPoint.uri
                entryPoint.label = conferenceEntryPoint.uri
                entryPoint.meetingCode = conferenceEntryPoint.meetingCode
                entryPoint.password = conferenceEntryPoint.password
                entryPoints.add(entryPoint)
                conferenceData.entryPoints = entryPoints
                conferenceData.conferenceId = conferenceEntryPoint.meetingCode
            } else {
                val conferenceSKey = ConferenceSolutionKey()
                conferenceSKey.type = "hangoutsMeet"
                val createConferenceReq = CreateConferenceRequest()
                // A fresh random request id makes each call ask for a new conference rather than
                // repeat an earlier request.
                createConferenceReq.requestId = UUID.randomUUID().toString()
                createConferenceReq.conferenceSolutionKey = conferenceSKey
                conferenceData.createRequest = createConferenceReq
            }
            event.conferenceData = conferenceData
        }

        return event
    }

    /**
     * Parses the protocol time string to epoch milliseconds, then builds the API value from it.
     */
    private fun createDateTime(time: String, allDay: Boolean, timezone: String?): EventDateTime {
        return createDateTime(DateTimeUtils.parseDateTimeToMillis(time), allDay, timezone)
    }

    /**
     * For all-day events only date is filled, and timeZone and dateTime get the client library's
     * null markers so they are sent as explicit JSON nulls. Timed events do the reverse: they
     * carry dateTime and the given zone, and date is nulled.
     */
    private fun createDateTime(time: Long, allDay: Boolean, timezone: String?): EventDateTime {
        val date = DateTime(allDay, time, null)
        val dateTime = EventDateTime()

        if (allDay) {
            dateTime.date = date
            dateTime.timeZone = Data.NULL_STRING
            dateTime.dateTime = Data.NULL_DATE_TIME
        } else {
            dateTime.date = Data.NULL_DATE_TIME
            dateTime.timeZone = timezone
            dateTime.dateTime = date
        }
        return dateTime
    }

    /**
     * For each added element, the content is parsed as a local file Uri and the MIME type is
     * derived from the display name. An element whose upload or lookup returns null is skipped
     * without error.
     */
    private fun createAddAttachmentParamFrom(
        service: Drive,
        attachments: AttachmentsElement
    ): List<EventAttachment> {
        val params = ArrayList<EventAttachment>()

        if (attachments.mAdd != null) {
            for (element in attachments.mAdd) {
                val clientId = element.mClientId?.value()
                val content = element.mContent?.value()
                val contentLocation = element.mContentLocation?.value()
                val displayName = element.mDisplayName?.value()

                val mimeType = MimeTable.getMimeType(displayName)
                val fileUri = Uri.parse(content)

                val file = uploadOrGetAttachment(
                    service,
                    contentLocation,
                    clientId,
                    fileUri,
                    displayName,
                    mimeType
                ) ?: continue

                val eventAttachment = EventAttachment()
                eventAttachment.title = displayName
                eventAttachment.mimeType = mimeType
                eventAttachment.fileUrl = file.makeWebLink()

                params.add(eventAttachment)
            }
        }

        return params
    }

    /**
     * Returns null when clientId is empty or the local file cannot be opened. A non-blank fileId
     * is taken as an existing Drive file id and fetched, not re-uploaded. Otherwise the order is
     * folder, upload, permission, then recording the id.
     */
    private fun uploadOrGetAttachment(
        driveService: Drive,
        fileId: String?,
        clientId: String?,
        fileUri: Uri,
        displayName: String?,
        mimeType: String
    ): File? {
        if (clientId.isNullOrEmpty()) {
            return null
        }
        // already uploaded: fetch the existing drive file
        if (!fileId.isNullOrBlank()) {
            val cloudFile = driveService.files().get(fileId).execute()
            return cloudFile
        }

        // The folder id can be null when the lookup failed. The file is then created without a
        // parent.
        val parentId = getOrCreateFolder(driveService, "RendaVan")
        val inputStream = attachmentRepo.openInputStream(fileUri) ?: return null

        val fileMetadata = File()
        fileMetadata.setName(displayName)
        if (parentId != null) {
            fileMetadata.parents = Collections.singletonList(parentId)
        }

        val mediaContent = InputStreamContent(mimeType, inputStream)
        val file = driveService.files()
            .create(fileMetadata, mediaContent)
            .execute()

        // An anyone/reader permission lets anyone holding the fileUrl link open the file.
        val userPermission = Permission()
            .setType("anyone")
            .setRole("reader")

        driveService.permissions()
            .create(file.id, userPermission)
            .execute()

        // Stores the Drive id under the clientId. Later, when that id is sent back as the content
        // location, it takes the fetch branch above.
        attachmentRepo.updateFileId(clientId, file.id)
        return file
    }

    /**
     * Searches for a non-trashed folder with exactly this name and creates one when none exists.
     * Any exception is logged and gives null.
     */
    private fun getOrCreateFolder(driveService: Drive, name: String): String? {
        try {
            val result = driveService.files().list()
            result.q = "mimeType='application/vnd.google-apps.folder' and name='$name' and trashed=false"
            result.fields = "files(id,parents)"
            val files = result.execute()?.files

            if (files.isNullOrEmpty()) {
                val fileMetadata = File()
                fileMetadata.name = name
                fileMetadata.mimeType = "application/vnd.google-apps.folder"

                val folder = driveService.files().create(fileMetadata)
                    .setFields("id")
                    .execute()

                return folder.id
            } else {
                // A folder whose only parent is the literal "root" is preferred. Failing that, the
                // first listed match is used.
                var target: File? = null
                // priority root folder.
                for (file in files) {
                    val parents = file.parents
                    if (parents != null && parents.size == 1 && parents[0] == "root") {
                        // Found
                        target = file
                        break
                    }
                }

                if (target == null) {
                    target = files[0]
                }

                return target.id
            }
        } catch (e: Exception) {
            LogTimber.wtf(e)
            return null
        }
    }

    /**
     * Collects the file reference of each delete element, keeping duplicates. toAttachment
     * compares them with local locations, ignoring case.
     */
    private fun createRemoveAttachmentParamFrom(attachments: AttachmentsElement): List<String> {
        val params = ArrayList<String>()
        if (attachments.mDelete != null) {
            for (element in attachments.mDelete) {
                val refId = element.mFileReference.value()
                params.add(refId)
            }
        }
        return params
    }


}
