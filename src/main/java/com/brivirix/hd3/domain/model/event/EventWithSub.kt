/*
 * Bundles an event entity with its four child lists and merges another bundle's children into
 * copies, keeping this bundle's event and discarding the other's.
 */
package com.brivirix.hd3.domain.model.event

import com.brivirix.hd3.domain.entity.AttachmentEntity
import com.brivirix.hd3.domain.entity.AttendeeEntity
import com.brivirix.hd3.domain.entity.EventEntity
import com.brivirix.hd3.domain.entity.ExtendedPropertiesEntity
import com.brivirix.hd3.domain.entity.RemindersEntity

data class EventWithSub(
    val event: EventEntity,
    val extendedProperties: List<ExtendedPropertiesEntity>,
    val attendeeList: List<AttendeeEntity>,
    val attachmentList: List<AttachmentEntity>,
    val reminders: List<RemindersEntity>
) {
    // Returns a new instance with this event and the sub lists of both instances concatenated
    fun addSubValue(entity: EventWithSub): EventWithSub {
        // Copies are made so neither input's lists are changed by the appends below.
        val extendedProperties = ArrayList(extendedProperties)
        val attendeeList = ArrayList(attendeeList)
        val attachmentList = ArrayList(attachmentList)
        val reminders = ArrayList(reminders)

        // Order is this instance's items then entity's; duplicates are kept, so merging the same
        // bundle twice repeats every child.
        extendedProperties.addAll(entity.extendedProperties)
        attendeeList.addAll(entity.attendeeList)
        attachmentList.addAll(entity.attachmentList)
        reminders.addAll(entity.reminders)

        return EventWithSub(event, extendedProperties, attendeeList, attachmentList, reminders)
    }
}
