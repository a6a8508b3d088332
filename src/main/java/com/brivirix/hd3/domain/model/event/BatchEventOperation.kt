/*
 * Defines a closed set of calendar write operations, each naming its target by id, server id or
 * key and carrying the values to apply, so a consumer can take them in a batch and dispatch with
 * one when over the type. Most variants are immutable data classes compared by value. BatchEvent
 * and BatchEventSearch instead hold nullable entities and mutable lists that can be filled after
 * construction. Reminder is only nested data, not an operation.
 */
package com.brivirix.hd3.domain.model.event

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.AttachmentEntity
import com.brivirix.hd3.domain.entity.AttendeeEntity
import com.brivirix.hd3.domain.entity.CalendarEntity
import com.brivirix.hd3.domain.entity.EventEntity
import com.brivirix.hd3.domain.model.NxFolderPermission

/**
 * Because the interface is sealed, its subtypes are confined to this package and module, so a when
 * over it can be exhaustive without an else branch.
 */
sealed interface BatchEventOperation {
    /**
     * Equality and hashCode cover the mutable lists, so adding to them after using the value as a
     * hash key changes its hash. exceptions nests further BatchEvent values.
     */
    data class BatchEvent(
        var account: AccountEntity? = null,
        var event: EventEntity? = null,
        val exceptions: MutableList<BatchEvent> = arrayListOf(),
        val attendees: MutableList<AttendeeEntity> = arrayListOf(),
        val reminders: MutableList<Reminder> = arrayListOf(),
        val attachment: MutableList<AttachmentEntity> = arrayListOf(),
        val extendedProperties: MutableList<ExtendedProperties> = arrayListOf()
    ) : BatchEventOperation

    /**
     * Same shape as BatchEvent, but exceptions nest BatchEventSearch values, so the two trees
     * cannot be mixed; equality likewise covers the mutable lists.
     */
    data class BatchEventSearch(
        var account: AccountEntity? = null,
        var event: EventEntity? = null,
        val exceptions: MutableList<BatchEventSearch> = arrayListOf(),
        val attendees: MutableList<AttendeeEntity> = arrayListOf(),
        val reminders: MutableList<Reminder> = arrayListOf(),
        val attachment: MutableList<AttachmentEntity> = arrayListOf(),
        val extendedProperties: MutableList<ExtendedProperties> = arrayListOf()
    ) : BatchEventOperation

    data class AddAttendee(
        val eventId: Long,
        val data: AttendeeEntity
    ) : BatchEventOperation

    data class DeleteAttendeeExceptOrganizer(
        val eventId: Long
    ) : BatchEventOperation

    data class UpdateCategories(
        val eventId: Long,
        val categories: String?
    ) : BatchEventOperation

    /**
     * Keyed by eventKey rather than eventId. It is an operation in its own right and also the
     * element type of the extendedProperties lists above.
     */
    data class ExtendedProperties(
        val eventKey: Long,
        val key: String,
        val value: String?
    ) : BatchEventOperation

    data class UpdatedExtendedProperty(
        val eventId: Long,
        val key: String,
        val value: String?
    ) : BatchEventOperation

    data class DeleteExtendedProperty(
        val eventId: Long,
        val key: String
    ) : BatchEventOperation

    data class DeleteCalendar(
        val mailboxId: Long,
        val serverId: String?,
        val type: Int
    ) : BatchEventOperation

    data class DeleteEvent(
        val eventId: Long,
        val calendarId: Long,
        val serverId: String?,
        val accountId: Long
    ) : BatchEventOperation

    data class DeleteById(
        val eventId: Long
    ) : BatchEventOperation

    data class UpdateDeleteDirty(
        val eventId: Long
    ) : BatchEventOperation

    /**
     * Does not implement BatchEventOperation, so it cannot be dispatched alone and only appears
     * inside the reminders lists.
     */
    data class Reminder(
        val minutes: Long,
        val type: EventReminderMethod
    )

    /**
     * A plain class, not data, so equals and hashCode are identity-based: two DeleteFile values
     * with equal fields stay distinct in a Set.
     */
    class DeleteFile(
        val eventId: Long,
        val fileReference: String
    ) : BatchEventOperation

    /**
     * Also a plain class, so it is compared by reference rather than by its calendar.
     */
    class CalendarAdd(
        val calendar: CalendarEntity
    ) : BatchEventOperation

    /**
     * serverId is required here, while parentId, displayName and permission may be null.
     */
    data class UpdateAll(
        val mailboxId: Long,
        val serverId: String,
        val parentId: String?,
        val primary: Boolean,
        val displayName: String?,
        val permission: NxFolderPermission?,
        val color: Int
    ) : BatchEventOperation

    data class UpdateAccessLevelByServerId(
        val serverId: String,
        val accessLevel: Int,
        val accountKey: Long
    ) : BatchEventOperation

    data class UpdateAccessLevelById(
        val eventId: Long,
        val accessLevel: Int
    ) : BatchEventOperation

    /**
     * Unlike UpdateResponseUpdate, this carries customUid and reconcile rather than
     * extendEventData.
     */
    data class UpdateResponseAdd(
        val id: Long,
        val serverId: String?,
        val customUid: String?,
        val reconcile: Int,
        val etag: String?,
        val onlineMeetingFlags: Int?,
        val onlineMeetingLink: String?,
        val onlineMeetingJson: String?
    ) : BatchEventOperation

    data class UpdateResponseUpdate(
        val id: Long,
        val serverId: String?,
        val extendEventData: String?,
        val etag: String?,
        val onlineMeetingFlags: Int?,
        val onlineMeetingLink: String?,
        val onlineMeetingJson: String?
    ) : BatchEventOperation

    data class UpdateAttachmentWithEntity(
        val eventId: Long,
        val attachment: AttachmentEntity
    ) : BatchEventOperation

    /**
     * Targets an attachment by its own id and sets only location fields, whereas
     * UpdateAttachmentWithEntity passes a whole entity under an event id.
     */
    data class UpdateAttachment(
        val attachmentId: Long,
        val location: String?,
        val ewsAttachmentId: String?
    ) : BatchEventOperation
}
