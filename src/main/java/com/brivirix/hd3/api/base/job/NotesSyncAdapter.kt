/*
 * Converts between Sync application data and note entities for the SyncRelatedAdapter flow, which
 * stores them and handles the server's answers.
 */
package com.brivirix.hd3.api.base.job

import android.content.Context
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.CommonSyncEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.NoteEntity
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

    override fun itemOf(data: ApplicationDataElement?): CommonSyncEntity? {
        val properties = data?.mNotes ?: return null
        // A fresh note is built on each call; a missing or non-numeric body type becomes 1, and a
        // missing last-modified date becomes 0.
        return notes.createEmptyNote().apply {
            subject = properties.mSubject?.value()
            body = data.mBody?.mData?.value()
            bodyType = data.mBody?.mType?.value()?.toIntOrNull() ?: 1
            // The date text is parsed by a Time object and turned to milliseconds with
            // toMillis(false).
            lastModifiedDate = properties.mLastModifiedDate?.value()?.let { value -> Time().also { it.parse(value) }.toMillis(false) } ?: 0
            snippet = properties.mPreview?.value()
        }
    }

    /**
     * Only subject, snippet, body and body type go up; the last-modified date that itemOf reads is
     * not sent back.
     */
    override fun dataOf(item: CommonSyncEntity): ApplicationDataElement = (item as NoteEntity).let { note ->
        ApplicationDataElement.createInstance(
            ApplicationDataElement.NotesProperties.createInstance(null, null, note.subject, null, note.snippet, null), note.body, note.bodyType.toString())
    }
}
