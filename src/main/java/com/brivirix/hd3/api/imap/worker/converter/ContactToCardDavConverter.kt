/*
 * Builds vCard 3.0 text from EAS contact properties. It fills the entity those properties carry
 * with the body and extra data, clears its ringtone and categories, and hands it to the vCard
 * manager.
 */
package com.brivirix.hd3.api.imap.worker.converter

import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.BodyElement
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.manager.VCardParserManager
import com.brivirix.hd3.domain.manager.VCardVersion
import com.brivirix.hd3.domain.repository.ContactsRepository

/**
 * EAS contact to Card-Dav vCard converter.
 */
class ContactToCardDavConverter(private val contactsRepository: ContactsRepository,
                                private val vcardManager: VCardParserManager) {

    fun toLocalItem(
        properties: ApplicationDataElement.ContactsProperties,
        body: BodyElement?
    ): String? {
        // A null entity is treated as impossible and throws the error that NPDebug.shouldNotBeHere
        // returns.
        val contact = properties.mEntity ?: throw NPDebug.shouldNotBeHere()
        val bodyText = body?.mData?.value()

        // These assignments change the entity held by properties, so the caller's object also sees
        // the new body and extra data and the cleared fields.
        contact.body =bodyText
        contact.extraData = properties.mExtraData
        contact.customRingtone = null
        contact.categories = null

        return vcardManager.writeVCard(contact, VCardVersion.VCard30)
    }
}
