/*
 * Moves a folder backed by a Gmail label under another folder, or to the top level, by renaming
 * the label to a slash-separated path. Each child label is then renamed the same way, and the
 * local mailbox and category records are updated to match. The job returns 1 on success, 2 when
 * Gmail reports a name conflict and -2 when the folder has no short display name.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.services.gmail.model.Label
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.repository.CategoryRepository
import com.brivirix.hd3.domain.repository.MailboxRepository
import java.net.HttpURLConnection

class GmailJobMoveFolder(
    context: Context, notifier: CommandNotifier,
    val account: AccountEntity,
    val mailbox: MailboxEntity,
    private val targetServerId: String?,
    factory: DomainFactory
) : AbstractJob(context, notifier, factory) {
    private val mailboxRepository: MailboxRepository = factory.mailboxRepository
    private val categoryRepository: CategoryRepository = factory.categoryRepository

    override suspend fun runInternal(account: AccountEntity): Int {
        val targetMailbox = if (targetServerId.isNullOrBlank()) {
            null
        } else {
            // parent server Id로 mailbox를 얻는다. 없으면 최상위 폴더.
            mailboxRepository.getAccountIdAndServerId(account.id, targetServerId)
        }

        val displayName = mailbox.shortDisplayName ?: return -2
        // Example: short name B moved under a folder shown as C becomes C/B; with no target folder
        // it stays B.
        val targetFolderName = if (targetMailbox != null) {
            "${targetMailbox.displayName}/$displayName"
        } else {
            displayName
        }

        val targetLabel = Label()
        targetLabel.name = targetFolderName
        val service = createGmail(account)
        val users = service.users()
        val label = users.labels()

        try {
            label.patch("me", mailbox.serverId, targetLabel).execute()
            // 폴더가 이동한다면 하위 폴더들도 이동해야 한다.

            val childFolders = mailboxRepository.getChildFolders(mailbox)
            for (child in childFolders) {
                // A failure on one child is logged and skipped, so the remaining children and the
                // parent's local update still go ahead.
                try {
                    val childDisplayName = child.displayName ?: continue
                    val parentDisplayName = mailbox.displayName ?: continue
                    // The parent's old full name at the front of each child name is replaced by
                    // the new path: when A/B becomes C/B, child A/B/D becomes C/B/D.
                    val newChildFolderName = childDisplayName.replaceFirst(parentDisplayName, targetFolderName)
                    System.out.println(" new.displayName = $newChildFolderName, old.displayName = ${child.displayName}")

                    val childTargetLabel = Label()
                    childTargetLabel.name = newChildFolderName
                    label.patch("me", child.serverId, childTargetLabel).execute()
                    mailboxRepository.updateDisplayName(child, newChildFolderName)
                    categoryRepository.updateCategoryDisplayName(child, newChildFolderName)
                } catch (e: Exception) {
                    LogTimber.wtf(e, "Move Folder failed (${child.displayName})")
                }
            }


            // Local records change only after the server rename has succeeded; a parent key of 0
            // marks a top-level folder.
            mailboxRepository.updateParentKey(mailbox, targetMailbox?.id ?: 0)
            mailboxRepository.updateShortDisplayName(mailbox, targetFolderName, displayName)
            categoryRepository.updateCategoryDisplayName(mailbox, targetFolderName)
            mailboxRepository.refreshParentServerIds(account.id)
            mailboxRepository.moveMailbox(account,
                mailbox,
                targetServerId,
                account.syncKey
            )
        } catch (e: GoogleJsonResponseException) {
            // HTTP 409 from the label patch means a label with that name already exists; any other
            // Google error propagates.
            return if (e.statusCode == HttpURLConnection.HTTP_CONFLICT) {
                // 이름이 이미 존재한다.
                2
            } else {
                throw e
            }
        }

        return 1
    }
}
