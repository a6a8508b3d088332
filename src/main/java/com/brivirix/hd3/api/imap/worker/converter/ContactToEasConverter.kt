/*
 * Turns fetched CardDAV items into EAS Add, Change and Delete elements for the contacts class.
 * Adds and changes both parse each item's vCard data through createApplicationDataFrom and drop
 * items that yield nothing. Deletes only wrap each server id string. Null or empty input gives an
 * empty array for every command.
 */
package com.brivirix.hd3.api.imap.worker.converter

import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.StatusElement
import com.brivirix.hd3.domain.entity.ContactEntity
import com.brivirix.hd3.domain.manager.VCardParserManager
import com.brivirix.hd3.domain.model.ServerId
import com.rework.foundation.model.calcarddav.DavFetchItem

/**
 * Card-Dav vCard to EAS contact converter.
 */
class ContactToEasConverter(collectionId: String, private val cardParser: VCardParserManager) :
    AbstractEasConverter<DavFetchItem>(collectionId, ClassElement.CONTACTS) {

    /**
     * The output can be shorter than the input, because an item whose vCard does not parse or is a
     * group is skipped. For example, three items that include one group give two changes.
     */
    override fun getCommandChanges(updateItems: List<DavFetchItem>?): Array<ChangeElement> {
        if (updateItems.isNullOrEmpty()) {
            return emptyArray()
        }

        val results = arrayListOf<ChangeElement>()
        for (item in updateItems) {
            val change = createChangeElement(item)
            if (change != null) {
                results.add(change)
            }
        }
        return results.toTypedArray()
    }

    /**
     * Deletes need no parsing, so each string becomes one DeleteElement, and duplicate ids stay as
     * separate entries.
     */
    override fun getCommandDeletes(deleteItems: List<String>?): Array<DeleteElement> {
        if (deleteItems.isNullOrEmpty()) {
            return emptyArray()
        }

        val results = arrayListOf<DeleteElement>()
        for (item in deleteItems) {
            val delete = DeleteElement.createInstance(ServerId(item))
            results.add(delete)
        }

        return results.toTypedArray()
    }

    override fun getCommandAdds(addItems: List<DavFetchItem>?): Array<AddElement> {
        if (addItems.isNullOrEmpty()) {
            return emptyArray()
        }

        val results = arrayListOf<AddElement>()
        for (item in addItems) {
            val add = createAddElement(item)
            if (add != null) {
                results.add(add)
            }
        }
        return results.toTypedArray()
    }

    /**
     * Unlike createChangeElement, the add also carries the converter's sync class; both mark the
     * element with a success status.
     */
    private fun createAddElement(item: DavFetchItem): AddElement? {
        val applicationData = createApplicationDataFrom(item)
        if (applicationData != null) {
            return AddElement.createInstance(
                syncClass.value(),
                ServerId(item.serverId),
                null,
                StatusElement.SUCCESS.value(),
                applicationData,
                false
            )
        }

        return null
    }

    private fun createChangeElement(item: DavFetchItem): ChangeElement? {
        val applicationData = createApplicationDataFrom(item)
        if (applicationData != null) {
            return ChangeElement.createInstance(
                ServerId(item.serverId),
                null,
                StatusElement.SUCCESS.value(),
                applicationData
            )
        }

        return null
    }

    /**
     * Returns null when the vCard data cannot be read or when the first contact's extra data has
     * kind "group". Otherwise it wraps the contact, its picture bytes, the item's eTag and the
     * extra data.
     */
    private fun createApplicationDataFrom(
        item: DavFetchItem,
    ): ApplicationDataElement? {
        val contacts = cardParser.readVCard(item.data) ?: return null
        val etag = item.eTag

        // Only the first parsed entry is used, and it is cast to ContactEntity. An empty result
        // makes first() throw NoSuchElementException.
        val contact = contacts.first() as ContactEntity
        val extendedData = contact.extraData
        // Contact groups are not synced as contacts
        if (extendedData?.kind == "group") {
            return null
        }

        val contactsProperties = ApplicationDataElement.ContactsProperties.createInstance(contact, contact.pictureBytes, etag, contact.extraData)
        return ApplicationDataElement.createInstance(contactsProperties, contact.body, "1")
    }
}
