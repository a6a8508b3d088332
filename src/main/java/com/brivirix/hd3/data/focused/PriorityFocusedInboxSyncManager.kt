/*
 * Collects focused-inbox classifications from the NFAL manager into an in-memory map keyed by
 * string, then writes them to the message repository grouped by priority. progressSync fetches for
 * the whole account, while inboxClassify fetches only keys not yet cached, and both add to the
 * same map. endSync must run last, because it flushes and then clears the map.
 */
package com.brivirix.hd3.data.focused

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.exception.NFALException
import com.brivirix.hd3.domain.manager.FocusedInboxSyncManager
import com.brivirix.hd3.domain.manager.NFALManager
import com.brivirix.hd3.domain.model.FocusedInbox
import com.brivirix.hd3.domain.model.focused.InboxClassify
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException

class PriorityFocusedInboxSyncManager(
    private val account: AccountEntity,
    private val mailbox: MailboxEntity,
    private val nfalManager: NFALManager,
    domainFactory: DomainFactory
) : FocusedInboxSyncManager {
    private val messageRepository = domainFactory.messageRepository

    private val classifyItems: MutableMap<String, InboxClassify> = mutableMapOf()

    override val isSupport: Boolean
        get() = true

    /**
     * Starts true and becomes false on the first inboxClassify call; nothing here sets it back.
     */
    override var isNeedToSync: Boolean = true

    override fun beginSync(): Int {
        // do nothing
        return 0
    }

    override fun fillFocusedInfo(messages: List<MessageEntity>) {
        throw NPDebug.shouldNotBeHere()
    }

    override fun progressSync(): Int {
        // Non-compliant accounts skip the fetch, so endSync writes only what inboxClassify cached.
        if (!account.isCompliance()) {
            return 0
        }

        try {
            val classifyInfo = nfalManager.inboxClassify(account, emptySet())
            if (classifyInfo.isNotEmpty()) {
                classifyItems.putAll(classifyInfo)
            }
        } catch (e: Exception) {
            // Errors are logged and swallowed, so a failed fetch leaves the sync running with
            // whatever is already cached.
            LogTimber.wtf(e)
        }

        return 0
    }

    override fun endSync(): Int {
        if (classifyItems.isEmpty()) {
            return 0
        }

        // Keys whose priority is none of these three are never written.
        val others = classifyItems.filter { it.value.priority == FocusedInbox.Other }.map { it.key }.toList()
        val company =  classifyItems.filter { it.value.priority == FocusedInbox.InboxCompany }.map { it.key }.toList()
        val personal =  classifyItems.filter { it.value.priority == FocusedInbox.InboxImportant }.map { it.key }.toList()

        messageRepository.updateClassifyInbox(account, company, FocusedInbox.InboxCompany)
        messageRepository.updateClassifyInbox(account, personal, FocusedInbox.InboxImportant)
        messageRepository.updateClassifyInbox(account, others, FocusedInbox.Other)

        classifyItems.clear()

        return 0
    }

    override fun inboxClassify(sender: Set<String>): Map<String, InboxClassify> {
        isNeedToSync = false

        val findItems = sender.filter { !classifyItems.containsKey(it) }.toSet()
        // If every requested key is already cached, no call is made and an empty map is returned
        // instead of the cached values: for example, {a, b} with both cached yields emptyMap.
        if (sender.isNotEmpty() && findItems.isEmpty()) {
            return emptyMap()
        }

        try {
            val classifyInfo = nfalManager.inboxClassify(account, findItems)
            if (classifyInfo.isNotEmpty()) {
                classifyItems.putAll(classifyInfo)
            }

            // Only newly fetched entries are returned, not earlier cached ones.
            return classifyInfo
        } catch (e: NFALException) {
            // Access-denied errors become AuthenticationFailedException; other NFAL errors pass
            // through unchanged.
            if (e.isAccessDenied) {
                throw AuthenticationFailedException("NFAL Failed (isAccessDenied)")
            }
            throw e
        }
    }
}
