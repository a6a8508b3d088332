/*
 * Declares the factory methods through which the engine gets each protocol's work. One call runs
 * at once (folderSync); the other methods build a mailbox sync, a sender, folder management,
 * search, body and MIME fetches and item operations, which every protocol must supply. Optional
 * builders follow, and their default returns null. SyncCommandProcessor uses folderSync, the
 * mailbox sync, the sender, the PIM move and the fetch builders for queued commands.
 * SyncEngineService calls the rest directly and turns a null optional operation into its
 * unsupported answer.
 */
package com.brivirix.hd3.engine

import com.brivirix.hd3.api.base.ops.FolderManageOperation
import com.brivirix.hd3.api.base.ops.FreeBusyOperation
import com.brivirix.hd3.api.base.ops.MeetingResponseOperation
import com.brivirix.hd3.api.base.ops.MessageBodyFetchOperation
import com.brivirix.hd3.api.base.ops.MessageFetchOperation
import com.brivirix.hd3.api.base.ops.MessageFetchSMIMEOperation
import com.brivirix.hd3.api.base.ops.MessageItemOperation
import com.brivirix.hd3.api.base.ops.MessageTotalEstimateSizeOperation
import com.brivirix.hd3.api.base.ops.PIMMoveOperation
import com.brivirix.hd3.api.base.ops.SearchDirectoryOperation
import com.brivirix.hd3.api.base.ops.SearchMessageOperation
import com.brivirix.hd3.api.base.ops.SendMessageOperation
import com.brivirix.hd3.api.base.ops.SettingOperation
import com.brivirix.hd3.api.base.ops.ValidateOperation
import com.brivirix.hd3.api.base.ops.delegate.SendMailDelegate
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.exception.JobCommonException
import com.brivirix.hd3.domain.model.EasCommandType

/**
 * What one protocol runs for the engine, for one account: its folder list, the sync of one
 * mailbox, its sender and its operations on folders and messages. Each protocol's handler is built
 * from (Context, AccountEntity, DomainFactory) and named once in [IEngineFactoryImpl]'s list.
 */
interface CommandHandler {
    /**
     * Syncs the account's folder list; the folders it creates get their first sync asked for
     * (through a [FolderInitHandler], as FolderSyncHandler does). 0 for success.
     */
    @Throws(JobCommonException::class)
    fun folderSync(): Int

    /**
     * The sync of one mailbox's items, asked for from syncFrom (the queued command's origin).
     */
    fun createMailboxSyncHandler(mailbox: MailboxEntity, syncFrom: String?): IMailboxSyncHandler

    /**
     * Sends the outbox; a message whose send time lies ahead goes to delaySender.
     */
    fun createSendMessageOperation(outbox: MailboxEntity, delaySender: SendMailDelegate.DelaySender): SendMessageOperation

    /**
     * SyncEngineService uses this for create, delete and rename, and compares each result with its
     * FOLDER_SUCCESS code.
     */
    fun createFolderManageOperation(): FolderManageOperation

    /**
     * SyncEngineService runs the search into a destination folder and answers 0 when the account
     * cannot be loaded.
     */
    fun createSearchMessageOperation(): SearchMessageOperation

    /**
     * Built once per mailbox, both for queued FetchItem commands and for nxFetchBody; both callers
     * treat a performSync result of 0 as success.
     */
    fun createMessageBodyFetchOperation(mailbox: MailboxEntity): MessageBodyFetchOperation

    /**
     * The fetch of one message of mailbox that a queued FetchMMIME, FetchCalendar or
     * FetchShareCalendarInvite asks for; a MIME fetch keeps the message as it came in its
     * SMIMEFile, where the S/MIME code reads it. A protocol without the fetch answers as its other
     * unsupported operations do.
     */
    fun createMessageFetchSMIMEOperation(type: EasCommandType, mailbox: MailboxEntity): MessageFetchSMIMEOperation

    /**
     * Serves emptying a folder, moveAlways and finding a message by its id string;
     * SyncEngineService answers 0 or false when the account is missing.
     */
    fun createMessageItemOperation(): MessageItemOperation

    /*
     * The operations below only some protocols have (Gmail's handlers; IMAP's PIM move through
     * CalDAV); null for a protocol without one, whose engine member then answers as unsupported.
     */

    /** Checks the server of an account that is not kept yet (the handler's account is not stored). */
    fun createValidateOperation(): ValidateOperation? = null

    /** The out-of-office reply and the user's information on the server. */
    fun createSettingOperation(): SettingOperation? = null

    /**
     * Null unless overridden; nxSendMeetingResponse then answers false.
     */
    fun createMeetingResponseOperation(): MeetingResponseOperation? = null

    fun createFreeBusyOperation(): FreeBusyOperation? = null

    fun createSearchDirectoryOperation(): SearchDirectoryOperation? = null

    /**
     * SyncEngineService reports a count of 0 when this returns null.
     */
    fun createMessageTotalEstimateSizeOperation(): MessageTotalEstimateSizeOperation? = null

    /** The whole message (its MIME source) of one message of mailbox, as a file. */
    fun createMessageFetchOperation(mailbox: MailboxEntity): MessageFetchOperation? = null

    /** Sends the moves of calendar, contacts, tasks or notes items queued in PIMItemMove. */
    fun createPIMMoveOperation(): PIMMoveOperation? = null
}
