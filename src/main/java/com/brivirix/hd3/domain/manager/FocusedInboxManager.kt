/*
 * Declares focused-inbox control: a service type, extra flags and UI data, support checks, moving
 * one or many messages to a FocusedInbox state, and creating a FocusedInboxSyncManager per
 * mailbox. Because it extends PriorityEmailChecker, implementers must supply that interface's
 * members too.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.model.FocusedInbox
import com.brivirix.hd3.domain.model.FocusedInboxMoveOption
import com.brivirix.hd3.domain.model.FocusedInboxUi
import com.brivirix.hd3.domain.model.FocusedServiceType

interface FocusedInboxManager : PriorityEmailChecker {

    val isShowUi: Boolean

    fun getType(): FocusedServiceType

    fun getExtraFlags(): Int

    fun getUi(): FocusedInboxUi

    fun checkFocusedInbox(): Boolean

    fun changeFocusInbox(message: MessageEntity, change: FocusedInbox, option: FocusedInboxMoveOption): Boolean

    fun changeFocusInbox(messages: List<MessageEntity>, change: FocusedInbox): Boolean

    fun createSyncManager(mailbox: MailboxEntity): FocusedInboxSyncManager

    fun checkSupport(): Boolean

    fun checkAccountSupport(): Boolean
}
