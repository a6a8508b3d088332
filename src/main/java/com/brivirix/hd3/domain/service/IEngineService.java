/*
 * Declares the mail engine operations the domain layer calls, most of them keyed by a long account
 * id. They cover host validation, sync control, folder management, search, sending, meeting
 * responses, out-of-office settings, certificate checks, autodiscover and shared-folder
 * operations. Results come back as booleans, int codes, Bundles or domain models. Attachment
 * loading is the exception: it reports through an IEmailServiceCallback instead of returning a
 * value.
 */
package com.brivirix.hd3.domain.service;

import android.os.Bundle;

import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.HostAuthEntity;
import com.brivirix.hd3.domain.entity.OOFContentEntity;
import com.brivirix.hd3.domain.model.AutoDiscoverItemResult;
import com.brivirix.hd3.domain.model.AutodiscoverParams;
import com.brivirix.hd3.domain.model.ExchangeMeetingMessage;
import com.brivirix.hd3.domain.model.ExchangeOOFContent;
import com.brivirix.hd3.domain.model.MailboxUsage;
import com.brivirix.hd3.domain.model.SearchParams;
import com.brivirix.hd3.domain.model.SharingMetadata;
import com.brivirix.hd3.domain.model.ValidateResult;
import com.brivirix.hd3.domain.platform.cypher.file.IFile;

import java.io.File;

import kotlin.Pair;

public interface IEngineService {
    ValidateResult validate(String protocol, HostAuthEntity HostAuthEntity, long prev);

    // Sync Control
    void startSync(long accountId, boolean sync, int command);
    void stopSync(long accountId);
    void loadMore(long folderId);
    /**
     * Returns nothing, so status and progress can reach the caller only through the callback's
     * loadAttachmentStatus.
     */
    void loadAttachment(IEmailServiceCallback callback, long messageId, boolean foreground);
    void updateFolderList(long accountId);
    int loadFolderList(long accountId);
    /**
     * Folders are addressed here by server id strings, and renameFolder takes both the old and the
     * new one.
     */
    boolean createFolder(long accountId, String serverId);
    boolean deleteFolder(long accountId, String serverId);
    boolean renameFolder(long accountId, String oldServerId, String serverId);
    void setLogging(int flags);
    void hostChanged(long accountId);
    boolean sendMeetingResponse(long messageId, long accountId, int response);

    int searchMessages(long accountId, SearchParams searchParams, long destFolderId);

    int onlineSearchEvents(long accountId, SearchParams searchParams, long callbackId);

    void sendMail(long accountId);

    int getCapabilities(AccountEntity account);

    void serviceUpdated(String accountUuid);

    void nxStopAttachmentLoading(long attachmentId);

    /**
     * Unlike sendMeetingResponse, which takes only ids and an int response, this variant also
     * carries a message flag, an EML blob id, a status and the full ExchangeMeetingMessage.
     */
    boolean nxSendMeetingResponse(int messageFlag, long accountId, long messageId, long emlFileBlobId,
                                  int status, ExchangeMeetingMessage msg);

    boolean importMessages(long accountId, long folderId, File directory);

    /**
     * Reads the account's mailbox quota (usage) from its server; null when it cannot be read.
     */
    MailboxUsage retrieveMailboxUsages(long accountId);

    void nxRequestSyncPending(long accountId);

    boolean nxRemoveAccount(long accountId);

    int nxSetOOF(long accountId, OOFContentEntity OOFContent);

    /**
     * Returns an int code paired with the out-of-office content, rather than the content alone.
     */
    Pair<Integer, ExchangeOOFContent> nxGetOOF(long accountId, boolean diagnostics);

    void nxSendMail(long accountId, long messageId);

    int nxRecoveryPassword(long accountId, String password);

    Bundle nxGetUserInformation(long accountId);

    int nxEnableOutboundSMS(long accountId, boolean enable);

    int nxEmptyFolderContents(long accountId, long folderId, boolean isRecursive);

    void nxNotifyClientCertificate(String nxCertificateId);

    Bundle nxValidateCerts(long accountId, String[] hosts, String[] cBundle, boolean validateOnly);

    void nxReloadResource();

    String nxGetServerSupportedEasVersion(long accountId);

    int nxMoveAlways(long accountId, long protocolId, long messageId);

    boolean nxGetMessageHeader(long accountId, long attachmentId);

    /**
     * Returns the message as an IFile, the same file abstraction the S/MIME interfaces read and
     * write.
     */
    IFile nxExportEmail(long messageId, long accountId);

    boolean nxFetchBody(long accountId, long uiCallback, boolean updatePreview);

    AutoDiscoverItemResult nxAutoDiscover(AutodiscoverParams params);

    boolean findMessage(long accountId, String messageId);

    /**
     * This and the following EWS calls return Bundles rather than typed models, so callers must
     * read results by key.
     */
    Bundle nxEwsValidate(long accountId, String protocol, boolean setup);

    Bundle nxEwsBrowseSharedFolderList(long accountId, int delegate, boolean autoAccept);

    Bundle nxEwsUpdateSharedCalendarFolderListWithSharer(long accountId, String smtp);

    Bundle nxEwsAcceptSharingInvitation(long accountId, SharingMetadata sharingMetadata);

    Bundle nxEwsAddShareMailbox(long accountId, String smtp);

    int nxEwsFetchInlineImage(long accountId, long uiCallback);

    int nxEnterpriseVaultShortcut(long accountId, long messageId);

    /**
     * Keyed by folder id rather than account id, like loadMore.
     */
    long getServerTotalMessageCount(long folderId);
}
