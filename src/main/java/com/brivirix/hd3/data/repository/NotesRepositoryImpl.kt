/*
 * Stores notes as sync items of mailbox kind 5 through the shared SyncItemsRepository base, which
 * supplies the item lookups and gets its table and row wrapper from this class's overrides.
 * Reading notes out skips the deleted ones. After an upload, a note takes the server id and
 * history id the server returned and is marked clean.
 */
package com.brivirix.hd3.data.repository

import app.rendavan.desktop.schema.SyncItem
import com.brivirix.hd3.data.database.RendaVanDatabase
import com.brivirix.hd3.data.model.NoteProxy
import com.brivirix.hd3.data.model.SyncItemProxy
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.NoteEntity
import com.brivirix.hd3.domain.model.LocalNote
import com.brivirix.hd3.domain.model.NoteExtraInfo
import com.brivirix.hd3.domain.model.NoteUploadResult
import com.brivirix.hd3.domain.repository.NotesRepository

/** The notes of the notes folders (mailbox kind 5), in table Notes; a Gmail note keeps its history id. */
class NotesRepositoryImpl(private val database: RendaVanDatabase, factory: DomainFactory) : SyncItemsRepository(factory, 5), NotesRepository {
    /**
     * The base class runs its lookups and saves through this, so they all act on the Notes table.
     */
    override val queries get() = database.notesQueries

    /**
     * Every row the base class reads is wrapped as a NoteProxy, which lets items expose note
     * fields such as subject and body.
     */
    override fun proxy(row: SyncItem?): SyncItemProxy = NoteProxy(row)

    /**
     * Deleted notes are left out. The history id is passed twice: once as text, and once wrapped
     * as NoteExtraInfo.
     */
    override fun findLocalNotes(mailbox: MailboxEntity): List<LocalNote> = items(mailbox.id).filter { !it.isDeleted }.map {
        LocalNote(it.id, it.serverId, it.historyId?.toString(), it.subject, it.body, it.lastModifiedDate, it.historyId?.let(::NoteExtraInfo), it.clientId)
    }

    /**
     * This does one lookup per id and returns the ids that already have a note in the folder.
     */
    override fun isExistsServerIds(mailbox: MailboxEntity, serverIds: Set<String>): Set<String> =
        serverIds.filter { item(mailbox.id, it) != null }.toSet()

    override fun createEmptyNote(): NoteEntity = NoteProxy()

    /** The note uploaded as [serverId] takes the server id and history the server gave it, and is clean. */
    override fun updateNote(mailbox: MailboxEntity, serverId: String, upload: NoteUploadResult) {
        // Looked up by the note's old server id; if no note is found, the upload result is
        // dropped.
        val note = item(mailbox.id, serverId) ?: return
        queries.save(note.apply {
            this.serverId = upload.serverId
            // A result without extra info keeps the history id the note had before.
            upload.extraInfo?.let { historyId = it.historyId }
            syncDirty = false
        }.toRow())
    }
}
