/*
 * Applies the Email class of one folder's Sync to the message repository and builds that folder's
 * up-sync. Incoming adds are parsed by an EmailAdapterHelper tied to the account's address and
 * saved one by one; changes patch only the fields the element carries. Outgoing items come from
 * two local queues, pending message state changes and messages kept as deleted, and applyResponses
 * drains each queue only for the server ids the server answered, so unanswered items are sent
 * again on the next sync.
 */
package com.brivirix.hd3.api.base.job

import android.content.Context
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement.EmailProperties
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.DeleteElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ResponsesElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ServerIdElement
import com.brivirix.hd3.api.base.protocol.namespace.Email.FlagElement
import com.brivirix.hd3.api.base.protocol.namespace.Email.ReadElement
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageStateChangeEntity
import com.brivirix.hd3.domain.model.ServerId

/**
 * Stores the messages of one mail folder as a sync brings them: adds become messages (through
 * [EmailAdapterHelper]), changes update their read, flag and Gmail state, deletes remove them. The
 * read and flag changes made here, and the messages deleted here, go up; the server's answers to
 * them clear them.
 */
open class EmailSyncAdapter(context: Context, factory: DomainFactory, account: AccountEntity, mailbox: MailboxEntity) :
    BaseJobSyncAdapter(context, factory, account, mailbox) {

    private val messageRepository = factory.messageRepository
    private val stateChanges = factory.messageStateChangeRepository
    /**
     * The protocol version string is parsed as a double; a missing or non-numeric one becomes 0.0.
     */
    private val helper = EmailAdapterHelper(context, factory, null, account, mailbox, null, account.emailAddress,
        account.serverType, account.protocolVersion?.toDoubleOrNull() ?: 0.0)

    /** How many attachments the added messages carry. */
    var attachmentCount = 0
        /**
         * Only addItem raises it and nothing here resets it, so it sums over every add this
         * adapter has stored.
         */
        private set

    override fun getCollectionName(): String = "Email"

    override fun addItem(add: AddElement) {
        // An add without a server id or application data is dropped silently.
        val serverId = add.mServerId?.value() ?: return
        val data = add.mApplicationData ?: return
        val message = helper.createMessage(serverId, mMailbox.id, data.mEmail, data.mBody, data.mAttachments, data.mRightsManagementLicense)
        // Each message is saved on its own as a one-element list before its attachments are
        // counted.
        messageRepository.saveEmail(listOf(message), mAccount.id)
        attachmentCount += message.attachments?.size ?: 0
        addSender(message.fromAddress)
    }

    override fun changeItem(change: ChangeElement) {
        val serverId = change.mServerId?.value() ?: return
        val email = change.mApplicationData?.mEmail ?: return
        val message = messageRepository.getMessageByMailboxAndServerId(mMailbox, serverId) ?: return
        // Only fields present in the change are written: read and flag status when given, history
        // id only when above 0, snippet when non-null; a change for a message not held locally is
        // ignored.
        email.mRead?.let { message.flagRead = it.enumValue() == ReadElement.READ.enumValue() }
        // A flag status that isn't a number is stored as 0.
        email.mFlag?.mStatus?.value()?.let { message.flagFavorite = it.toIntOrNull() ?: 0 }
        if (email.mHistoryId > 0) message.historyId = email.mHistoryId
        email.mSnippet?.let { message.snippet = it }
        // Unlike the other fields, the inbox category is always overwritten with whatever the
        // change carries.
        message.inboxCategory = email.mInboxCategory
        messageRepository.save(message)
    }

    override fun deleteItem(serverId: ServerIdElement, soft: Boolean) {
        val id = messageRepository.getMessageIdByServerId(mMailbox, serverId.value())
        // An id of 0 or less means no message has that server id, so nothing is deleted.
        if (id > 0) {
            messageRepository.deleteMessages(mAccount, listOf(id))
        }
    }

    /**
     * The server took these changes and deletes: their waiting state changes, and the messages
     * kept as deleted, go.
     */
    override fun applyResponses(responses: ResponsesElement) {
        val changed = responses.mChange.orEmpty().mapNotNull { it.mServerId?.value() }
        // Pending state changes are matched by server id against the changed ids the server
        // answered; only matching rows are marked sent, and the call is skipped when none match.
        pending().filter { it.serverId in changed }.map { it.messageId }.takeIf { it.isNotEmpty() }?.let {
            stateChanges.upsyncSuccessful(it.toLongArray(), it.size)
        }
        val deleted = responses.mDelete.orEmpty().mapNotNull { it.mServerId?.value() }.toSet()
        // getDeletedMessages pairs a row id (first) with a server id (second); only rows whose
        // server id was confirmed are purged.
        messageRepository.getDeletedMessages(mMailbox).filter { it.second in deleted }.map { it.first }.takeIf { it.isNotEmpty() }?.let {
            messageRepository.deleteInDeletedMessage(mAccount.id, it)
        }
    }

    /** The read and flag changes waiting in this folder, and the messages deleted from it. */
    override fun collectUpSyncItems() {
        // State changes without a server id are skipped, since the server has no item to change
        // yet. newFlagRead 1 sends READ, any other value except VALUE_UNCHANGED sends UNREAD, and
        // VALUE_UNCHANGED omits the field; the flag goes up as its number in string form, so 2
        // becomes "2".
        mChangeItemList = pending().filter { it.serverId != null }.map { change ->
            val read = if (change.newFlagRead == MessageStateChangeEntity.VALUE_UNCHANGED) null
            else if (change.newFlagRead == 1) ReadElement.READ else ReadElement.UNREAD
            val flag = if (change.newFlagFavorite == MessageStateChangeEntity.VALUE_UNCHANGED) null
            else FlagElement(change.newFlagFavorite.toString(), null, null, null, null)
            val email = EmailProperties.createInstance(read, flag, null, -1L, null, 0, null)
            ChangeElement.createInstance(ServerId(change.serverId!!), ApplicationDataElement.createInstance(email, null, null, null, null))
        }
        // Every message kept as deleted is sent on each sync until applyResponses sees it
        // confirmed.
        mDeleteItemList = messageRepository.getDeletedMessages(mMailbox).map { DeleteElement.createInstance(ServerId(it.second)) }
    }

    override fun wipe() {
        messageRepository.deleteAllMessageByMailboxId(mAccount.id, mMailbox.id)
    }

    private fun pending(): List<MessageStateChangeEntity> =
        stateChanges.getPeekChange(mAccount.id, mMailbox.id, false, true, true).orEmpty()
}
