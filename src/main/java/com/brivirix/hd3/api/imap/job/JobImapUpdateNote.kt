/*
 * Pushes edited notes from a batch of change elements to the IMAP server. toNotes turns each
 * change into a LocalNote. runInternal then uploads each note through the IMAPManager, flags the
 * message it replaces in the given folder for deletion and updates the local note with the
 * uploaded copy. Flagged messages are removed by one expunge after the loop instead of one call
 * per note.
 */
package com.brivirix.hd3.api.imap.job

import android.content.Context

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ChangeElement
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.manager.IMAPManager
import com.brivirix.hd3.domain.model.LocalNote
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.repository.NotesRepository
import com.brivirix.hd3.domain.utils.mime.mail.Folder

class JobImapUpdateNote(
    context: Context,
    notifier: CommandNotifier,
    private val folder: Folder,
    val mailbox: MailboxEntity,
    private val changes: List<ChangeElement>,
    private val imapManager: IMAPManager,
    factory: DomainFactory
) : AbstractJob(context, notifier, factory) {

    private val noteRepo: NotesRepository = factory.notesRepository
    val resultItems: MutableList<ResponseResultItem> = mutableListOf()

    override suspend fun runInternal(account: AccountEntity): Int {
        // Only notes mailboxes are handled here
        if (MailboxEntity.getKindMailbox(mailbox.type) != 5) {
            return 2
        }

        val removeItems = mutableListOf<String>()
        for (note in changes.toNotes()) {

            // A change without a server id is skipped, because the message it replaces cannot be
            // found.
            val serverId = note.serverId ?: continue
            val uploadNote = imapManager.uploadItem(note)
            // A failed upload is only logged; the old message stays unflagged and the loop moves
            // on to the next note.
            if (uploadNote == null) {
                LogTimber.w("note-upload", "failed uploaded - ${note.id}, ${note.serverId}")
            } else {
                // The old copy is only flagged here, and it is actually removed by the expunge
                // after the loop.
                folder.setFlags(arrayOf(folder.createMessage(serverId)), FLAG_LIST_DELETE, true)
                noteRepo.updateNote(mailbox, serverId, uploadNote)
                removeItems.add(serverId)
            }
        }
        // Expunge runs once for any non-empty batch, even when every upload failed or was skipped.
        if (changes.isNotEmpty()) {
            folder.expunge()
        }
        // The result is 0 even when some uploads failed.
        return 0
    }
}

private fun List<ChangeElement>.toNotes(): List<LocalNote> {
    val items = mutableListOf<LocalNote>()
    // The time is read once, so every note converted in the same call gets the same timestamp.
    val time = System.currentTimeMillis()
    for (item in this) {
        val serverId = item.mServerId.value()
        val subject = item.mApplicationData?.mNotes?.mSubject?.value()
        val body = item.mApplicationData?.mBody?.mData?.value()
        val extraInfo = item.mApplicationData?.mNotes?.mExtraInfo
        // Each note gets id -1, and a missing subject, body or extra info is passed on as null.
        val note = LocalNote(
            -1, serverId, null, subject, body, time, extraInfo
        )
        items.add(note)
    }
    return items
}
