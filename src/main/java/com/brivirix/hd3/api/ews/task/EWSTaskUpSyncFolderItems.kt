/*
 * Sends one folder's local changes to Exchange and records each item's outcome. Adds and changes
 * run one item at a time inside runCatching, so one failure is recorded and the rest still go;
 * deletes go in one batch. Then the queued message moves out of this folder are sent, grouped by
 * destination, and the move repository is told which succeeded. Each stored item is re-read
 * through stored, so the result carries the server's current id and change key.
 */
package com.brivirix.hd3.api.ews.task

import android.content.Context
import com.brivirix.hd3.api.base.job.BaseJobSyncAdapter
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement
import com.brivirix.hd3.api.base.protocol.namespace.Email.ReadElement
import com.brivirix.hd3.api.ews.task.model.EWSAppointmentStoredParam
import com.brivirix.hd3.api.ews.task.model.EWSEmailStoredParam
import com.brivirix.hd3.api.ews.task.model.EWSIdParam
import com.brivirix.hd3.api.ews.task.model.EWSOccurrenceParam
import com.brivirix.hd3.api.ews.task.model.EWSStoredParam
import com.brivirix.hd3.api.ews.task.EWSTaskResultBase
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.model.ews.EWSClassType
import com.brivirix.hd3.domain.utils.DateTimeUtils
import microsoft.exchange.webservices.data.core.PropertySet
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType
import microsoft.exchange.webservices.data.core.enumeration.service.ConflictResolutionMode
import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode
import microsoft.exchange.webservices.data.core.enumeration.service.SendCancellationsMode
import microsoft.exchange.webservices.data.core.enumeration.service.SendInvitationsMode
import microsoft.exchange.webservices.data.core.enumeration.service.SendInvitationsOrCancellationsMode
import microsoft.exchange.webservices.data.core.enumeration.service.ServiceResult
import microsoft.exchange.webservices.data.core.enumeration.service.calendar.AffectedTaskOccurrence
import microsoft.exchange.webservices.data.core.service.item.Appointment
import microsoft.exchange.webservices.data.core.service.item.EmailMessage
import microsoft.exchange.webservices.data.core.service.item.Item
import microsoft.exchange.webservices.data.core.service.schema.AppointmentSchema
import microsoft.exchange.webservices.data.core.service.schema.EmailMessageSchema
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema
import microsoft.exchange.webservices.data.property.complex.FolderId
import microsoft.exchange.webservices.data.property.complex.ItemId
import microsoft.exchange.webservices.data.property.complex.MessageBody
import java.util.Date

/**
 * One round of a folder's up sync: what the adapter collected goes to the server. New calendar
 * items are created (CreateItem), changed ones updated (UpdateItem: a message's read state, an
 * item's subject, times, place and text), deleted ones deleted (DeleteItem). Each item's outcome
 * goes into the result; the folder's sync state stays [syncState]. The moves queued out of the
 * folder (MessageMove) go too (MoveItem): a moved message takes the id it has in its new folder.
 */
class EWSTaskUpSyncFolderItems(
    context: Context,
    factory: DomainFactory,
    private val mailbox: MailboxEntity,
    private val syncState: String?,
    private val classType: EWSClassType,
    private val adapter: BaseJobSyncAdapter,
) : EWSTask(context, factory) {

    /** The outcome of each item the client sent. */
    class UpSyncFolderItemResult : EWSTaskResultBase() {
        /**
         * addSuccess and addFailed answer the adapter's add list by client id; updateFailed and
         * deleteFailed hold the server ids that failed.
         */
        val addSuccess = ArrayList<EWSStoredParam>()
        val addFailed = ArrayList<String>()
        val updateSuccess = ArrayList<EWSStoredParam>()
        val updateFailed = ArrayList<EWSIdParam>()
        val deleteFailed = ArrayList<EWSIdParam>()
        /**
         * Copied from the task's syncState at the start of run and never changed afterwards.
         */
        var syncState: String? = null
    }

    override val result = UpSyncFolderItemResult()
    private val isCalendar get() = classType == EWSClassType.IPFAppointment

    override fun run() {
        result.syncState = syncState
        // An add without a client id is skipped and gets no entry in either list.
        adapter.addItemList.orEmpty().forEach { add ->
            val clientId = add.mClientId?.value() ?: return@forEach
            val data = add.mApplicationData
            runCatching {
                // A non-calendar folder, or an add without calendar data, throws here. Like any
                // failure from the save or from the re-read in stored, this puts the client id in
                // addFailed.
                check(isCalendar && data?.mCalendar != null) { "only calendar items are created" }
                val appointment = Appointment(service)
                apply(appointment, data!!)
                appointment.save(FolderId.getFolderIdFromString(mailbox.serverId), SendInvitationsMode.SendToNone)
                result.addSuccess += stored(appointment.id, clientId)
            }.onFailure { result.addFailed += clientId }
        }
        adapter.changeItemList.orEmpty().forEach { change ->
            val id = change.mServerId?.value() ?: return@forEach
            runCatching {
                val item = Item.bind(service, ItemId(id))
                // The item is bound before this check, so a change without data still needs an id
                // that can be bound, yet it records neither success nor failure.
                val data = change.mApplicationData ?: return@runCatching
                if (item is EmailMessage) {
                    // Only the read state is written to a message: a sent value equal to READ
                    // marks it read, and any other value marks it unread.
                    data.mEmail?.mRead?.let { item.isRead = it.enumValue() == ReadElement.READ.enumValue() }
                    item.update(ConflictResolutionMode.AutoResolve)
                } else if (item is Appointment) {
                    apply(item, data)
                    item.update(ConflictResolutionMode.AutoResolve, SendInvitationsOrCancellationsMode.SendToNone)
                }
                // Items that are neither messages nor appointments are not written, but they still
                // count as updated.
                result.updateSuccess += stored(item.id, null)
            }.onFailure { result.updateFailed += failed(id) }
        }
        val deletes = adapter.deleteItemList.orEmpty().mapNotNull { it.mServerId?.value() }
        if (deletes.isNotEmpty()) {
            // Items go to Deleted Items, no cancellations are sent, and every occurrence of a task
            // is affected. This call is outside runCatching, so an exception here ends run before
            // the moves.
            val responses = service.deleteItems(deletes.map(::ItemId), DeleteMode.MoveToDeletedItems,
                SendCancellationsMode.SendToNone, AffectedTaskOccurrence.AllOccurrences)
            // Responses pair with ids by position, and only the failures are recorded.
            deletes.zip(responses).filter { it.second.result != ServiceResult.Success }.forEach { result.deleteFailed += failed(it.first) }
        }
        // The account's queued moves, narrowed to those that leave this folder and have both a
        // server id and a destination.
        val moves = factory.messageMoveRepository.getPeakMoves(mailbox.accountKey)
            .filter { it.sourceFolderKey == mailbox.id && it.serverId != null && it.destFolderId.isNotEmpty() }
        // One MoveItem call per destination: three moves, two to folder X and one to folder Y,
        // make two calls.
        for ((destination, group) in moves.groupBy { it.destFolderId }) {
            // The true argument asks for the moved items back, with the ids they now have in the
            // destination folder.
            val responses = service.moveItems(group.map { ItemId(it.serverId) }, FolderId.getFolderIdFromString(destination), true)
            val (moved, refused) = group.zip(responses).partition { it.second.result == ServiceResult.Success }
            // A moved message's stored server id becomes its new id; a response without an item
            // leaves the id unchanged, yet the move still counts as successful.
            moved.forEach { (move, response) -> response.item?.let { factory.messageRepository.updateServerIdById(it.id.uniqueId, move.messageId) } }
            factory.messageMoveRepository.upsyncSuccessful(moved.map { it.first.messageId }.toLongArray(), moved.size)
            factory.messageMoveRepository.upsyncFail(refused.map { it.first.messageId }.toLongArray(), refused.size)
        }
    }

    /** Writes the calendar fields the client sent onto the item. */
    private fun apply(appointment: Appointment, data: ApplicationDataElement) {
        // Only the fields the client sent are written, so any field left out keeps the
        // appointment's current value. The body from the application data wins over the calendar's
        // own body, and it is always set as HTML.
        val calendar = data.mCalendar ?: return
        calendar.mSubject?.value()?.let { appointment.subject = it }
        calendar.mLocation?.value()?.let { appointment.location = it }
        calendar.mStartTime?.value()?.let { appointment.start = Date(DateTimeUtils.parseDateTimeToMillis(it)) }
        calendar.mEndTime?.value()?.let { appointment.end = Date(DateTimeUtils.parseDateTimeToMillis(it)) }
        // Only "1" makes an all-day event; any other sent value clears the flag.
        calendar.mAllDayEvent?.value()?.let { appointment.isAllDayEvent = it == "1" }
        (data.mBody?.mData?.value() ?: calendar.mBody?.value())?.let { appointment.body = MessageBody(BodyType.HTML, it) }
    }

    /** The item as the server now holds it (its new change key, its uid or conversation). */
    private fun stored(id: ItemId, clientId: String?): EWSStoredParam {
        // Bound again after the save or update to read the server's current change key and the
        // iCalendar uid or conversation; attachments are always null.
        val item = Item.bind(service, id, STORED_PROPERTIES)
        return if (item is Appointment) {
            EWSAppointmentStoredParam(item.id.uniqueId, item.id.changeKey, clientId, null, item.iCalUid, null)
        } else {
            // Items that are neither appointments nor messages get an email param with null
            // conversation fields.
            val message = item as? EmailMessage
            EWSEmailStoredParam(item.id.uniqueId, item.id.changeKey, clientId, null, message?.conversationId, message?.conversationIndex)
        }
    }

    /**
     * Calendar failures use the occurrence param with no original start, so they name the item
     * itself.
     */
    private fun failed(id: String) = if (isCalendar) EWSOccurrenceParam(id, null, null) else EWSIdParam(id, null)

    companion object {
        private val STORED_PROPERTIES = PropertySet(ItemSchema.Id, ItemSchema.ConversationId, EmailMessageSchema.ConversationIndex, AppointmentSchema.ICalUid)
    }
}
