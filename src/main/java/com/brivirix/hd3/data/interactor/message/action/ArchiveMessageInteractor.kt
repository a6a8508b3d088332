/*
 * Gathers from DomainFactory what archiving messages uses: the undo and analytics managers, the
 * account and mailbox repositories, and a BatchAppChangeNotifier of its own.
 */
package com.brivirix.hd3.data.interactor.message.action

import com.brivirix.hd3.data.manager.BatchAppChangeNotifier
import com.brivirix.hd3.domain.DomainFactory

/**
 * Moves messages to their account's archive folder (archiveMessagesByAccount).
 */
class ArchiveMessageInteractor(val domainFactory: DomainFactory) {
    val undoManager = domainFactory.emailUndoManager
    val analyticsManager = domainFactory.analyticsManager
    val accountRepository = domainFactory.accountRepository
    val mailboxRepository = domainFactory.mailboxRepository
    val batchAppChangeNotifier = BatchAppChangeNotifier(
        domainFactory.messageRepository, mailboxRepository, domainFactory.appChangeNotifier
    )
}
