/*
 * Abstract base for a mail store back end. Subclasses must implement checkSettings and may
 * override the null, empty or no-op defaults for folders, status, quota, autodiscovery and
 * connection cleanup. The DomainFactory is fixed at construction. The context, account and
 * credentials are protected fields this class never assigns, so getAccount returns null until a
 * subclass sets mAccount. SyncResult carries the counts from one sync.
 */
package com.brivirix.hd3.domain.platform;

import android.content.Context;

import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.model.AutoDiscoverItemResult;
import com.brivirix.hd3.domain.model.IAutodiscoverMethod;
import com.brivirix.hd3.domain.model.MailboxUsage;
import com.brivirix.hd3.domain.model.RemoteMailboxInfo;
import com.brivirix.hd3.domain.model.ValidateResult;
import com.brivirix.hd3.domain.platform.cypher.SecureString;
import com.brivirix.hd3.domain.utils.mime.mail.Folder;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

public abstract class Store {

    /**
     * Mutable counters filled in during a sync; every field starts at zero or false.
     */
    public static class SyncResult {
        public int totalCount = 0;
        public int newEmail = 0;
        public int addCount = 0;
        public int updateCount = 0;
        public int deleteCount = 0;
        public int attachmentCount = 0;
        public boolean refreshFolderHierarchy = false;

        /**
         * Only newEmail decides notification; the added, updated and deleted counts do not affect
         * it.
         */
        public boolean isNewMailNotify() {
            return newEmail > 0;
        }

        public int getUpdateCount() {
            return updateCount;
        }

        public int getAddCount() {
            return addCount;
        }

        public int getDeleteCount() {
            return deleteCount;
        }

        public int getAttachmentCount() {
            return attachmentCount;
        }
    }

    static final HashMap<String, Class<? extends Store>> sStoreClasses =
        new HashMap<String, Class<? extends Store>>();

    protected Context mContext;
    protected AccountEntity mAccount;
    protected String mUsername;
    protected SecureString mPassword;
    protected final DomainFactory mDomainFactory;

    protected Store(DomainFactory factory) {
        this.mDomainFactory = factory;
    }

    public DomainFactory getDomainFactory() {
        return mDomainFactory;
    }

    public boolean requireCopyMessageToSentFolder() {
        // override it when necessary.
        return true;
    }

    public boolean canSyncFolderType(int type) {
        // By default only folder type 0 can be synced; stores that support more types override
        // this.
        return type == 0;
    }

    /**
     * The base returns null, so callers must handle a missing folder.
     */
    public Folder getFolder(String folderId) throws MessagingException {
        return null;
    }

    public abstract ValidateResult checkSettings(long accountId, boolean useTrace) throws MessagingException;

    public AutoDiscoverItemResult autoDiscover(Context context, IAutodiscoverMethod params) throws MessagingException {
        return null;
    }

    static Store newInstance(AccountEntity account) throws MessagingException {
        // Always throws, whatever the account, with the account's display name in the message.
        throw new MessagingException("Store#newInstance: Unknown scheme in "
                + account.getDisplayName());
    }

    public Folder[] updateFolders() throws MessagingException {
        // The base returns null rather than an empty array, so callers must check for null.
        return null;
    }

    public void closeConnections() {
    }

    public List<Pair<MailboxEntity, RemoteMailboxInfo>> fetchStatus(@NotNull List<? extends MailboxEntity> list) {
        // The base ignores the given list and reports no statuses.
        return Collections.emptyList();
    }

    /**
     * The account's storage quota, or null where the store has none.
     */
    public MailboxUsage getMailboxQuota() {
        return null;
    }

    public AccountEntity getAccount() {
        return this.mAccount;
    }

    public static final int FETCH_BODY_SANE_SUGGESTED_SIZE = 128000;
    /**
     * 15 * 1024 = 15360, far below the 128000 suggested for ordinary body fetches.
     */
    public static final int FETCH_SEARCH_BODY_SANE_SUGGESTED_SIZE = (15 * 1024);
}
