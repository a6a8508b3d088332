/*
 * Switches one mailbox folder's sync setting on or off by passing the folder id, kind, flag and
 * refresh choice to the repository. The call runs on the IO dispatcher so the caller's thread is
 * not blocked, and requireRefresh is true unless the caller passes false.
 */
package com.brivirix.hd3.domain.interactor.interactors

import com.brivirix.hd3.domain.interactor.Interactor
import com.brivirix.hd3.domain.repository.MailboxRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateFolderSyncOption constructor(
        private val mailboxRepository: MailboxRepository
) : Interactor<UpdateFolderSyncOption.Param>() {

    data class Param(val folderId: Long,
                     val folderKind: Int,
                     val syncable: Boolean,
                     val requireRefresh: Boolean = true)

    override suspend fun doWork(params: Param) {
        withContext(Dispatchers.IO) {
            mailboxRepository.updateFolderSyncable(params.folderId,
                    params.folderKind, params.syncable, params.requireRefresh)
        }
    }
}
