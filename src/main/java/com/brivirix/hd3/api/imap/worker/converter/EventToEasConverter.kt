/*
 * Converts fetched calendar items into EAS calendar sync command arrays. For adds and changes,
 * each item's iCalendar data is parsed by a new ICalendarToEventConverter into zero or more
 * events. Each event is wrapped in an ApplicationDataElement and then in an Add or Change element
 * that carries the item's server id and a success status. Deletes skip parsing entirely. The
 * parser and the color map are fetched from the DomainFactory once, at construction.
 */
package com.brivirix.hd3.api.imap.worker.converter

import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.StatusElement
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.EventColorEntity
import com.brivirix.hd3.domain.manager.ICalendarManager
import com.brivirix.hd3.domain.model.ServerId
import com.rework.foundation.model.calcarddav.DavFetchItem

/**
 * Turns fetched CalDAV items into EAS calendar Add, Change and Delete elements.
 */
class EventToEasConverter(
    collectionId: String,
    private val account: AccountEntity,
    private val factory: DomainFactory
) : AbstractEasConverter<DavFetchItem>(collectionId, ClassElement.CALENDAR) {

    /**
     * Shared by every conversion, while a fresh ICalendarToEventConverter is built for each item.
     */
    private val iCalParser: ICalendarManager = factory.iCalendarManager

    /**
     * Loaded eagerly, so the repository is queried when the converter is constructed, even if no
     * items are ever converted.
     */
    private val colors: Map<Int, EventColorEntity> = factory.calendarRepository.getEventColors(account)

    override fun getCommandChanges(updateItems: MutableList<DavFetchItem>?): Array<ChangeElement> {
        // Null and empty input both give an empty array, so the result is never null.
        if (updateItems.isNullOrEmpty()) {
            return emptyArray()
        }

        val result = mutableListOf<ChangeElement>()

        // One item can yield several elements, all sharing the item's serverId; items that fail to
        // convert are skipped without error.
        updateItems.forEach {
            // Null means the item failed to parse. Otherwise `+=` appends every element of the
            // returned list, so an item yielding two events adds two ChangeElements.
            createChangeElement(it)?.let {
                result += it
            }
        }

        return result.toTypedArray()
    }

    /**
     * Deletes need no parsing: each raw server id becomes one DeleteElement.
     */
    override fun getCommandDeletes(deleteItems: MutableList<String>?): Array<DeleteElement> {
        if (deleteItems.isNullOrEmpty()) {
            return emptyArray()
        }

        val result = mutableListOf<DeleteElement>()

        deleteItems.forEach {
            // Ids are not deduplicated, so a repeated id produces repeated DeleteElements.
            val data = DeleteElement.createInstance(ServerId(it))
            result += data
        }

        return result.toTypedArray()
    }

    override fun getCommandAdds(addItems: MutableList<DavFetchItem>?): Array<AddElement> {
        if (addItems.isNullOrEmpty()) {
            return emptyArray()
        }

        val result = mutableListOf<AddElement>()

        addItems.forEach {
            // Same flattening as for changes: a null result drops the item and a list adds all of
            // its elements.
            createAddElement(it)?.let {
                result += it
            }
        }

        return result.toTypedArray()
    }

    private fun createAddElement(item: DavFetchItem): List<AddElement>? {
        // Adds pass isAdd = true; changes use the default false.
        val data = createApplicationDataFrom(item, true) ?: return null

        // Each event becomes its own AddElement with a null third argument, so one item can yield
        // several adds.
        return data.map {
            AddElement.createInstance(
                syncClass.value(),
                ServerId(item.serverId),
                null,
                StatusElement.SUCCESS.value(),
                it,
                false
            )
        }
    }

    private fun createChangeElement(item: DavFetchItem): List<ChangeElement>? {
        val data = createApplicationDataFrom(item) ?: return null

        return data.map { easData ->
            ChangeElement.createInstance(
                ServerId(item.serverId),
                null,
                StatusElement.SUCCESS.value(),
                easData
            )
        }
    }

    private fun createApplicationDataFrom(
        item: DavFetchItem,
        isAdd: Boolean = false
    ): List<ApplicationDataElement>? {
        val icaData = item.data
        // Falls back to the display name, then to an empty string, when the account has no email
        // address.
        val ourEmailAddress = account.emailAddress ?: (account.displayName ?: "")

        // A null result from the converter makes the caller skip the whole item. An empty list
        // adds nothing but is not treated as a failure.
        return ICalendarToEventConverter(
            iCalParser,
            ourEmailAddress
        ).convertICalendar2EasEventList(
            icaData,
            item.eTag,
            item.scheduleTag,
            isAdd
        )?.map { easEvent ->
            val event = easEvent.event
            // The safe call makes the body null whenever the event or its body is null.
            ApplicationDataElement.createInstance(
                event,
                event?.mBody?.value(),
                "1",
                easEvent.attachments
            )
        }
    }
}
