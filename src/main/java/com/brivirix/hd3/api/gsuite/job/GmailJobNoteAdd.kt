/*
 * Uploads new notes to the server one by one and records the server ID assigned to each client ID.
 * Only mailboxes of kind 5 are handled; any other kind returns 2. Each AddElement becomes a
 * LocalNote, which is rendered to an RFC 822 file, wrapped with the mailbox's note folder ID and
 * sent with updateNote. A failed upload is logged and skipped, so resultItems can hold fewer
 * entries than adds while the job still returns 0.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.AddElement
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.job.delegate.RequestNoteBodyDelegate
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.manager.EmlManager
import com.brivirix.hd3.domain.model.NoteFolderId
import com.brivirix.hd3.domain.model.ResponseResultItem
import com.brivirix.hd3.domain.model.ServerId

class GmailJobNoteAdd(context: Context,
                      notifier: CommandNotifier,
                      private val mailbox: MailboxEntity,
                      private val adds: List<AddElement>,
                      private val emlManager: EmlManager,
                      factory: DomainFactory) : AbstractJob(context, notifier, factory) {

    /**
     * Holds one entry per note the server accepted, in upload order; callers read it after the
     * run.
     */
    val resultItems = mutableListOf<ResponseResultItem>()


    override suspend fun runInternal(account: AccountEntity): Int {
        account ?: return 2
        val mailboxKind = MailboxEntity.getKindMailbox(mailbox.type)

        if (mailboxKind != 5) {
            return 2
        }

        val notes = adds.toNotes()
        val service = createSendMail(account)
        val localFolderId = NoteFolderId.create(mailbox.serverId)

        for (note in notes) {
            val file = emlManager.createRfc822String(account, note)
            try {
                // send request

                val updateRequestBody = RequestNoteBodyDelegate(mFileManager, file, localFolderId).write()
                // A null call, an unsuccessful response and an empty body all become a
                // GoogleResponseException, which the catch below logs.
                val call = service.updateNote("me", updateRequestBody!!) ?: throw GoogleResponseException(null, "Null")
                val response = call.execute()
                if (!response.isSuccessful) {
                    val errorBody = response.errorBody()?.bytes()
                    val errorText = if (errorBody != null) String(errorBody) else ""
                    throw GoogleResponseException(null, "Failed Add Note(Upload) $errorText")
                }
                val item = response.body() ?: throw GoogleResponseException(null, "Body null")
                resultItems.add(ResponseResultItem(note.clientId, ServerId(item.id)))
            } catch (e: Exception) {
                LogTimber.wtf(e)
            } finally {
                // The temporary RFC 822 file is deleted whether or not the upload worked.
                file.delete()
            }
        }

        return 0
    }
}
