/*
 * Connects the engine's send-mail delegate to the domain's job worker. Scheduling looks the
 * message up by id and hands the whole stored entity to the worker. Cancelling removes one fixed
 * notice, named by the tag and id below.
 */
package com.brivirix.hd3.data.manager

import com.brivirix.hd3.api.base.ops.delegate.SendMailDelegate
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.manager.DelaySendMailManager

/**
 * Delayed send: a message whose send time lies ahead is sent by the engine's send-mail worker at
 * that time (until then it can be taken back); the notice of a send waiting is cancelled once it
 * has gone.
 */
class DelaySendMailManagerImpl(private val factory: DomainFactory) : DelaySendMailManager, SendMailDelegate.DelaySender {

    override fun schedule(account: AccountEntity, messageId: Long, sendTime: Long) {
        // An id whose message is no longer stored schedules nothing and gives no error.
        val message = factory.messageRepository.getMessage(messageId) ?: return
        factory.jobWorkerManager.startSendMailDelay(message)
    }

    override fun cancelNotify() = factory.notificationManager.cancelNotify(NOTIFY_TAG, NOTIFY_ID)

    companion object {
        /** The tag and id of the notice of a delayed send waiting. */
        const val NOTIFY_TAG = "DelaySendMail"
        const val NOTIFY_ID = 0
    }
}
