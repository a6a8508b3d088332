/*
 * Implements the engine service for IMAP accounts by turning each request into work on the local
 * repositories, the remote IMAP store or a helper handler, all built from one shared
 * DomainFactory. Most methods first load the account, mailbox or message row and stop early with
 * false, null or a status code when a row is missing. Header fetch, body fetch and export find the
 * remote folder from the message's protocol search info, or else from its mailbox server id. They
 * then open that folder read-write, fetch the message body and close the folder in a finally
 * block. Sending is serialized on the ImapMailSender class lock and folder-list updates on a
 * per-instance lock, while a static flag lets any caller stop or resume sync.
 */
package com.brivirix.hd3.data.service.imap;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.common.collect.Lists;
import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.imap.store.ImapStore;
import com.brivirix.hd3.api.imap.transport.SmtpSender;
import com.brivirix.hd3.data.message.ConversionUtilities;
import com.brivirix.hd3.data.message.LegacyConversions;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.CategoryEntity;
import com.brivirix.hd3.domain.entity.HostAuthEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.entity.OOFContentEntity;
import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.manager.AppChangeNotifier;
import com.brivirix.hd3.domain.manager.ComplianceManager;
import com.brivirix.hd3.domain.manager.FileManager;
import com.brivirix.hd3.domain.manager.JobWorkerManager;
import com.brivirix.hd3.domain.manager.SyncEngineEntryPointFactory;
import com.brivirix.hd3.domain.manager.SyncEngineEntryPointer;
import com.brivirix.hd3.domain.manager.SyncServiceManager;
import com.brivirix.hd3.domain.model.AutoDiscoverItemResult;
import com.brivirix.hd3.domain.model.AutodiscoverParams;
import com.brivirix.hd3.domain.model.ExchangeMeetingMessage;
import com.brivirix.hd3.domain.model.ExchangeOOFContent;
import com.brivirix.hd3.domain.model.MailboxInfo;
import com.brivirix.hd3.domain.model.MailboxUsage;
import com.brivirix.hd3.domain.model.MeetingResponseRequest;
import com.brivirix.hd3.domain.model.MimeHeaderItem;
import com.brivirix.hd3.domain.model.RequestUpdateAccountDevice;
import com.brivirix.hd3.domain.model.SearchParams;
import com.brivirix.hd3.domain.model.SharingMetadata;
import com.brivirix.hd3.domain.model.SyncKey;
import com.brivirix.hd3.domain.model.ValidateResult;
import com.brivirix.hd3.domain.platform.Store;
import com.brivirix.hd3.domain.platform.cypher.file.IFile;
import com.brivirix.hd3.domain.repository.AccountRepository;
import com.brivirix.hd3.domain.repository.AttachmentRepository;
import com.brivirix.hd3.domain.repository.MailboxRepository;
import com.brivirix.hd3.domain.repository.MessageRepository;
import com.brivirix.hd3.domain.service.IEmailServiceCallback;
import com.brivirix.hd3.domain.service.IEngineService;
import com.brivirix.hd3.domain.utils.mime.MimeMessage;
import com.brivirix.hd3.domain.utils.mime.MimeUtility;
import com.brivirix.hd3.domain.utils.mime.mail.FetchProfile;
import com.brivirix.hd3.domain.utils.mime.mail.Flag;
import com.brivirix.hd3.domain.utils.mime.mail.Folder;
import com.brivirix.hd3.domain.utils.mime.mail.Message;
import com.brivirix.hd3.domain.utils.mime.mail.Part;
import com.brivirix.nfm.NFMCypher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;

import org.apache.commons.io.IOUtils;

public class ImapService implements IEngineService {
    private static final String TAG = "ImapService";
    /**
     * Passed to setFlags with true by internalEmptyFolderContents, so each block of messages gets
     * the DELETED flag added before the expunge.
     */
    private static final Flag[] FLAG_LIST_DELETE = {Flag.DELETED};
    private static long mLastSearchAccountKey = -1;
    private static String mLastSearchServerId = null;
    private static MailboxEntity mLastSearchRemoteMailbox = null;
    private static final String LOCAL_SERVERID_PREFIX = "Local-";
    /**
     * Static, so one stop request is seen by every ImapService instance and by anything that calls
     * isStopSync; being atomic lets threads flip it without a lock.
     */
    private static AtomicBoolean sStopSync = new AtomicBoolean(false);
    final static int FETCH_WINDOW_SIZE = 10;

    private final AppChangeNotifier appChangeNotifier;
    private final DomainFactory domainFactory;
    /**
     * Per-instance lock held for the whole of updateFolderList. Two folder syncs on the same
     * service therefore never overlap, though separate instances do not block each other.
     */
    private final Object verifyAccountSync = new Object();
    private final ImapSearchHandler searchHandler;
    private final ImapAttachmentHandler attachmentHandler;

    private final MailboxRepository mailboxRepository;
    private final AccountRepository accountRepository;
    private final AttachmentRepository attachmentRepository;
    private final MessageRepository messageRepository;
    private final FileManager fileManager;

    /**
     * Takes every repository and manager from the factory once, so all later calls share these
     * instances. The attachment and search handlers are built from the same factory and so see the
     * same data layer.
     */
    public ImapService(DomainFactory factory) {
        domainFactory = factory;
        attachmentHandler = new ImapAttachmentHandler(factory);
        searchHandler = new ImapSearchHandler(factory);
        mailboxRepository = factory.getMailboxRepository();
        accountRepository = factory.getAccountRepository();
        attachmentRepository = factory.getAttachmentRepository();
        messageRepository = factory.getMessageRepository();
        fileManager = factory.getFileManager();
        appChangeNotifier = factory.getAppChangeNotifier();
    }

    /**
     * Returns one fixed value for every account; the account argument is never read.
     */
    public int getCapabilities(AccountEntity acct) {
        return 1065025;
    }

    @Override
    public ValidateResult validate(String emailAddress, HostAuthEntity hostauth, long accountId) {
        // The receive host auth is checked by logging in to IMAP, a "smtp" one by logging in to
        // SMTP. resultCode -1 means the server took the login, else it is the failure's type
        // (5 refused credentials, 10 certificate, 1 network).
        ValidateResult result = new ValidateResult();
        // The result starts at -1. An SMTP check that opens and closes without an exception
        // returns it unchanged. The IMAP branch replaces the whole object with the store's own
        // checkSettings result.
        result.setResultCode(-1);
        try {
            // An id of zero or below loads no row, so the sender or the store is built with a null
            // account and works from the host auth alone.
            AccountEntity account = accountId > 0 ? accountRepository.getAccount(accountId) : null;
            if (HostAuthEntity.LEGACY_SCHEME_SMTP.equals(hostauth.getProtocol())) {
                // Opening and then closing the SMTP connection is the whole check; a failure shows
                // up as a MessagingException from open.
                SmtpSender sender = new SmtpSender(domainFactory.getContext(), domainFactory, account, hostauth, false);
                sender.open();
                sender.close();
            } else {
                result = new ImapStore(domainFactory.getContext(), domainFactory, account, hostauth).checkSettings(accountId, false);
            }
        } catch (MessagingException e) {
            LogTimber.tag(TAG).w("validate %s failed: %s", emailAddress, e.getMessage());
            // A failure in either branch lands here. If the IMAP check threw, the assignment never
            // happened, so this writes into the first result object and replaces its -1 with the
            // exception's type.
            result.setResultCode(e.getExceptionType());
            result.setErrorMessage(e.getMessage());
        }
        return result;
    }

    @Deprecated
    public void startSync(long mailboxId, boolean userRequest, int deltaMessageCount) {
    }

    public void hostChanged(long accountId) {
    }

    @Deprecated
    public void stopSync(long mailboxId) {
    }

    public void loadMore(long messageId) {
    }

    /**
     * Only the attachment id and the background flag reach the handler; the download itself runs
     * inside ImapAttachmentHandler.
     */
    @Override
    public void loadAttachment(final IEmailServiceCallback cb, final long attachmentId, final boolean background) {
        LogTimber.tag(TAG).d("ImapService.loadAttachment: %d, %b", attachmentId, background);
        attachmentHandler.loadAttachment(attachmentId, background);
    }

    @Override
    public void nxStopAttachmentLoading(long attachmentId) {
        LogTimber.tag(TAG).d("ImapService.nxStopAttachmentLoading: %d", attachmentId);
        attachmentHandler.stopAttachment(attachmentId);
    }

    @Override
    public void updateFolderList(long accountId) {
        // Every check and the folder sync below run under this lock, so a second call waits until
        // the first has returned, including the early returns.
        synchronized (verifyAccountSync) {

            // Load the account.
            AccountEntity account = accountRepository.getAccount(accountId);
            if (account == null) {
                return;
            }

            if (!account.isPersonalProtocolType()) {
                return;
            }

            // A sync key other than the initial one makes the account count as past setup. Its
            // incomplete state is cleared and no folder sync is run.
            if (!SyncKey.isInitialSyncKey(account.getSyncKey())) {
                LogTimber.tag(TAG, accountId).w("Account SyncKey should be 0 in updateFolderList");
                accountRepository.clearIncompleteAccount(accountId);
                return;
            }

            // 0x10 marks an incomplete account
            if ((account.getFlags() & 0x10) == 0) {
                LogTimber.tag(TAG, accountId).w("Account Flag should be incomplete in updateFolderList");
                return;
            }

            try {
                final ImapCommandHandler commandHandler = new ImapCommandHandler(domainFactory.getContext(), account, domainFactory);
                // Any non-zero status ends the method before the wakeup time, device update,
                // first-item sync and notification, so none of them happen after a failed folder
                // sync.
                final int status = commandHandler.folderSync();

                if (status != 0) {
                    return;
                }

                // Recorded only after a successful folder sync, with the current wall-clock time
                // in milliseconds.
                accountRepository.updateLastWakeupTriggerTime(System.currentTimeMillis(), accountId);

                final JobWorkerManager jobWorkerManager = domainFactory.getJobWorkerManager();
                final SyncServiceManager syncServiceManager = domainFactory.getSyncServiceManager();
                // The device update and the first item sync are requested only after the folder
                // list has been stored, since both work on the account's folders.
                jobWorkerManager.requestUpdateAccountDevice(account, RequestUpdateAccountDevice.WithFolderList);
                syncServiceManager.requestFirstSyncItems(account);

                final SyncEngineEntryPointFactory factory = domainFactory.getSyncEngineEntryPointFactory();
                final SyncEngineEntryPointer starter = factory.create(account);
                // Unlike nxRequestSyncPending, which passes 1 and true, this call passes -1 and
                // false.
                starter.syncImapPending(-1, false);

                // Listeners hear about the new mailbox list only when every step above has
                // finished without throwing.
                appChangeNotifier.notifyMailboxListChange(accountId);

            } catch (Exception e) {
                // Any exception from the steps above is logged and swallowed. The caller gets no
                // signal, and the lock is still released when the synchronized block exits.
                LogTimber.tag(TAG, accountId).wtf(e, "updateFolderList failed");
            }
        }
    }

    public int loadFolderList(long accountId) {
        //Not support
        return 0;
    }

    @Override
    public void sendMail(long accountId) {
        try {
            // Load the account.
            AccountEntity account = accountRepository.getAccount(accountId);
            // A missing account or outbox only logs a warning and returns, so nothing is sent and
            // the caller is not told.
            if (account == null) {
                LogTimber.tag(TAG).w("Account must be exist!!");
                return;
            }

            // 4 is the outbox mailbox type
            MailboxEntity mailbox = mailboxRepository.getMailboxByAccountIdAndType(accountId, 4);
            if (mailbox == null) {
                LogTimber.tag(TAG).w("Outbox must be exist!!");
                return;
            }

            // The sending should have one instance
            synchronized (ImapMailSender.class) {
                ImapMailSender sender = new ImapMailSender(domainFactory, account, mailbox, null);
                // performSync with false works through the outbox mailbox found above rather than
                // through one chosen message.
                sender.performSync(false);
            }

        } catch (Exception e) {
            // Failures are only printed, so callers of sendMail cannot tell success from failure.
            e.printStackTrace();
        }
    }

    @Override
    public void nxSendMail(long accountId, long messageId) {
        try {
            // Load the account.
            AccountEntity account = accountRepository.getAccount(accountId);
            if (account == null) {
                LogTimber.tag(TAG).w("Account must be exist!!");
                return;
            }

            // 4 is the outbox mailbox type
            MailboxEntity mailbox = mailboxRepository.getMailboxByAccountIdAndType(accountId, 4);
            if (mailbox == null) {
                LogTimber.tag(TAG).w("Outbox must be exist!!");
                return;
            }

            // The sending should have one instance
            synchronized (ImapMailSender.class) {
                ImapMailSender sender = new ImapMailSender(domainFactory, account, mailbox, null);
                sender.sendMail(messageId, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int nxSetOOF(long accountId, OOFContentEntity data) {
        //FIXME: Not Finished in Imap
        return 61;
    }

    @Override
    public Pair<Integer, ExchangeOOFContent> nxGetOOF(long accountId, boolean isHTML) {
        //FIXME: Not Finished in Imap
        return null;
    }

    @Override
    public int searchMessages(long accountId, SearchParams searchParams, long destMailboxId) {
        // The handler's return value is passed straight through. A MessagingException falls
        // through to 0, so 0 is returned both for a failed search and for whatever the handler
        // itself reports as 0.
        try {
            return searchHandler.searchMessage(accountId, searchParams, destMailboxId);

        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns false for any id without contacting the server.
     */
    public boolean findMessage(long accountId, @NonNull String messageServerId) {
        return false;
    }

    public boolean createFolder(long accountId, String name) {
        //FIXME: No Finished in Imap currently
        return false;
    }

    public boolean deleteFolder(long accountId, String name) {
        //FIXME: No Finished in Imap currently
        return false;
    }

    public boolean renameFolder(long accountId, String oldName, String newName) {
        //FIXME: No Finished in Imap currently
        return false;
    }

    /**
     * Builds the request with an empty ExchangeMeetingMessage, unlike nxSendMeetingResponse, which
     * takes the message from its caller.
     */
    public boolean sendMeetingResponse(long mailboxId, long messageId, int response) {
        LogTimber.tag(TAG).d("ImapService.sendMeetingResponse: %d, %d, %d", mailboxId, messageId, response);

        MeetingResponseRequest request = new MeetingResponseRequest(mailboxId, messageId, response,
                new ExchangeMeetingMessage());

        // The account is reached through the mailbox's account key, so a missing mailbox or a
        // missing account both give false before any response is attempted.
        final MailboxEntity mailbox = mailboxRepository.getMailbox(mailboxId);
        if (mailbox == null) {
            return false;
        }
        final AccountEntity account = accountRepository.getAccount(mailbox.getAccountKey());
        if (account == null) {
            return false;
        }

        ImapMeetingResponder responder = new ImapMeetingResponder(domainFactory, account,
                domainFactory.getVCalendarManager());

        // true only means the responder was run; this method reads no outcome back from perform.
        responder.perform(request);

        return true;
    }

    @Override
    public boolean nxSendMeetingResponse(int cmd, long mailboxId, long meetingMessageId, long messageId, int response, ExchangeMeetingMessage msg) {
        LogTimber.tag(TAG).d("ImapService.nxSendMeetingResponse: %d, %d, %d, %d, %d", cmd, mailboxId, meetingMessageId, messageId, response);

        MeetingResponseRequest request = new MeetingResponseRequest(cmd, mailboxId, meetingMessageId, messageId, response, msg);

        final MailboxEntity mailbox = mailboxRepository.getMailbox(mailboxId);
        if (mailbox == null) {
            return false;
        }
        final AccountEntity account = accountRepository.getAccount(mailbox.getAccountKey());
        if (account == null) {
            return false;
        }

        ImapMeetingResponder responder = new ImapMeetingResponder(domainFactory, account,
                domainFactory.getVCalendarManager());

        responder.perform(request);

        return true;
    }

    @Override
    public void nxRequestSyncPending(long accountId) {
        // Missing accounts are logged through android.util.Log rather than LogTimber and then
        // ignored.
        AccountEntity account = accountRepository.getAccount(accountId);
        if (account == null) {
            Log.d(TAG, "nxRequestSyncPending failed, account is null, accountId=" + accountId);
            return;
        }
        final SyncEngineEntryPointFactory factory = domainFactory.getSyncEngineEntryPointFactory();
        final SyncEngineEntryPointer pointer = factory.create(account);
        // Asks the account's sync entry point to run its pending IMAP work.
        pointer.syncImapPending(1, true);
    }

    public void serviceUpdated(String emailAddress) {
    }

    @Override
    public boolean importMessages(long accountId, long destinationMailboxId, File messageFile) {
        LogTimber.tag(TAG, accountId).d("ImapService.importMessages: %d, %d", accountId, destinationMailboxId);

        // Both rows are loaded before either is checked, so one log line covers a missing mailbox
        // and a missing account.
        final MailboxEntity mailbox = mailboxRepository.getMailbox(destinationMailboxId);
        final AccountEntity account = accountRepository.getAccount(accountId);
        if (mailbox == null || account == null) {
            LogTimber.tag(TAG, accountId).d("ImapService.importMessages should be not valid mailbox or account");
            return false;
        }
        ImportMessageHandler handler = new ImportMessageHandler(domainFactory, account, mailbox);
        // The result is whatever ImportMessageHandler reports for the file, for the destination
        // mailbox given.
        return handler.perform(messageFile);
    }

    public void nxNotifyClientCertificate(String alias) {
        // not support
    }

    /**
     * Returns null without checking any certificate.
     */
    public Bundle nxValidateCerts(long accountId, String[] certificateChain, String[] certificate, boolean checkCRL) {
        // not support yet
        return null;
    }

    public boolean nxRemoveAccount(long accountId) {
        // not support yet
        return false;
    }

    public void nxReloadResource() {
        // not support yet
    }

    public String nxGetServerSupportedEasVersion(long accountId) {
        // not support yet
        return null;
    }

    public int nxRecoveryPassword(long accountId, String password) {
        // not support yet
        return 0;
    }

    public int nxMoveAlways(long accountId, long dstMailboxId, long messageId) {
        // not support yet
        return 0;
    }

    @Override
    public boolean nxGetMessageHeader(long accountId, long messageId) {
        // Re-fetches the message's body from the server only to read its MIME headers and store
        // them on the local row.
        LogTimber.tag(TAG, accountId).d("ImapService.nxGetMessageHeader: %d, %d", accountId, messageId);

        // Load the account.
        AccountEntity account = accountRepository.getAccount(accountId);
        if (account == null) return false;

        MessageEntity localMessage = messageRepository.getMessage(messageId);
        if (localMessage == null) return false;

        MailboxEntity localMailbox = mailboxRepository.getMailbox(localMessage.getMailboxKey());
        if (localMailbox == null) return false;

        Message remoteMessage = null;
        Folder remoteFolder = null;
        try {
            Store remoteStore = domainFactory.getOrCreateStore(account);
            String remoteServerId;
            // A non-empty protocol search info names the folder that holds the message and takes
            // priority over the mailbox's own server id.
            if (!TextUtils.isEmpty(localMessage.getProtocolSearchInfo())) {
                remoteServerId = localMessage.getProtocolSearchInfo();
            } else {
                remoteServerId = localMailbox.getServerId();
            }
            remoteFolder = remoteStore.getFolder(remoteServerId);
            // Opened read-write even though only a fetch follows; the finally block closes it with
            // false in every case.
            remoteFolder.open(Folder.OpenMode.READ_WRITE);

            // The local message's server id is the lookup key within the remote folder.
            remoteMessage = remoteFolder.getMessage(localMessage.getServerId());

            // simpley fetch the message.
            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.BODY);
            remoteFolder.fetch(new Message[]{remoteMessage}, fp, null, null);
        } catch (MessagingException ex) {
            // A fetch failure is only logged. If getMessage had already returned a message, the
            // code below still parses whatever headers it holds.
            ex.printStackTrace();
            LogTimber.wtf(ex, "exception, ");

        } finally {
            if (remoteFolder != null) {
                remoteFolder.close(false);
            }
        }

        // A failed folder lookup, failed open or unknown server id all end here with false.
        if (remoteMessage == null) return false;

        // parse the message headers.
        MimeMessage mime = (MimeMessage) remoteMessage;
        try {
            LegacyConversions legacyConversations = new LegacyConversions(domainFactory);
            MimeHeaderItem item = legacyConversations.getMessageHeader(mime.getHeaders());
            // Returns true even when no header item could be built, since only the update is
            // skipped.
            if (item != null) {
                messageRepository.updateMessageHeader(messageId, item);
            }

            return true;
        } catch (MessagingException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public IFile nxExportEmail(long accountId, long messageId) {
        LogTimber.tag(TAG, accountId).d("ImapService.nxExportEmail: %d, %d", accountId, messageId);

        // Load the account.
        AccountEntity account = accountRepository.getAccount(accountId);
        if (account == null) {
            return null;
        }

        try {
            // Any exception from the export is logged as a terminal error and turned into a null
            // result.
            return internalExportEmail(account, messageId);
        } catch (Exception e) {
            LogTimber.tag(TAG).wtf(e, "exception\n");
        }

        return null;
    }

    public boolean nxFetchBody(long accountId, long messageId, boolean fullFetch) {
        LogTimber.tag(TAG, accountId).d("ImapService.nxFetchBody: %d, %d, %b", accountId, messageId, fullFetch);

        // Load the account.
        AccountEntity account = accountRepository.getAccount(accountId);
        if (account == null) {
            return false;
        }

        // Returns false for a missing account. fullFetch is logged but is not passed on, so the
        // body fetch below always works the same way.
        return internalFetchBody(account, messageId, fullFetch);
    }

    @Override
    public AutoDiscoverItemResult nxAutoDiscover(AutodiscoverParams params) {
        //Current we don't use it in Imap
        return null;
    }

    @Override
    public Bundle nxEwsValidate(long accountId, String url, final boolean useTrustAll) {
        //Current we don't use it in Imap
        return null;
    }

    public int nxEnterpriseVaultShortcut(long accountId, long messageId) {
        return 0;
    }

    /**
     * -1 marks a missing account; otherwise the count comes from FetchStatusHandler for that
     * account.
     */
    public long getServerTotalMessageCount(long accountId) {
        AccountEntity account = accountRepository.getAccount(accountId);
        if (account == null) return -1;

        FetchStatusHandler fetchStatusHandler = new FetchStatusHandler(account, domainFactory);

        return fetchStatusHandler.getTotalMailMessageCount();
    }

    public void setLogging(int on) {
        return;
    }

    public Bundle nxEwsBrowseSharedFolderList(long accountId, int mailboxKind, boolean onlyPublicFolder) {
        // not support yet.
        return null;
    }

    public Bundle nxEwsUpdateSharedCalendarFolderListWithSharer(long accountId, String sharerEmailAddress) {
        // not support yet.
        return null;
    }

    public Bundle nxEwsAcceptSharingInvitation(long accountId, SharingMetadata metadata) {
        // not support yet.
        return null;
    }

    public Bundle nxEwsAddShareMailbox(long ownerAccountId, String sharerEmailAddress) {
        // not support yet.
        return null;
    }

    public Bundle nxGetUserInformation(long accountId) {
        // Always returns a bundle holding only nx_error_code 61, the same code nxSetOOF returns.
        final Bundle bundle = new Bundle();
        bundle.putInt("nx_error_code", 61);
        return bundle;
    }

    /**
     * Returns null in three cases: a missing account, a store that gives no quota, or any
     * exception while asking for it.
     */
    public MailboxUsage retrieveMailboxUsages(long accountId) {
        LogTimber.tag("MailboxUsages", accountId).i("MailboxUsages start. %d", accountId);
        AccountEntity account = accountRepository.getAccount(accountId);
        if (account == null) {
            LogTimber.tag("MailboxUsages", accountId).i("Failed to load account %d", accountId);
            return null;
        }

        try {
            // The store comes from the factory's per-account cache or is created there, so the
            // quota query reuses it.
            Store remoteStore = domainFactory.getOrCreateStore(account);
            MailboxUsage usages = remoteStore.getMailboxQuota();
            if (usages == null) {
                LogTimber.tag("MailboxUsages", accountId).i("MailboxUsages has failed.");
                return null;
            }
            LogTimber.tag("MailboxUsages", accountId).i("MailboxUsages has finished. result = (%s)", usages.toEncode());
            return usages;
        } catch (Exception e) {
            LogTimber.tag("MailboxUsages", accountId).i("Failed to load account %d", accountId);
            LogTimber.wtf(e);
        }

        return null;
    }

    public int nxEnableOutboundSMS(long accountId, boolean enable) {
        return -1;
    }

    @Override
    public int nxEmptyFolderContents(long accountId, long mailboxId, boolean deleteSubFolders) {
        LogTimber.tag(TAG, accountId).d("ImapService.nxEmptyFolderContents: %d, %d, %b", accountId, mailboxId, deleteSubFolders);

        // Load the account.
        AccountEntity account = accountRepository.getAccount(accountId);
        if (account == null) {
            return 14;
        }

        return internalEmptyFolderContents(account, mailboxId);
    }

    /**
     * Return codes: 14 for a missing mailbox, 9 for a mailbox that is neither trash nor junk, -1
     * after messages were deleted, and 0 for an empty folder or a MessagingException.
     */
    private int internalEmptyFolderContents(AccountEntity account, long mailboxId) {
        // Load the mailbox.
        MailboxEntity mailbox = mailboxRepository.getMailbox(mailboxId);
        if (mailbox == null){
            LogTimber.tag(TAG, account.getId()).d("Mailbox not found");
            return 14;
        }

        // 6 and 7 are the trash and junk mailbox types
        if (mailbox.getType() != 6 && mailbox.getType() != 7) {
            LogTimber.tag(TAG, account.getId()).d("Only support Empty Trash/Junk (serverId:%s, id:%d)", mailbox.getServerId(), mailbox.getId());
            return 9;
        }

        Folder remoteFolder = null;
        try {
            Store remoteStore = domainFactory.getOrCreateStore(account);

            remoteFolder = remoteStore.getFolder(mailbox.getServerId());

            // open.
            remoteFolder.open(Folder.OpenMode.READ_WRITE);

            // The returned messages are flagged in blocks, then expunged, and only then is the
            // local copy cleared.
            final Message[] messages = remoteFolder.getMessages(0L, 86400000L, null);
            if (messages != null && messages.length > 0) {
                // Flags are sent in slices of at most 30 messages. For example, 75 messages give
                // the ranges 0 to 30, 30 to 60 and 60 to 75, and the last slice is cut short by
                // Math.min.
                final int blockSize = 30;
                for (int startPos = 0; startPos < messages.length; startPos += blockSize) {

                    int endPos = Math.min(startPos + blockSize, messages.length);
                    // copy message
                    Message[] blocks = Arrays.copyOfRange(messages, startPos, endPos);
                    remoteFolder.setFlags(blocks, FLAG_LIST_DELETE, true);
                }

                // expunge the remote folder.
                remoteFolder.expunge();

                // delete all attachment files.
                attachmentRepository.deleteAllMailboxAttachmentFiles(account.getId(), mailboxId);

                // hard-delete messages.
                messageRepository.deleteMessageByMailboxId(mailboxId, false);

                // update the local mailbox
                mailboxRepository.updateTotalCount(0, mailbox.getId());
                LogTimber.tag(TAG, mailbox.getAccountKey()).d("Empty Trash/Junk (" + messages.length + " messages)");

                // -1 is returned only from this branch, so it means messages were found and
                // removed.
                return -1;

            } else {
                // An empty or null message array deletes nothing locally and falls through to the
                // final return of 0.
                LogTimber.tag(TAG, mailbox.getAccountKey()).d("Empty Trash/Junk (0 message)");
            }

        } catch (MessagingException ex) {
            ex.printStackTrace();
            // A server failure at any point returns 0. Local rows are removed only after a
            // successful expunge, so a failure part way through leaves them in place.
            LogTimber.tag(TAG, mailbox.getAccountKey()).wtf(ex, "exception");
            return 0;

        } finally {
            if (remoteFolder != null) {
                remoteFolder.close(false);
            }
        }

        return 0;
    }

    /**
     * Fetches the full body of one message, splits it into viewable and attachment parts, and
     * writes the bodies, snippet and loaded flag to the local row.
     */
    private boolean internalFetchBody(AccountEntity account, long messageId, boolean fullFetch) {
        // Load the local message.
        MessageEntity localMessage = messageRepository.getMessage(messageId);
        if (localMessage == null) return false;

        MailboxEntity localMailbox = mailboxRepository.getMailbox(localMessage.getMailboxKey());
        if (localMailbox == null) return false;

        Message remoteMessage = null;
        Folder remoteFolder = null;
        try {
            Store remoteStore = domainFactory.getOrCreateStore(account);
            String remoteServerId;
            // Folder choice matches nxGetMessageHeader: protocol search info first, otherwise the
            // mailbox server id.
            if (!TextUtils.isEmpty(localMessage.getProtocolSearchInfo())) {
                remoteServerId = localMessage.getProtocolSearchInfo();
            } else {
                remoteServerId = localMailbox.getServerId();
            }
            remoteFolder = remoteStore.getFolder(remoteServerId);
            remoteFolder.open(Folder.OpenMode.READ_WRITE);

            remoteMessage = remoteFolder.getMessage(localMessage.getServerId());

            // An unknown server id returns false before any fetch, and the finally block still
            // closes the folder.
            if (remoteMessage == null) {
                return false;
            }

            // simpley fetch the message.
            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.BODY);
            remoteFolder.fetch(new Message[]{remoteMessage}, fp, null, null);
        } catch (MessagingException ex) {
            ex.printStackTrace();
            LogTimber.tag(TAG).wtf(ex, "exception");
            // Unlike nxGetMessageHeader, a fetch failure here returns false at once, so no partly
            // fetched body is stored.
            return false;
        } finally {
            if (remoteFolder != null) {
                remoteFolder.close(false);
            }
        }

        if (remoteMessage == null) {
            return false;
        }

        ArrayList<Part> viewables = new ArrayList<Part>();
        ArrayList<Part> attachments = new ArrayList<Part>();
        try {
            // Only the viewable parts feed the body fields; the attachment parts are collected but
            // not used here.
            MimeUtility.collectParts(remoteMessage, viewables, attachments);
            final ConversionUtilities.BodyFieldData data = ConversionUtilities.parseBodyFields(viewables);
            final ContentValues cv = new ContentValues(2);
            String htmlReply = "";

            // Message will be generated base on content.
            if (localMessage.isRemoteDraft()) {
                if (!TextUtils.isEmpty(data.htmlContent)) {
                    htmlReply = data.htmlContent;

                } else if (!TextUtils.isEmpty(data.textContent)) {
                    htmlReply = data.textContent;

                } else {
                    htmlReply = "";
                }
            }

            // update message
            messageRepository.updateBody(localMessage.getId(), data.htmlContent, htmlReply, data.textContent);

            // update snippet
            cv.clear();
            String textContent = data.textContent;
            if (!TextUtils.isEmpty(data.textContent) && TextUtils.isEmpty(textContent)) {
                textContent = data.textContent;
            }
            // The snippet is built from the text content together with the HTML content.
            String snippet = messageRepository.getSnippet(textContent, data.htmlContent);
            // update snippet and flag load.
            messageRepository.updateFlagLoadedAndSnippet(localMessage.getId(), 1, snippet);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogTimber.tag(TAG).wtf(e, "fetch");
        }

        return false;
    }

    /**
     * Streams the raw message into a cache file named after the message id with the suffix
     * .export, and encrypts it when in-app encryption is required.
     */
    private IFile internalExportEmail(AccountEntity account, long messageId) {
        // Load the message.
        MessageEntity message = messageRepository.getMessage(messageId);
        if (message == null) return null;

        MailboxEntity mailbox = mailboxRepository.getMailbox(message.getMailboxKey());
        if (mailbox == null) return null;

        Message remoteMessage = null;
        Folder remoteFolder = null;
        // The temp file is created before the server is contacted, so a failed connection still
        // leaves this cache entry behind.
        IFile file = fileManager.createCacheTempFile(message.getId() + ".export");
        try {
            Store remoteStore = domainFactory.getOrCreateStore(account);
            String remoteServerId;
            // Folder choice matches the other fetch paths: protocol search info first, else the
            // mailbox server id.
            if (!TextUtils.isEmpty(message.getProtocolSearchInfo())) {
                remoteServerId = message.getProtocolSearchInfo();
            } else {
                remoteServerId = mailbox.getServerId();
            }
            remoteFolder = remoteStore.getFolder(remoteServerId);
            remoteFolder.open(Folder.OpenMode.READ_WRITE);

            // Load the remote message.
            remoteMessage = remoteFolder.getMessage(message.getServerId());

            if (remoteMessage == null) {
                LogTimber.tag(TAG).e("[ExportEmail] Failed to found [%s] remote message", message.getServerId());
                // Returns before any fetch. The finally block still closes the folder, and the
                // empty temp file is left as it is.
                return null;
            }

            // fetch the raw message into the export file.
            final FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.BODY);
            // The listener copies the raw body stream straight into the export file. A copy error
            // deletes the partial file, so the exists() check below fails.
            remoteFolder.fetch(new Message[]{remoteMessage}, fp, null, new Folder.MessageRawStreamListener() {
                @Override
                public void messageRawBody(final InputStream bodyStream) {
                    BufferedOutputStream outputStream = null;
                    try {
                        outputStream = file.newBufferedOutputStream();
                        // copyLarge copies the stream in buffered chunks, so a message of any size
                        // is written without being held in memory.
                        IOUtils.copyLarge(bodyStream, outputStream);
                        outputStream.flush();

                    } catch (Exception e) {
                        e.printStackTrace();
                        IOUtils.closeQuietly(outputStream);
                        file.delete();

                    } finally {
                        IOUtils.closeQuietly(outputStream);
                    }
                }

                @Override
                public boolean useParseMessage() {
                    return false;
                }
            });

        } catch (MessagingException ex) {
            ex.printStackTrace();
            // A server error is only logged. The check below then decides the result from whether
            // a message was found and the file still exists.
            LogTimber.tag(TAG).wtf(ex, "exception");
        } finally {
            if (remoteFolder != null) {
                remoteFolder.close(false);
            }
        }

        // is this file export(encrypted by always compliance) ?
        if (remoteMessage != null && file.exists()) {
            IFile cachedFile = file;
            String name = "cachedFile";
            final ComplianceManager complianceManager = domainFactory.getComplianceManager();
            final NFMCypher cypher = domainFactory.getNFMCypher();

            // Without in-app encryption the plain export file is returned as it is.
            if (complianceManager.needInAppEncryption()) {
                final String fileName = message.getId() + ".export";
                // The encrypted copy gets its own temp file with the suffix .secure, for example
                // 42.export.secure for message 42.
                IFile encryptFile = fileManager.createCacheTempFile(fileName + ".secure");
                BufferedInputStream inputStream = null;
                BufferedOutputStream outputStream = null;
                try {
                    inputStream = cachedFile.newBufferedInputStream();
                    outputStream = encryptFile.newBufferedOutputStream();
                    // compliance.
                    cypher.encrypted(inputStream, outputStream);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(inputStream);
                    IOUtils.closeQuietly(outputStream);
                    // The finally block always deletes the plain export and switches to the
                    // encrypted file, so only the .secure copy remains afterwards.
                    file.delete();
                    // assign file.
                    cachedFile = encryptFile;
                    name = "secureFile";
                }
            }

            return cachedFile;
        }

        return null;
    }

    public int nxEwsFetchInlineImage(long accountId, long messageId) {
        // not support yet.
        return 0;
    }

    public int onlineSearchEvents(long accountId, SearchParams searchParams, long destMailboxId) {
        // not support yet.
        return 0;
    }

    public static void stopSync() {
        // compareAndSet changes the flag only when it is false, so repeated stop calls are
        // harmless.
        sStopSync.compareAndSet(false, true);
    }

    public static boolean isStopSync() {
        // Reads the flag shared by every instance; resumeSync clears it again.
        return sStopSync.get();
    }

    public static void resumeSync() {
        // Clears the flag only if it was set, so resuming while sync is not stopped changes
        // nothing.
        sStopSync.compareAndSet(true, false);
    }


    /**
     * Lets other code report a stop state through the same isStopSync question that the static
     * flag answers.
     */
    public interface SyncStatus {
        public boolean isStopSync();
    }

    /**
     * For each category, adds the id of the first local mailbox whose name equals the category's
     * display name. The break keeps it to one id per category, and a category with no match adds
     * nothing. For example, categories Work and Home with mailboxes 3 Home and 5 Work give [5, 3],
     * in category order. TextUtils.equals treats two nulls as equal, so a null name matches a null
     * display name.
     */
    private static List<Long> getMailboxByLabels(ArrayList<MailboxInfo> localMailboxList, List<CategoryEntity> categories) {
        List<Long> mailboxIds = Lists.newArrayList();

        for (CategoryEntity category : categories) {
            for (MailboxInfo mailboxInfo : localMailboxList) {
                if (TextUtils.equals(mailboxInfo.getName(), category.getDisplayName())) {
                    mailboxIds.add(mailboxInfo.getId());
                    break;
                }
            }
        }

        return mailboxIds;
    }

    /**
     * Builds the per-account suffix from the account key, for example account 42 gives aimap_42.
     */
    private static String createSyncSuffix(long accountKey) {
        return "aimap_" + accountKey;
    }
}
