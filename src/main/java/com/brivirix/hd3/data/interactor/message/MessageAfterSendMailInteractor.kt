/*
 * Reacts to a sent mail by publishing a "message has been sent" toast for the mail pane through
 * the global broker. For delayed quick sends, it then cancels the delay-send notification. The
 * preference, string and delay-send collaborators are taken once from the domain factory when the
 * class is built.
 */
package com.brivirix.hd3.data.interactor.message

import cafe.adriel.broker.GlobalBroker
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.manager.StringResId
import com.brivirix.hd3.domain.model.AppPane
import com.brivirix.hd3.domain.model.ScreenType
import com.brivirix.hd3.domain.model.eventbus.EventNotification

class MessageAfterSendMailInteractor(domainFactory: DomainFactory) {
    private val preferenceRepository =  domainFactory.preferenceRepository
    private val stringManager = domainFactory.stringManager
    private val delaySendMailManager = domainFactory.delaySendMailManager

    /**
     * The operator lets callers run the interactor as a function call, passing a Param that
     * describes the sent mail.
     */
    operator fun invoke(param: Param) {
        if (preferenceRepository.isNotificationSendMailNotify) {
        }

        // A toast goes to the mail pane on every call.
        GlobalBroker.publish(EventNotification.ShowToastMessage(
            stringManager.getString(StringResId.MessageHasBeenSent),
            ScreenType(AppPane.MailPane)))

        // Only for delayed quick sends, the delay-send notification is cancelled after the toast
        // is published.
        if (param.delayQuickSend) {
            delaySendMailManager.cancelNotify()
        }
    }

    /**
     * invoke reads only delayQuickSend from this value.
     */
    data class Param(
        val subject: String,
        val sendMailAlert: Boolean,
        val accountEmail: String,
        val accountId: Long,
        val delayQuickSend: Boolean,
        val message: MessageEntity
    )
}
