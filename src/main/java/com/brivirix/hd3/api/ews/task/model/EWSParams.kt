/*
 * Id and result params passed between the EWS tasks and their callers. EWSIdParam holds an item's
 * id and change key. The stored params add what the server gave back for an item the client sent.
 * The occurrence and appointment params add the original start that picks out one occurrence.
 * JvmName gives the file's Java class the name EWSParams.
 */
@file:JvmName("EWSParams")

package com.brivirix.hd3.api.ews.task.model

import microsoft.exchange.webservices.data.property.complex.ConversationId

/** An item on the server: its id and the change key of the version the client knows. */
open class EWSIdParam(val itemId: String, val changeKey: String?) {
    /**
     * Logs only the class name and item id; the change key is left out.
     */
    override fun toString() = "${javaClass.simpleName}($itemId)"
}

/** A recurring item's occurrence (originalStart set) or the item itself (null). */
class EWSOccurrenceParam(itemId: String, changeKey: String?, val originalStart: String?) : EWSIdParam(itemId, changeKey)

/** An attachment the server stored: the client's id for it, the reference that fetches it, its EWS id. */
class EWSAttachmentParam(val clientId: String?, val fileReference: String?, val ewsId: String?)

/** An item the client sent and the server stored: its new id and change key, the client's id for it. */
open class EWSStoredParam(itemId: String, changeKey: String?, val clientId: String?, val attachments: Array<EWSAttachmentParam>?) :
    EWSIdParam(itemId, changeKey)

/** A stored message, with the conversation the server put it in. */
class EWSEmailStoredParam(
    itemId: String, changeKey: String?, clientId: String?, attachments: Array<EWSAttachmentParam>?,
    val conversationId: ConversationId?, val conversationIndex: ByteArray?,
) : EWSStoredParam(itemId, changeKey, clientId, attachments)

/** A stored calendar item (or one of its occurrences, originalStart set), with its iCalendar uid. */
class EWSAppointmentStoredParam(
    itemId: String, changeKey: String?, clientId: String?, attachments: Array<EWSAttachmentParam>?,
    val iCalUid: String?, val originalStart: String?,
) : EWSStoredParam(itemId, changeKey, clientId, attachments)
