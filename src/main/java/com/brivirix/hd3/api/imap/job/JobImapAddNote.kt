/*
 * Uploads the notes in a list of add requests over IMAP and records a client-to-server id pair for
 * each upload that succeeds. runInternal first checks the mailbox kind and returns early unless it
 * is 5. It then converts the adds with toNotes and calls uploadItem once per note, appending to
 * resultItemsList. Callers read resultItems after the run.
 */
package com.brivirix.hd3.api.imap.job

import android.content.Context

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.manager.IMAPManager
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.model.ServerId
import com.brivirix.hd3.domain.utils.mime.mail.Folder

class JobImapAddNote(
        context: Context,
        notifier: CommandNotifier,
        private val folder: Folder,
        private val mailbox: MailboxEntity,
        private val adds: List<AddElement>,
        private val imapManager: IMAPManager,
        factory: DomainFactory
) : AbstractJob(context, notifier, factory) {

    private val resultItemsList = mutableListOf<ResponseResultItem>()

    /**
     * Returns the backing mutable list under a read-only type, so it reflects every item added by
     * runInternal.
     */
    val resultItems: List<ResponseResultItem>
        get() = resultItemsList

    override suspend fun runInternal(account: AccountEntity): Int {
        // only notes mailboxes are handled here
        if (MailboxEntity.getKindMailbox(mailbox.type) != 5) {
            // Any other kind ends the run with 2 and nothing is uploaded.
            return 2
        }

        val notes = adds.toNotes()

        for (note in notes) {
            val upload = imapManager.uploadItem(note)
            // A failed upload is only logged: that note gets no result item and the run still
            // returns 0.
            if (upload == null) {
                LogTimber.w("note-upload", "failed(add) uploaded - ${note.id}, ${note.serverId}")
            } else {
                val sid = upload.serverId
                resultItemsList.add(ResponseResultItem(note.clientId, ServerId(sid)))
            }
        }


        return 0
    }
}
