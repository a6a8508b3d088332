/*
 * Sends an outgoing message in two stages: execute first runs the subclass's executeInternal with
 * the account, message and optional smart card id, then executeService hands the message to the
 * protocol engine and does follow-up work. After a successful send, recipients collected from the
 * message are stored as suggestions and recent contacts, the source message (if any) is updated on
 * a background coroutine, and a delayed send may be scheduled. The companion create picks the
 * subclass from the S/MIME manager's smart card state and the message's security flags.
 */
package com.brivirix.hd3.data.interactor.message

import android.content.Context

import com.google.common.collect.Sets
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.exception.MessagingException
import com.brivirix.hd3.domain.interactor.AbstractInteractor
import com.brivirix.hd3.domain.model.smime.SmartCardId
import com.brivirix.hd3.domain.utils.mime.mail.Address
import com.brivirix.hd3.engine.smime.SMIMEManagerFactory

import kotlin.jvm.JvmField

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class OutgoingInteractor protected constructor(
    private val context: Context,
    private val account: AccountEntity,
    private val message: MessageEntity,
    private val protocol: String,
    @JvmField protected val factory: DomainFactory,
) : AbstractInteractor<SmartCardId>() {
    private val recentOutgoingContactsRepository = factory.recentOutgoingContactsRepository

    /**
     * If executeInternal throws, executeService never runs, so nothing is sent or recorded.
     */
    override fun execute(param: SmartCardId?) {
        executeInternal(account, message, param)
        executeService()
    }

    @Throws(MessagingException::class)
    protected abstract fun executeInternal(
        account: AccountEntity?,
        message: MessageEntity?,
        cardId: SmartCardId?
    )

    private fun executeService() {
        val engine = factory.getOrCreateEngine(protocol)
        // A send failure is logged and rethrown, so suggestions, recent contacts, the
        // original-message update and delayed-send scheduling do not run.
        try {
            engine.nxSendMail(message.accountKey, message.id)
        } catch (ex: Exception) {
            LogTimber.wtf(ex)
            throw ex
        }

        val messageRepo = factory.messageRepository
        val suggestRepo = factory.suggestRepository

        var originalMsg: MessageEntity? = null
        val originalMsgId = message.sourceKey
        // A sourceKey of 0 means there is no source message; a lookup that returns null also skips
        // the later update.
        if (originalMsgId != 0L) {
            originalMsg = messageRepo.getMessage(originalMsgId)
        }

        // The same set, filled by addItems from the message, feeds both the suggestion store and
        // the recent contacts, the latter as the toString form of each Address.
        val contacts = Sets.newHashSet<Address>()
        suggestRepo.addItems(contacts, message, true)
        suggestRepo.insertSuggestContacts(message.accountKey, contacts)

        // Add recent contacts
        recentOutgoingContactsRepository.addContacts(account.id, contacts.mapTo(HashSet()) { it.toString() })

        // Draft type derived from the outgoing message flags
        var draftType = 1
        var savedReplyState = false
        // Bit 0x2 wins over bit 0x1: flags 0x3 give 4, flags 0x1 give 3, and flags with neither
        // bit give 1.
        if (message.flags and 2 != 0) {
            draftType = 4
        } else if (message.flags and 1 != 0) {
            draftType = 3
        } else if (message.flags and 1 != 0) {
            draftType = 2
        }

        if (originalMsg != null) {
            // The update is launched on a new IO scope and is not awaited, so executeService
            // returns before it completes.
            CoroutineScope(Dispatchers.IO).launch {
                UpdateOriginalMessageAfterSendMailInteractor(factory).invoke(
                    account,
                    draftType,
                    originalMsg
                )
            }
        }


        // Scheduling needs both a positive delaySendTime and a delaySendType of 1; either one
        // alone does nothing.
        if (message.delaySendTime > 0L && message.delaySendType == 1) {
            // Start work manager for SendMail
            val workManager = factory.jobWorkerManager
            workManager.startSendMailDelay(message)
        }
    }

    companion object {
        fun create(
            context: Context,
            account: AccountEntity,
            message: MessageEntity,
            protocol: String,
            lenientCRLCheck: Boolean,
            factory: DomainFactory,
        ): OutgoingInteractor {
            val manager = SMIMEManagerFactory.getOrCreateManager()
            val isSmartCard = manager.isSmartCard

            // Without a smart card every message takes the normal path; with one, only messages
            // carrying 0x200000 or 0x400000 go to the CAC variant, so flags 0x400000 does and
            // flags 0 does not. lenientCRLCheck reaches only that variant.
            return if (!isSmartCard) {
                OutgoingNormalInteractor(context, account, message, protocol, factory)
            } else {
                val flags = message.flags
                // S/MIME signed and encrypted flags
                val isSecurityFlags = flags and 0x200000 != 0
                val isSecurityFlagsEnc = flags and 0x400000 != 0

                if (isSecurityFlags || isSecurityFlagsEnc) {
                    OutgoingSMIMECACInteractor(context, account, message, protocol, lenientCRLCheck, factory)
                } else {
                    OutgoingNormalInteractor(context, account, message, protocol, factory)
                }
            }
        }
    }
}
