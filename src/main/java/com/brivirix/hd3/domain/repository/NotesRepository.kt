/*
 * Contract for note storage built on SyncRelatedRepository and scoped by mailbox. It covers
 * listing local notes, checking which server ids exist, creating an empty note and applying an
 * upload result to a note by server id.
 */
package com.brivirix.hd3.domain.repository

import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.NoteEntity
import com.brivirix.hd3.domain.model.LocalNote
import com.brivirix.hd3.domain.model.NoteUploadResult

interface NotesRepository : SyncRelatedRepository {
    fun findLocalNotes(mailbox: MailboxEntity): List<LocalNote>

    fun isExistsServerIds(mailbox: MailboxEntity, serverIds: Set<String>): Set<String>

    fun createEmptyNote(): NoteEntity

    fun updateNote(mailbox: MailboxEntity, serverId: String, upload: NoteUploadResult)
}
