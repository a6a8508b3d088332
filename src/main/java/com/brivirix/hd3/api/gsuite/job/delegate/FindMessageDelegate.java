/*
 * Fetches a single Gmail message by server id and stores it locally as a search result. findItem
 * loads the account's mailbox list and passes a one-element message list to fetchItem, which runs
 * a GmailJobFetchSearchItem and returns its parsed results or an empty list. Each result is then
 * converted to a MessageEntity by SearchMessageRepository through an EmailAdapterHelper and placed
 * in the account's search folder as a Gmail message, and all entities are saved in one call. The
 * repositories, compliance handle and attachment-encryption flag are resolved once in the
 * constructor and reused for every lookup.
 */
package com.brivirix.hd3.api.gsuite.job.delegate;

import android.content.Context;

import com.google.api.services.gmail.model.Message;
import com.google.common.collect.Lists;
import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.base.job.EmailAdapterHelper;
import com.brivirix.hd3.api.base.job.SearchMessageRepository;
import com.brivirix.hd3.api.base.protocol.command.CommandInterruptStatus;
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.AttachmentsElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.BodyElement;
import com.brivirix.hd3.api.base.protocol.namespace.RightsManagement.RightsManagementLicenseElement;
import com.brivirix.hd3.api.gsuite.job.GmailJobFetchSearchItem;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.manager.ComplianceManager;
import com.brivirix.hd3.domain.model.GmailAllMailId;
import com.brivirix.hd3.domain.model.MessageType;
import com.brivirix.hd3.domain.repository.MailboxRepository;
import com.brivirix.hd3.domain.repository.MessageRepository;
import com.brivirix.nfm.NFMVeritas;

import java.util.List;
import java.util.Properties;

public class FindMessageDelegate {

    private static final String TAG = "FindMessageDelegate";
    private final Context context;
    private final DomainFactory domainFactory;
    private final NFMVeritas veritas;
    private final AccountEntity account;
    private final MailboxRepository mailboxRepository;
    private final MessageRepository messageRepository;
    private final CommandNotifier notifier;
    private final CommandInterruptStatus interruptStatus;
    private final SearchMessageRepository searchMessageRepo;
    private final boolean useAttachmentEncryption;

    /**
     * The compliance manager supplies two things here: the per-account veritas handle that goes
     * into every conversion, and the flag that decides whether attachments use in-app encryption.
     */
    public FindMessageDelegate(Context context,
                               DomainFactory domainFactory,
                               CommandNotifier notifier,
                               CommandInterruptStatus interruptStatus,
                               AccountEntity account) {
        this.context = context;
        this.domainFactory = domainFactory;
        this.mailboxRepository = domainFactory.getMailboxRepository();
        this.messageRepository = domainFactory.getMessageRepository();
        this.account = account;
        this.notifier = notifier;
        this.interruptStatus = interruptStatus;
        this.searchMessageRepo = new SearchMessageRepository(context, domainFactory);

        ComplianceManager complianceManager = domainFactory.getComplianceManager();
        this.veritas = complianceManager.getVeritas(account);
        this.useAttachmentEncryption = complianceManager.needInAppEncryption();
    }

    /**
     * Returns false only when the fetch yields no results; otherwise it saves every result and
     * returns true. Exceptions from conversion or saving are not caught here.
     */
    public boolean findItem(String serverId) {
        List<MailboxEntity> mailboxEntities = mailboxRepository.getMailboxReference(account.getId(), true);
        // Only the id is set on the request message, which is all the fetch job receives to
        // identify it.
        Message message = new Message().setId(serverId);
        List<Message> syncItemIds = Lists.newArrayList(message);
        List<MessageEntity> newEmails = Lists.newArrayList();

        List<GmailJobFetchSearchItem.FetchResult> fetchResults = fetchItem(syncItemIds);

        // Both a null and the empty list that fetchItem returns on failure are treated as not
        // found.
        if (fetchResults == null || fetchResults.isEmpty()) {
            return false;
        }

        // The protocol version string is parsed as a double, and a value that is not numeric
        // throws NumberFormatException out of findItem.
        EmailAdapterHelper adapterHelper = new EmailAdapterHelper(context, domainFactory, veritas,
                account, null, null,
                account.getEmailAddress(), account.getServerType(),
                Double.parseDouble(account.getProtocolVersion()));

        // Looked up once, so every saved message lands in the same search folder row.
        long searchMailboxId = mailboxRepository.getSearchFolderRowId(account.getId());

        for (GmailJobFetchSearchItem.FetchResult result : fetchResults) {
            ApplicationDataElement.EmailProperties email = result.getEmail();
            BodyElement body = result.getBody();
            AttachmentsElement attachments = result.getAttachments();
            RightsManagementLicenseElement rmLicense = result.getRmLicense();

            SearchMessageRepository.Param param = new SearchMessageRepository.Param(
                    account, serverId, "2", ClassElement.EMAIL, result.getCollectionId(),
                    email, body, attachments, rmLicense, veritas, mailboxEntities, 0,
                    true, null, false, false, useAttachmentEncryption);

            MessageEntity newEmail = searchMessageRepo.createEmailItem(adapterHelper, param);

            // These setters overwrite what createEmailItem produced. The message lives in the
            // search folder, keeps the requested server id, and records the account's all-mail
            // mailbox, derived from the account id, as its source.
            newEmail.setMessageType(MessageType.Gmail);
            newEmail.setAccountKey(account.getId());
            newEmail.setMailboxKey(searchMailboxId);
            newEmail.setServerId(serverId);
            newEmail.setSourceMailboxKey(GmailAllMailId.createMailboxId(account.getId()));

            newEmails.add(newEmail);
        }

        // All results are saved together after the loop, so nothing is stored when a conversion
        // throws partway.
        messageRepository.save(newEmails);

        return true;
    }

    /**
     * Returns the job's fetch results only when run reports status 0. A non-zero status is logged
     * and any exception is printed, and both cases return an empty list, so callers cannot tell a
     * failure from an empty result.
     */
    private List<GmailJobFetchSearchItem.FetchResult> fetchItem(List<Message> messages) {
        // An empty request skips creating and running the job.
        if (messages.isEmpty()) {
            return Lists.newArrayList();
        }

        try {
            GmailJobFetchSearchItem fetchJob = new GmailJobFetchSearchItem(context,
                    notifier, interruptStatus, domainFactory, messages);
            int status = fetchJob.run(account, (Properties) null);

            if (status == 0) {
                return fetchJob.getFetchResult();
            } else {
                LogTimber.tag(TAG).i("Fetch failed... " + status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Lists.newArrayList();
    }
}
