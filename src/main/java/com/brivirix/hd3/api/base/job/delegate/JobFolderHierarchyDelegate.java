/*
 * Applies one FolderSync response to local folders in a fixed order: status check, deletes, adds,
 * updates, parent-key repair, sync-key save, then the callback. Adds and updates share saveFolder,
 * which creates the mailbox when its server id is unknown and updates it otherwise, collecting the
 * created ones for the callback. An interrupt status checked before every element can stop the run
 * midway, keeping the folders written so far but not the new sync key. The two type-mapping
 * methods translate between ActiveSync folder types and local mailbox types.
 */
package com.brivirix.hd3.api.base.job.delegate;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.base.protocol.command.CommandInterruptStatus;
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.AddElement;
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.ChangesElement;
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.DeleteElement;
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.FolderElement;
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.FolderSyncElement;
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.StatusElement;
import com.brivirix.hd3.api.base.protocol.namespace.FolderHierarchy.UpdateElement;
import com.brivirix.hd3.api.base.protocol.namespace.TopLevelElement;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.entity.consts.MailboxType;
import com.brivirix.hd3.domain.model.FolderAttribute;
import com.brivirix.hd3.domain.repository.AccountRepository;
import com.brivirix.hd3.domain.repository.MailboxRepository;
import com.brivirix.hd3.domain.status.FolderTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies a FolderSync result to the account's local folders: deleted folders are removed, added
 * ones created and changed ones updated through the mailbox repository, and the new folder sync
 * key is stored on the account. Every protocol's folder job builds the FolderSync element and
 * hands it here.
 */
public class JobFolderHierarchyDelegate {
    private static final String TAG = "FolderHierarchy";

    /**
     * What parseElement returns when the interrupt status stopped it before the end; the sync
     * key then stays as it was, so the next folder sync starts over.
     */
    public static final int STATUS_INTERRUPTED = 131086;

    /**
     * Mailbox flags2 bit of a folder that is a Gmail label.
     */
    private static final int FLAGS2_GMAIL_LABEL = 512;

    /**
     * Told which folders a folder sync created, once the sync key is stored.
     */
    public interface Callback {
        void onFolderSyncCompleted(AccountEntity account, List<MailboxEntity> createdMailboxes);
    }

    private final AccountEntity mAccount;
    private final String mHostAddress;
    private final MailboxRepository mMailboxRepository;
    private final AccountRepository mAccountRepository;
    private final Callback mCallback;
    private final CommandInterruptStatus mInterruptStatus;

    public JobFolderHierarchyDelegate(AccountEntity account, String hostAddress, DomainFactory factory,
            Callback callback, CommandInterruptStatus interruptStatus) {
        mAccount = account;
        mHostAddress = hostAddress;
        mMailboxRepository = factory.getMailboxRepository();
        mAccountRepository = factory.getAccountRepository();
        mCallback = callback;
        mInterruptStatus = interruptStatus;
    }

    /**
     * Applies a FolderSync element and returns its status (1 for success).
     */
    public int parseElement(TopLevelElement element) {
        // Anything but a FolderSync element is a caller error and throws instead of returning a
        // status.
        if (!(element instanceof FolderSyncElement)) {
            throw new IllegalArgumentException("not a FolderSync: " + element);
        }
        FolderSyncElement folderSync = (FolderSyncElement) element;
        // A missing status counts as success; any other status is logged and returned with nothing
        // applied and the sync key untouched.
        int status = folderSync.mStatus == null ? StatusElement.SUCCESS.enumValue() : folderSync.mStatus.enumValue();
        if (status != StatusElement.SUCCESS.enumValue()) {
            LogTimber.tag(TAG, mAccount.getId()).w("FolderSync status %d from %s", status, mHostAddress);
            return status;
        }

        List<MailboxEntity> created = new ArrayList<>();
        ChangesElement changes = folderSync.mChanges;
        if (changes != null) {
            // Deletes go first, so that a folder the server deleted and added again under the same
            // id comes back as a new folder.
            if (changes.mDelete != null) {
                for (DeleteElement delete : changes.mDelete) {
                    if (isInterrupted()) {
                        // Returning here skips the parent-key repair, the sync key and the
                        // callback, though folders handled before this point stay written.
                        return STATUS_INTERRUPTED;
                    }
                    MailboxEntity mailbox = findMailbox(delete.mServerId == null ? null : delete.mServerId.value());
                    if (mailbox != null) {
                        // The account's current sync key is passed, since the new one is stored
                        // only after all changes.
                        mMailboxRepository.deleteMailbox(mAccount, mailbox, mAccount.getSyncKey());
                    }
                }
            }
            if (changes.mAdd != null) {
                for (AddElement add : changes.mAdd) {
                    if (isInterrupted()) {
                        return STATUS_INTERRUPTED;
                    }
                    // An add for a server id the account already holds updates that folder instead
                    // of creating a second one.
                    saveFolder(add, created);
                }
            }
            if (changes.mUpdate != null) {
                for (UpdateElement update : changes.mUpdate) {
                    if (isInterrupted()) {
                        return STATUS_INTERRUPTED;
                    }
                    // Likewise, an update for an unknown server id creates the folder and counts
                    // it as created.
                    saveFolder(update, created);
                }
            }
            // Runs once after every add and update, so all folders of the response exist first; it
            // is skipped when the response has no changes.
            mMailboxRepository.fixUpParentKeyWithAccount(mAccount);
        }

        String syncKey = folderSync.mSyncKey == null ? null : folderSync.mSyncKey.value();
        // The key is written to the in-memory account and to the repository only when present and
        // different from the stored one.
        if (syncKey != null && !syncKey.equals(mAccount.getSyncKey())) {
            mAccount.setSyncKey(syncKey);
            mAccountRepository.updateSyncKey(mAccount, syncKey);
        }
        LogTimber.tag(TAG, mAccount.getId()).i("FolderSync applied: %d created", created.size());
        if (mCallback != null) {
            // Called only after a full successful run, also when no folder was created, with an
            // empty list then.
            mCallback.onFolderSyncCompleted(mAccount, created);
        }
        return status;
    }

    /**
     * Writes one added or changed folder; a folder the account does not hold yet is created.
     */
    private void saveFolder(FolderElement folder, List<MailboxEntity> created) {
        // A folder element without a server id can't be matched or stored and is skipped.
        String serverId = folder.mServerId == null ? null : folder.mServerId.value();
        if (serverId == null) {
            return;
        }
        MailboxEntity mailbox = findMailbox(serverId);
        boolean isNew = mailbox == null;
        if (isNew) {
            mailbox = mMailboxRepository.createEmptyMailbox();
            mailbox.setAccountKey(mAccount.getId());
            mailbox.setServerId(serverId);
            // Only new folders get sync interval 0; existing ones keep theirs.
            mailbox.setSyncInterval(0);
        }

        String displayName = folder.mDisplayName == null ? null : folder.mDisplayName.value();
        // The display name is always overwritten, with null when missing; the short name falls
        // back to it, and a missing parent id is written as "0".
        mailbox.setDisplayName(displayName);
        mailbox.setShortDisplayName(folder.mShortName == null ? displayName : folder.mShortName.value());
        mailbox.setParentServerId(folder.mParentId == null ? "0" : folder.mParentId.value());
        if (folder.mType != null) {
            // Without a type element the type stays as created or stored, yet visibility is still
            // recomputed from it: visible only when below TYPE_NOT_EMAIL.
            mailbox.setType(getEASTypeToMailboxType(folder.mType.intValue(), serverId));
        }
        mailbox.setFlagVisible(mailbox.getType() < MailboxType.TYPE_NOT_EMAIL);
        // Permission, EWS, G Suite, DAV and color data are replaced only when the element carries
        // them, so an update without them keeps the stored values.
        if (folder.mPermission != null) {
            mailbox.setPermission(folder.mPermission);
        }
        if (folder.mEwsInfo != null) {
            mailbox.setEwsInfo(folder.mEwsInfo);
        }
        if (folder.mExtraGSuite != null) {
            mailbox.setExtraGSuite(folder.mExtraGSuite);
        }
        if (folder.mExtraDav != null) {
            mailbox.setExtraDav(folder.mExtraDav);
        }
        if (folder.mColor != null) {
            mailbox.setColor(folder.mColor);
        }
        if (folder.mAttribute == FolderAttribute.GmailAttr) {
            // The Gmail label bit is only ever set here, never cleared, even when a later update
            // lacks the attribute.
            mailbox.setFlags2(mailbox.getFlags2() | FLAGS2_GMAIL_LABEL);
        }

        if (isNew) {
            mMailboxRepository.createFolder(mailbox);
            created.add(mailbox);
        } else {
            mMailboxRepository.update(mailbox);
        }
    }

    private MailboxEntity findMailbox(String serverId) {
        // A null server id returns null without a repository lookup.
        return serverId == null ? null : mMailboxRepository.findMailbox(mAccount.getId(), serverId);
    }

    private boolean isInterrupted() {
        // Without an interrupt status the run is never interrupted; either the interrupted or the
        // stopped state ends it.
        return mInterruptStatus != null && (mInterruptStatus.isInterrupted() || mInterruptStatus.isStopped());
    }

    /**
     * The ActiveSync folder type (FolderTypes) that stands for a local mailbox type.
     */
    public int getMailboxTypeToEASType(int mailboxType) {
        FolderTypes type;
        switch (mailboxType) {
            case MailboxType.TYPE_INBOX: type = FolderTypes.DEFAULT_INBOX; break;
            case MailboxType.TYPE_DRAFTS: type = FolderTypes.DEFAULT_DRAFT; break;
            case MailboxType.TYPE_TRASH: type = FolderTypes.DEFAULT_DELETED; break;
            case MailboxType.TYPE_SENT: type = FolderTypes.DEFAULT_SENT_ITEMS; break;
            case MailboxType.TYPE_OUTBOX: type = FolderTypes.DEFAULT_OUTBOX; break;
            case MailboxType.TYPE_TASKS: type = FolderTypes.DEFAULT_TASKS; break;
            case MailboxType.TYPE_CALENDAR: type = FolderTypes.DEFAULT_CALENDAR; break;
            case MailboxType.TYPE_CONTACTS: type = FolderTypes.DEFAULT_CONTACTS; break;
            case MailboxType.TYPE_NOTES: type = FolderTypes.DEFAULT_NOTES; break;
            case MailboxType.TYPE_USER_CALENDAR: type = FolderTypes.USER_CREATED_CALENDAR; break;
            case MailboxType.TYPE_USER_CONTACTS: type = FolderTypes.USER_CREATED_CONTACTS; break;
            case MailboxType.TYPE_USER_TASKS: type = FolderTypes.USER_CREATED_TASKS; break;
            case MailboxType.TYPE_USER_NOTES: type = FolderTypes.USER_CREATED_NOTES; break;
            // The mapping isn't one-to-one: TYPE_UNKNOWN goes to USER_CREATED_GENERIC, which
            // getEASTypeToMailboxType turns back into TYPE_UNKNOWN through its default.
            case MailboxType.TYPE_UNKNOWN: type = FolderTypes.USER_CREATED_GENERIC; break;
            case MailboxType.TYPE_JUNK: type = FolderTypes.JUNK_TYPE; break;
            case MailboxType.TYPE_ARCHIVE: type = FolderTypes.ARCHIVE_TYPE; break;
            case MailboxType.TYPE_IMPORTANT: type = FolderTypes.IMPORTANT_TYPE; break;
            case MailboxType.TYPE_GMAIL_ALL_MAIL: type = FolderTypes.GMAIL_ALL_MAIL_TYPE; break;
            default:
                // Every type without its own case, such as TYPE_MAIL, maps to USER_CREATED_MAIL
                // unless it is an inbox category.
                type = MailboxType.isInboxCategory(mailboxType)
                        ? FolderTypes.INBOX_CATEGORY_TYPE : FolderTypes.USER_CREATED_MAIL;
                break;
        }
        return type.getValue();
    }

    /**
     * The local mailbox type for an ActiveSync folder type; an inbox category takes its type from
     * the label's id.
     */
    private int getEASTypeToMailboxType(int easType, String serverId) {
        switch (FolderTypes.of(easType)) {
            case DEFAULT_INBOX: return MailboxType.TYPE_INBOX;
            case DEFAULT_DRAFT: return MailboxType.TYPE_DRAFTS;
            case DEFAULT_DELETED: return MailboxType.TYPE_TRASH;
            case DEFAULT_SENT_ITEMS: return MailboxType.TYPE_SENT;
            case DEFAULT_OUTBOX: return MailboxType.TYPE_OUTBOX;
            case DEFAULT_TASKS: return MailboxType.TYPE_TASKS;
            case DEFAULT_CALENDAR: return MailboxType.TYPE_CALENDAR;
            case DEFAULT_CONTACTS: return MailboxType.TYPE_CONTACTS;
            case DEFAULT_NOTES: return MailboxType.TYPE_NOTES;
            case USER_CREATED_MAIL: return MailboxType.TYPE_MAIL;
            case USER_CREATED_CALENDAR: return MailboxType.TYPE_USER_CALENDAR;
            case USER_CREATED_CONTACTS: return MailboxType.TYPE_USER_CONTACTS;
            case USER_CREATED_TASKS: return MailboxType.TYPE_USER_TASKS;
            case USER_CREATED_NOTES: return MailboxType.TYPE_USER_NOTES;
            case JUNK_TYPE: return MailboxType.TYPE_JUNK;
            case ARCHIVE_TYPE: return MailboxType.TYPE_ARCHIVE;
            case IMPORTANT_TYPE: return MailboxType.TYPE_IMPORTANT;
            case GMAIL_ALL_MAIL_TYPE: return MailboxType.TYPE_GMAIL_ALL_MAIL;
            // Many local inbox-category types share this one ActiveSync type, so the repository
            // infers the local type from the folder's server id.
            case INBOX_CATEGORY_TYPE: return mMailboxRepository.inferMailboxTypeFromName(serverId);
            // ActiveSync types without a case, such as USER_CREATED_GENERIC, become TYPE_UNKNOWN.
            default: return MailboxType.TYPE_UNKNOWN;
        }
    }
}
