/*
 * Re-uploads edited notes of a note mailbox to Gmail, one message per note. The change elements
 * are first turned into LocalNote objects. Each note is then written as an RFC 822 file, wrapped
 * with the note folder id into a request body and sent through the notes service. On success the
 * old message is deleted and the local repository is given the new server id. Each note runs in
 * its own try block, so one failure is logged and the loop moves on, and the temporary file is
 * deleted either way.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.job.delegate.RequestNoteBodyDelegate
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.manager.EmlManager
import com.brivirix.hd3.domain.model.LocalNote
import com.brivirix.hd3.domain.model.NoteExtraInfo
import com.brivirix.hd3.domain.model.NoteFolderId
import com.brivirix.hd3.domain.model.NoteUploadResult
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.model.ServerId
import com.brivirix.hd3.domain.repository.NotesRepository

class GmailJobNoteUpdate(context: Context, notifier: CommandNotifier,
                         val mailbox: MailboxEntity,
                         private val changes: List<ChangeElement>,
                         private val emlManager: EmlManager,
                         factory: DomainFactory) : AbstractJob(context, notifier, factory) {

    private val noteRepo: NotesRepository = factory.notesRepository

    /**
     * Holds one entry per successfully uploaded note, pairing the note's client id with the new
     * server id returned by the upload.
     */
    val resultItems: MutableList<ResponseResultItem> = ArrayList()

    override suspend fun runInternal(account: AccountEntity): Int {
        val mailboxKind = MailboxEntity.getKindMailbox(mailbox.type)
        // Only note mailboxes are handled here
        if (mailboxKind != 5) {
            return 2
        }

        val gmail = createGmail(account)
        val seen = arrayListOf<String>()
        val notesService = createSendMail(account)

        val noteFolderId = NoteFolderId.create(mailbox.serverId)
        val notes = toNotes(changes)

        for (note in notes) {
            // Notes without a server id are skipped, since there is no old message to replace.
            val serverId = note.serverId ?: continue
            val file = emlManager.createRfc822String(account, note)
            try {
                val delegate = RequestNoteBodyDelegate(mFileManager, file, noteFolderId)
                val requestBody = delegate.write()!!
                val call = notesService.updateNote("me", requestBody)
                val response = call?.execute() ?: throw GoogleResponseException(null, "Null")
                // A non-success HTTP status becomes an exception carrying the error body text,
                // which the catch below logs before moving to the next note.
                if (!response.isSuccessful) {
                    val errorBody = response.errorBody()?.bytes()
                    val errorBodyString = if (errorBody != null) String(errorBody) else ""
                    throw GoogleResponseException(null, "Failed Add Note(Upload) $errorBodyString")
                }

                val result = response.body() ?: throw GoogleResponseException(null, "Body null")
                val newServerId = result.id ?: throw GoogleResponseException(null, "Body null")
                val uploadResult = NoteUploadResult(newServerId, NoteExtraInfo(0))
                // The result entry is added before the old message is deleted, so if the delete
                // throws, the entry remains but the repository update below does not happen.
                resultItems.add(ResponseResultItem(note.clientId, ServerId(newServerId)))
                // The note is re-uploaded as a new message, so the old one is removed
                gmail.users().messages().delete("me", serverId).execute()
                noteRepo.updateNote(mailbox, serverId, uploadResult)
                seen.add(serverId)
            } catch (e: Exception) {
                LogTimber.wtf(e)
            } finally {
                file.delete()
            }
        }

        return 0
    }
}

private fun toNotes(changes: List<ChangeElement>): List<LocalNote> {
    val notes = mutableListOf<LocalNote>()
    // One timestamp is taken for the whole batch, so every note built here shares it.
    val now = System.currentTimeMillis()
    for (change in changes) {
        // Subject, body and extra info are read through safe calls and may be null when the change
        // carries no application data.
        val serverId = change.mServerId.value()
        val subject = change.mApplicationData?.mNotes?.mSubject?.value()
        val body = change.mApplicationData?.mBody?.mData?.value()
        val extra = change.mApplicationData?.mNotes?.mExtraInfo
        val note = LocalNote(-1, serverId, null, subject, body, now, extra)
        notes.add(note)
    }

    return notes
}
