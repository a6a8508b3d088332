package com.brivirix.hd3.api.base.job

import android.content.Context
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.NoteEntity
import com.brivirix.hd3.domain.model.ServerId
import com.brivirix.hd3.domain.repository.NotesRepository
import com.brivirix.nfm.Time

/**
 * Stores a notes folder's items as the Sync elements describe them: the server's notes (subject,
 * body, last change) through the notes repository's item operations, the server ids the notes
 * sent up were given, and the local adds, changes and deletions to send.
 */
class NotesSyncAdapter(context: Context, factory: DomainFactory, account: AccountEntity, mailbox: MailboxEntity) :
    SyncRelatedAdapter(context, factory, account, mailbox, factory.notesRepository) {
    private val notes: NotesRepository = factory.notesRepository

    override fun getCollectionName(): String = "Notes"

    /** The server's note [serverId], added or changed. */
    private fun store(serverId: String?, data: ApplicationDataElement?) {
        val properties = data?.mNotes ?: return
        val note = notes.createEmptyNote().apply {
            subject = properties.mSubject?.value()
            body = data.mBody?.mData?.value()
            bodyType = data.mBody?.mType?.value()?.toIntOrNull() ?: 1
            lastModifiedDate = properties.mLastModifiedDate?.value()?.let { value -> Time().also { it.parse(value) }.toMillis(false) } ?: 0
            snippet = properties.mPreview?.value()
        }
        write { updateItemWithServerId(serverId ?: return@write, null, mMailbox.serverId ?: return@write, note) }
    }

    override fun addItem(add: AddElement) = store(add.mServerId?.value(), add.mApplicationData)

    override fun changeItem(change: ChangeElement) = store(change.mServerId?.value(), change.mApplicationData)

    override fun collectUpSyncItems() {
        fun data(note: NoteEntity) = ApplicationDataElement.createInstance(
            ApplicationDataElement.NotesProperties.createInstance(null, null, note.subject, null, note.snippet, null), note.body, note.bodyType.toString())
        mAddItemList = notes.getAddItems(mMailbox).map { item ->
            AddElement.createInstance(getCollectionName(), null, item.rawId.toString(), null, data(item as NoteEntity), false)
        }
        mChangeItemList = notes.getUpdateItems(mMailbox).map { item -> ChangeElement.createInstance(ServerId(item.serverId), data(item as NoteEntity)) }
        mDeleteItemList = deleteItems()
    }
}
