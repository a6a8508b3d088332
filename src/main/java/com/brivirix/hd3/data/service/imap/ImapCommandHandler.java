/*
 * Builds the engine's per-command objects for one IMAP account. Each create method returns a new
 * operation bound to this handler's context, account and factory and keeps no other state, so
 * calls can come in any order. Mailbox sync is picked by the mailbox's kind, and sending goes to
 * ImapMailSender. Searches and fetches go to ImapSearch and ImapFetchHandler, and message item
 * operations forward to the account's engine service. Folder management and PIM moves get the IMAP
 * and CalDAV operations with no command alarm.
 */
package com.brivirix.hd3.data.service.imap;

import android.content.Context;

import com.brivirix.hd3.api.activesync.NotOfferedOperations;
import com.brivirix.hd3.api.base.ops.FolderManageOperation;
import com.brivirix.hd3.api.base.ops.MessageBodyFetchOperation;
import com.brivirix.hd3.api.base.ops.MessageFetchSMIMEOperation;
import com.brivirix.hd3.api.base.ops.MessageItemOperation;
import com.brivirix.hd3.api.base.ops.PIMMoveOperation;
import com.brivirix.hd3.api.base.ops.SearchMessageOperation;
import com.brivirix.hd3.api.base.ops.SendMessageOperation;
import com.brivirix.hd3.api.base.ops.delegate.SendMailDelegate;
import com.brivirix.hd3.api.base.job.CalendarSyncAdapter;
import com.brivirix.hd3.api.base.job.ContactsSyncAdapter;
import com.brivirix.hd3.api.base.job.NotesSyncAdapter;
import com.brivirix.hd3.api.imap.handler.CalDavPimOperation;
import com.brivirix.hd3.api.imap.handler.ImapFolderManageOperation;
import com.brivirix.hd3.data.service.imap.sync.ImapDavMailboxSyncHandler;
import com.brivirix.hd3.data.service.imap.sync.ImapMailboxSyncHandler;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.http.CommandAlarm;
import com.brivirix.hd3.domain.model.EasCommandType;
import com.brivirix.hd3.domain.model.SearchParams;
import com.brivirix.hd3.domain.service.IEngineService;
import com.brivirix.hd3.engine.CommandHandler;
import com.brivirix.hd3.engine.eas.handler.FolderSyncHandler;
import com.brivirix.hd3.engine.IMailboxSyncHandler;

import org.jetbrains.annotations.NotNull;

/**
 * The engine's handler of an IMAP account (and ImapService's account-level commands): the folder
 * list through FolderSyncHandler (JobImapFolderHierarchy), each mail folder through ImapMailboxSyncHandler (its calendar,
 * contact and notes folders through ImapDavMailboxSyncHandler), the outbox
 * through ImapMailSender over SMTP, folders through ImapFolderManageOperation, server search
 * through ImapSearch, bodies and MIME through ImapFetchHandler, the folder and message
 * operations of the IMAP engine service, and calendar item moves through CalDavPimOperation.
 */
public class ImapCommandHandler implements CommandHandler {
    /**
     * The three fields are fixed at construction and passed on to every operation created.
     */
    private final Context mContext;
    private final AccountEntity mAccount;
    private final DomainFactory mDomainFactory;

    public ImapCommandHandler(Context context, AccountEntity account, DomainFactory factory) {
        mContext = context;
        mAccount = account;
        mDomainFactory = factory;
    }

    /**
     * Syncs the folder list (mail folders from the server, calendars and contacts from its DAV
     * services) into the account's mailboxes through FolderSyncHandler; 0 when that worked.
     */
    @Override
    public int folderSync() {
        // A fresh FolderSyncHandler per call, whose result code is returned unchanged.
        return new FolderSyncHandler(mContext, mAccount, CommandAlarm.noAlarm, mDomainFactory).doFolderSync();
    }

    @NotNull
    @Override
    public IMailboxSyncHandler createMailboxSyncHandler(@NotNull MailboxEntity mailbox, String syncFrom) {
        // A calendar folder syncs with its CalDAV calendar, a contact folder with its CardDAV address
        // book, a notes folder with its IMAP folder of notes.
        int kind = MailboxEntity.getKindMailbox(mailbox.getType());
        // Each DAV folder gets its own adapter instance built for this mailbox, wrapped by the
        // same DAV sync handler.
        if (kind == 2) {
            return new ImapDavMailboxSyncHandler(mContext, mDomainFactory, mAccount, mailbox,
                    new CalendarSyncAdapter(mContext, mDomainFactory, mAccount, mailbox));
        }
        if (kind == 3) {
            return new ImapDavMailboxSyncHandler(mContext, mDomainFactory, mAccount, mailbox,
                    new ContactsSyncAdapter(mContext, mDomainFactory, mAccount, mailbox));
        }
        if (kind == 5) {
            return new ImapDavMailboxSyncHandler(mContext, mDomainFactory, mAccount, mailbox,
                    new NotesSyncAdapter(mContext, mDomainFactory, mAccount, mailbox));
        }
        // Every other kind, mail and kind 4 included, falls through to the IMAP folder sync.
        return new ImapMailboxSyncHandler(mDomainFactory, mAccount, mailbox);
    }

    @NotNull
    @Override
    public SendMessageOperation createSendMessageOperation(@NotNull MailboxEntity outbox, @NotNull SendMailDelegate.DelaySender delaySender) {
        // A new sender per request; the delay sender is passed through for messages whose send
        // time lies ahead.
        return new ImapMailSender(mDomainFactory, mAccount, outbox, delaySender);
    }

    @NotNull
    @Override
    public FolderManageOperation createFolderManageOperation() {
        return new ImapFolderManageOperation(mContext, mAccount, CommandAlarm.noAlarm, mDomainFactory);
    }

    /**
     * The search returns how many matches it stored, or the failure's exception type.
     */
    @NotNull
    @Override
    public SearchMessageOperation createSearchMessageOperation() {
        // The lambda builds a new ImapSearch on each run. A MessagingException becomes its
        // exception type as the return value, so count and failure share one int and the exception
        // never reaches the caller, unlike in ImapSearchHandler.
        return (searchParams, destMailboxId) -> {
            try {
                return new ImapSearch(mDomainFactory, mAccount).searchMailbox((SearchParams) searchParams, destMailboxId);
            } catch (MessagingException e) {
                return e.getExceptionType();
            }
        };
    }

    @NotNull
    @Override
    public MessageBodyFetchOperation createMessageBodyFetchOperation(@NotNull MailboxEntity mailbox) {
        // The same class serves body fetches and, below, MIME fetches.
        return new ImapFetchHandler(mDomainFactory, mAccount, mailbox);
    }

    /**
     * A MIME fetch through ImapFetchHandler, which keeps a signed or encrypted message as it came
     * in its SMIMEFile and opens it; IMAP has no calendar fetch.
     */
    @NotNull
    @Override
    public MessageFetchSMIMEOperation createMessageFetchSMIMEOperation(@NotNull EasCommandType type, @NotNull MailboxEntity mailbox) {
        // Any other command type gets the shared NotOfferedOperations instance.
        return type == EasCommandType.FetchMMIME ? new ImapFetchHandler(mDomainFactory, mAccount, mailbox) : NotOfferedOperations.INSTANCE;
    }

    /**
     * Emptying a trash or junk folder, a move and a lookup, as the IMAP engine service does them.
     */
    @NotNull
    @Override
    public MessageItemOperation createMessageItemOperation() {
        // The engine service is looked up once, when the operation is built, and the anonymous
        // class keeps using that instance.
        IEngineService service = mDomainFactory.getOrCreateEngine(mAccount);
        return new MessageItemOperation() {
            @Override
            public int emptyFolderContents(long mailboxId, boolean deleteSubFolders) {
                return service.nxEmptyFolderContents(mAccount.getId(), mailboxId, deleteSubFolders);
            }

            @Override
            public int moveAlways(long dstMailboxId, long messageId) {
                return service.nxMoveAlways(mAccount.getId(), dstMailboxId, messageId);
            }

            @Override
            public boolean addMessageIfFindMessage(long accountId, @NotNull String messageServerId) {
                // Unlike the two methods above, which pass this handler's account id, this lookup
                // uses the account id the caller gives.
                return service.findMessage(accountId, messageServerId);
            }
        };
    }

    @Override
    public PIMMoveOperation createPIMMoveOperation() {
        // A new CalDAV move operation on each call, without a command alarm.
        return new CalDavPimOperation(mContext, mAccount, CommandAlarm.noAlarm, mDomainFactory);
    }
}
