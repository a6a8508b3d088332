/*
 * Owns a BatchAppChangeNotifier built from the message and mailbox repositories and the app change
 * notifier, for the notices of follow-up changes.
 */
package com.brivirix.hd3.data.interactor.message.action

import com.brivirix.hd3.data.manager.BatchAppChangeNotifier
import com.brivirix.hd3.domain.DomainFactory

/**
 * Sets the follow-up flag of messages (invoke in FollowActionInvoke).
 */
class FollowActionInteractor(val domainFactory: DomainFactory) {
    val batchAppChangeNotifier = BatchAppChangeNotifier(
        domainFactory.messageRepository, domainFactory.mailboxRepository, domainFactory.appChangeNotifier
    )
}
