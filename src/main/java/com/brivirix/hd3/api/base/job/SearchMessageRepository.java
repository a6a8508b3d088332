/*
 * Turns one server search hit into an unsaved MessageEntity by choosing its mailbox key and
 * leaving the fields to EmailAdapterHelper.createMessage. The folder is the first account mailbox
 * whose server id equals the hit's collection id; when none matches, or the mailbox list or
 * collection id is missing, the account's search folder row is used. The collection id, loaded
 * flag and search keyword are then stamped on the copy.
 */
package com.brivirix.hd3.api.base.job;

import android.content.Context;

import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement.EmailProperties;
import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ClassElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.AttachmentsElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.BodyElement;
import com.brivirix.hd3.api.base.protocol.namespace.RightsManagement.RightsManagementLicenseElement;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.nfm.NFMVeritas;

import java.util.List;

/**
 * Builds the local copy of a message a server search found. The copy is filed under the folder it
 * came from when the account holds that folder, else under the account's search folder; the
 * caller saves it.
 */
public class SearchMessageRepository {
    private final Context mContext;
    private final DomainFactory mDomainFactory;

    public SearchMessageRepository(Context context, DomainFactory factory) {
        mContext = context;
        mDomainFactory = factory;
    }

    /**
     * The helper sets the account key and parses the fields; param supplies the hit and the
     * folders to match it against.
     */
    public MessageEntity createEmailItem(EmailAdapterHelper helper, Param param) {
        // -1 marks that no folder has been found yet; a matching mailbox's row id replaces it.
        long mailboxKey = -1L;
        if (param.mailboxes != null && param.collectionId != null) {
            for (MailboxEntity mailbox : param.mailboxes) {
                // With collection id "7" and mailboxes whose server ids are "5" and "7", the
                // second mailbox's row id is taken and the loop stops.
                if (param.collectionId.equals(mailbox.getServerId())) {
                    mailboxKey = mailbox.getId();
                    break;
                }
            }
        }
        if (mailboxKey == -1L) {
            // The search folder is looked up for param.account, while createMessage sets the
            // account key from the helper's own account.
            mailboxKey = mDomainFactory.getMailboxRepository().getSearchFolderRowId(param.account.getId());
        }
        MessageEntity message = helper.createMessage(param.serverId, mailboxKey, param.email, param.body,
                param.attachments, param.rightsManagementLicense);
        // The collection id is kept even when the search folder was chosen, so the folder the hit
        // came from stays known.
        message.setTmpCollectionId(param.collectionId);
        message.setFlagLoaded(param.flagLoaded);
        message.setSearchKeyword(param.searchKeyword);
        return message;
    }

    /**
     * One found message as the search returned it.
     */
    public static class Param {
        public final AccountEntity account;
        public final String serverId;
        public final String bodyType;
        public final ClassElement klass;
        public final String collectionId;
        public final EmailProperties email;
        public final BodyElement body;
        public final AttachmentsElement attachments;
        public final RightsManagementLicenseElement rightsManagementLicense;
        public final NFMVeritas veritas;
        /**
         * When null, createEmailItem files the hit into the search folder.
         */
        public final List<MailboxEntity> mailboxes;
        /**
         * Copied unchanged into the message's loaded flag.
         */
        public final int flagLoaded;
        public final boolean isSearchResult;
        public final String searchKeyword;
        public final boolean isDraft;
        public final boolean isPartial;
        public final boolean useAttachmentEncryption;

        public Param(AccountEntity account, String serverId, String bodyType, ClassElement klass, String collectionId,
                EmailProperties email, BodyElement body, AttachmentsElement attachments,
                RightsManagementLicenseElement rightsManagementLicense, NFMVeritas veritas,
                List<MailboxEntity> mailboxes, int flagLoaded, boolean isSearchResult, String searchKeyword,
                boolean isDraft, boolean isPartial, boolean useAttachmentEncryption) {
            this.account = account;
            this.serverId = serverId;
            this.bodyType = bodyType;
            this.klass = klass;
            this.collectionId = collectionId;
            this.email = email;
            this.body = body;
            this.attachments = attachments;
            this.rightsManagementLicense = rightsManagementLicense;
            this.veritas = veritas;
            this.mailboxes = mailboxes;
            this.flagLoaded = flagLoaded;
            this.isSearchResult = isSearchResult;
            this.searchKeyword = searchKeyword;
            this.isDraft = isDraft;
            this.isPartial = isPartial;
            this.useAttachmentEncryption = useAttachmentEncryption;
        }
    }
}
