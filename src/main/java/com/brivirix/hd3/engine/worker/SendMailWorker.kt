/*
 * Resolves an account's sender through the engine and routes the action to one of three send
 * paths. It logs the status that the single-message and outbox sends return.
 */
package com.brivirix.hd3.engine.worker

import android.os.Bundle
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.EasIntents
import com.brivirix.hd3.domain.engine.EngineWorker
import com.brivirix.hd3.engine.IEngineFactoryImpl

/**
 * Sends an account's mail through its protocol's sender: one message for SEND_MAIL, the messages
 * whose delayed send time has come for SEND_DELAY_MAIL, and the whole outbox for any other send
 * action. The account is EXTRA_ACCOUNT_ID, the message EXTRA_MESSAGE_ID.
 */
class SendMailWorker(private val engine: IEngineFactoryImpl) : EngineWorker {

    override suspend fun handleWork(action: String, extra: Bundle) {
        val accountId = extra.getLong(EasIntents.Extra.ACCOUNT_ID)
        // When createSender gives null for the account, nothing is sent and nothing is logged; a
        // missing account id reads as 0.
        val sender = engine.createSender(accountId) ?: return
        when (action) {
            EasIntents.Action.SEND_MAIL -> {
                // A missing message id reads as 0 and is passed on as it is.
                val status = sender.sendMail(extra.getLong(EasIntents.Extra.MESSAGE_ID), true)
                LogTimber.tag(TAG, accountId).i("message sent: %d", status)
            }
            EasIntents.Action.SEND_DELAY_MAIL -> sender.performDelaySync(true)
            else -> LogTimber.tag(TAG, accountId).i("outbox sent: %d", sender.performSync(true))
        }
    }

    companion object {
        private const val TAG = "SendMailWorker"
    }
}
