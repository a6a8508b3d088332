/*
 * Builds an unsaved MessageEntity from the Email, body, attachments and rights-management parts of
 * one message's application data. The account given at construction fixes the account key of the
 * message and of every attachment, while each caller picks the mailbox key, so the sync adapter
 * files into its own folder and the search path into a matched or search folder. The From text is
 * split into address and display name, and protocol dates become epoch milliseconds, with 0 for a
 * missing or unreadable one.
 */
package com.brivirix.hd3.api.base.job;

import android.content.Context;

import com.brivirix.hd3.api.base.protocol.namespace.AirSync.ApplicationDataElement.EmailProperties;
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.AttachmentElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.AttachmentsElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.BodyElement;
import com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.TypeElement;
import com.brivirix.hd3.api.base.protocol.namespace.Calendar;
import com.brivirix.hd3.api.base.protocol.namespace.Email.ReadElement;
import com.brivirix.hd3.api.base.protocol.namespace.RightsManagement.RightsManagementLicenseElement;
import com.brivirix.hd3.api.base.protocol.namespace.ValueElement;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.AttachmentEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.nfm.NFMVeritas;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the Email application data of a synced or fetched message into a message entity (not yet
 * saved): its header fields, read state, conversation, body and attachments.
 */
public class EmailAdapterHelper {
    private final Context mContext;
    private final DomainFactory mDomainFactory;
    private final NFMVeritas mVeritas;
    private final AccountEntity mAccount;
    private final MailboxEntity mMailbox;
    private final List<MailboxEntity> mMailboxes;
    private final String mFrom;
    private final String mServerType;
    private final double mProtocolVersion;

    public EmailAdapterHelper(Context context, DomainFactory factory, NFMVeritas veritas, AccountEntity account,
            MailboxEntity mailbox, List<MailboxEntity> mailboxes, String from, String serverType,
            double protocolVersion) {
        mContext = context;
        mDomainFactory = factory;
        mVeritas = veritas;
        mAccount = account;
        mMailbox = mailbox;
        mMailboxes = mailboxes;
        mFrom = from;
        mServerType = serverType;
        mProtocolVersion = protocolVersion;
    }

    public AccountEntity getAccount() {
        return mAccount;
    }

    /**
     * The account's own address, the sender of what it sends.
     */
    public String getFrom() {
        return mFrom;
    }

    /**
     * Every part may be null: without email properties only the ids are set, without body data no
     * body or body type is set, and the attachment list is always set, empty when there are none,
     * so the attachment flag follows its size.
     */
    public MessageEntity createMessage(String serverId, long mailboxKey, EmailProperties email, BodyElement body,
            AttachmentsElement attachments, RightsManagementLicenseElement rightsManagementLicense) {
        MessageEntity message = mDomainFactory.getMessageRepository().createEmptyMessage();
        message.setAccountKey(mAccount.getId());
        message.setMailboxKey(mailboxKey);
        message.setServerId(serverId);

        if (email != null) {
            // The raw From text is kept whole and also split by address and displayName; for
            // "\"Sales Desk\" <desk>" the address becomes "desk" and the display name "Sales
            // Desk".
            message.setFrom(text(email.mFrom));
            message.setFromAddress(address(text(email.mFrom)));
            message.setDisplayName(displayName(text(email.mFrom)));
            message.setTo(text(email.mTo));
            message.setCc(text(email.mCc));
            message.setBcc(text(email.mBcc));
            message.setReplyTo(text(email.mReplyTo));
            message.setSubject(text(email.mSubject));
            // Read only when the element is present and equals READ; a missing element leaves the
            // message unread.
            message.setFlagRead(email.mRead != null && email.mRead.enumValue() == ReadElement.READ.enumValue());
            message.setTimeStamp(time(text(email.mDateReceived)));
            // Priority stays at the entity's default when importance is absent.
            if (email.mImportance != null) {
                message.setPriority(email.mImportance.value());
            }
            if (email.mCategories != null) {
                // Category names are joined by commas with no spaces, so Red and Blue become
                // "Red,Blue".
                message.setCategories(String.join(",", Calendar.CategoriesElement.toStringList(email.mCategories.mCategory)));
            }
            message.setConversationId(text(email.mConversationId));
            message.setConversationIndex(text(email.mConversationIndex));
            message.setThreadTopic(email.mThreadTopic);
            message.setSnippet(email.mSnippet);
            message.setHistoryId(email.mHistoryId);
            message.setInboxCategory(email.mInboxCategory);
            message.setServerMessageId(email.mMessageId);
        }

        if (body != null && body.mData != null) {
            // Only an HTML type fills the HTML field; any other type, including a missing one,
            // puts the data in the text field, and a missing type is recorded as PLAIN.
            boolean html = body.mType != null && body.mType.enumValue() == TypeElement.HTML.enumValue();
            message.setBodyType(body.mType == null ? TypeElement.PLAIN.enumValue() : body.mType.enumValue());
            if (html) {
                message.setHtml(body.mData.value());
            } else {
                message.setText(body.mData.value());
            }
        }

        List<AttachmentEntity> entities = new ArrayList<>();
        if (attachments != null && attachments.mAttachment != null) {
            for (AttachmentElement attachment : attachments.mAttachment) {
                entities.add(createAttachment(attachment));
            }
        }
        message.setAttachments(entities);
        message.setFlagAttachment(!entities.isEmpty());

        if (rightsManagementLicense != null) {
            message.setIrmId(text(rightsManagementLicense.mTemplateId));
            message.setIrmName(text(rightsManagementLicense.mTemplateName));
            message.setIrmDescription(text(rightsManagementLicense.mTemplateDescription));
            message.setIrmContentOwner(text(rightsManagementLicense.mContentOwner));
            // The expiry goes through the same date parser, so a license without one gets 0.
            message.setIrmExpiryDate(time(text(rightsManagementLicense.mContentExpiryDate)));
        }
        return message;
    }

    /**
     * Builds one unsaved attachment under the helper's account; createMessage collects it into the
     * message's list.
     */
    private AttachmentEntity createAttachment(AttachmentElement element) {
        AttachmentEntity attachment = mDomainFactory.getAttachmentRepository().createEmptyAttachment();
        attachment.setAccountKey(mAccount.getId());
        attachment.setFileName(text(element.mDisplayName));
        attachment.setMimeType(text(element.mContentType));
        attachment.setContentId(text(element.mContentId));
        attachment.setLocation(text(element.mFileReference));
        attachment.setEwsAttachmentId(text(element.mEwsId));
        attachment.setWebUrl(text(element.mUrl));
        // A missing estimated size becomes 0 and a negative one is raised to 0, so -5 stores 0.
        attachment.setSize(element.mEstimatedDataSize == null ? 0 : Math.max(0, element.mEstimatedDataSize.intValue()));
        return attachment;
    }

    /**
     * Null-safe read of a value element, so every optional field of the protocol tree maps to
     * null.
     */
    private static String text(ValueElement element) {
        return element == null ? null : element.value();
    }

    /**
     * The address of "Name <address>", or the whole text when it has no angle brackets.
     */
    static String address(String from) {
        if (from == null) {
            return null;
        }
        // Uses the last brackets, so "a <b> <c>" yields "c"; a '>' before the last '<', or no
        // brackets at all, falls back to the whole trimmed text.
        int start = from.lastIndexOf('<');
        int end = from.lastIndexOf('>');
        return start >= 0 && end > start ? from.substring(start + 1, end).trim() : from.trim();
    }

    private static String displayName(String from) {
        if (from == null) {
            return null;
        }
        int start = from.lastIndexOf('<');
        // start must be above 0, so text that begins with '<' or has none gets no name; quotes are
        // removed, and an empty name falls back to the address, so "<desk>" gives "desk".
        String name = start > 0 ? from.substring(0, start).trim().replace("\"", "") : "";
        return name.isEmpty() ? address(from) : name;
    }

    /**
     * Milliseconds of an ActiveSync date ("2024-05-01T10:00:00.000Z"); 0 when there is none.
     */
    private static long time(String value) {
        if (value == null) {
            return 0L;
        }
        try {
            return Instant.parse(value).toEpochMilli();
        } catch (DateTimeParseException e) {
            return 0L;
        }
    }
}
