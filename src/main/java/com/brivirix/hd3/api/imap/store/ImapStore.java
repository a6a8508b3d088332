/*
 * Keeps a pool of logged-in IMAP connections for one account and runs folder listing, STATUS,
 * QUOTA and login checks over them. getConnection hands out a pooled connection that still answers
 * NOOP, or opens a new one with the password or OAuth access token. The first new connection also
 * records the namespace prefix and separator. Callers must give each connection back through
 * poolConnection, usually in a finally block, or it is never reused. checkSettings uses its own
 * unpooled connection, and closeConnections logs out only those connections sitting in the pool.
 */
package com.brivirix.hd3.api.imap.store;

import android.content.Context;
import android.text.TextUtils;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.imap.ImapUtils;
import com.brivirix.hd3.api.imap.store.imap.ImapConnection;
import com.brivirix.hd3.api.imap.store.imap.ImapList;
import com.brivirix.hd3.api.imap.store.imap.ImapResponse;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.CredentialEntity;
import com.brivirix.hd3.domain.entity.HostAuthEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.model.MailboxUsage;
import com.brivirix.hd3.domain.model.RemoteMailboxInfo;
import com.brivirix.hd3.domain.model.ValidateResult;
import com.brivirix.hd3.domain.platform.Store;
import com.brivirix.hd3.domain.repository.MailboxRepository;
import com.brivirix.hd3.domain.utils.mime.mail.Folder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import kotlin.Pair;

/**
 * The IMAP store of one account: a pool of logged-in connections to the server its receive host
 * auth names, the folders on it (LIST, written into the account's mailboxes), STATUS and QUOTA.
 */
public class ImapStore extends Store {
    private static final String TAG = "ImapStore";

    private final HostAuthEntity mHostAuth;
    /**
     * Lock-free queue, so several threads may take and return connections; a connection is in here
     * only while nobody is using it.
     */
    private final ConcurrentLinkedQueue<ImapConnection> mConnectionPool = new ConcurrentLinkedQueue<>();
    /**
     * Null means not learned yet; getConnection fills both fields from a newly opened connection,
     * and loadPathSeparator may fill the separator.
     */
    private String mPathPrefix;
    private String mPathSeparator;

    public ImapStore(Context context, DomainFactory factory, AccountEntity account) throws MessagingException {
        // Uses the account's receive host auth when it has one, otherwise asks the account
        // repository for one.
        this(context, factory, account, account.getHostAuthRecv() != null
                ? account.getHostAuthRecv()
                : factory.getAccountRepository().getOrCreateHostAuthRecv(account));
    }

    /**
     * A store for the given host auth, which need not be saved yet (account set-up checks it).
     */
    public ImapStore(Context context, DomainFactory factory, AccountEntity account, HostAuthEntity hostAuth)
            throws MessagingException {
        super(factory);
        // Rejects a missing host or empty address before any connection is attempted.
        if (hostAuth == null || TextUtils.isEmpty(hostAuth.getAddress())) {
            throw new MessagingException("ImapStore: no IMAP server for the account");
        }
        mContext = context;
        mAccount = account;
        mHostAuth = hostAuth;
        mUsername = hostAuth.getLoginId();
        mPassword = hostAuth.getPassword();
    }

    /**
     * A logged-in connection from the pool, or a new one.
     */
    public ImapConnection getConnection() throws MessagingException {
        ImapConnection connection;
        // Drains the pool until a live connection answers NOOP. Closed ones are simply dropped,
        // and ones whose NOOP fails are closed; if none survive, a new connection is opened below.
        while ((connection = mConnectionPool.poll()) != null) {
            if (connection.isOpen()) {
                try {
                    connection.executeSimpleCommand("NOOP");
                    return connection;
                } catch (MessagingException e) {
                    connection.close();
                }
            }
        }
        connection = new ImapConnection(mHostAuth, mUsername, secret());
        connection.open();
        // Re-checked on every new connection while the prefix is still null, so a later connection
        // can supply it.
        if (mPathPrefix == null) {
            mPathPrefix = connection.getNamespacePrefix();
            mPathSeparator = connection.getNamespaceSeparator();
        }
        return connection;
    }

    /**
     * OAuth host auths log in with the stored access token when there is one; otherwise the
     * password is used, or an empty string when there is no password.
     */
    private String secret() {
        if (mHostAuth.isOAuthType()) {
            CredentialEntity credential = mDomainFactory.getHostAuthRepository().getCredential(mHostAuth, false);
            if (credential != null && credential.getAccessToken() != null) {
                return credential.getAccessToken().toInsecureString();
            }
        }
        return mPassword != null ? mPassword.toInsecureString() : "";
    }

    /**
     * Gives a connection back for reuse; one that is closed or in an odd state is dropped.
     */
    public void poolConnection(ImapConnection connection) {
        // Null is accepted so finally blocks can pass a connection that was never obtained.
        if (connection != null && connection.isOpen()) {
            mConnectionPool.add(connection);
        }
    }

    /**
     * The personal namespace prefix (e.g. "INBOX."), "" when the server has none.
     */
    public String getPathPrefix() {
        // Opens or borrows a connection only for its side effect of recording the prefix, then
        // returns it to the pool.
        if (mPathPrefix == null) {
            try {
                poolConnection(getConnection());
            } catch (MessagingException e) {
                LogTimber.tag(TAG).w("getPathPrefix: %s", e.getMessage());
            }
        }
        return mPathPrefix == null ? "" : mPathPrefix;
    }

    /**
     * The hierarchy separator that the server names (LIST "" ""), or null when it has none.
     */
    public String loadPathSeparator() {
        if (mPathSeparator == null) {
            ImapConnection connection = null;
            try {
                connection = getConnection();
                // In a LIST reply the item at index 2 is the hierarchy delimiter; "NIL" means the
                // server has none, kept as null.
                for (ImapResponse response : connection.executeSimpleCommand("LIST \"\" \"\"")) {
                    if (response.isDataResponse(0, "LIST")) {
                        String separator = response.getStringOrEmpty(2).getString();
                        mPathSeparator = "NIL".equalsIgnoreCase(separator) ? null : separator;
                    }
                }
            } catch (MessagingException e) {
                LogTimber.tag(TAG).w("loadPathSeparator: %s", e.getMessage());
            } finally {
                // Runs even when getConnection threw, in which case connection is null and nothing
                // is pooled.
                poolConnection(connection);
            }
        }
        return mPathSeparator;
    }

    @Override
    public Folder getFolder(String folderId) {
        return new ImapFolder(this, folderId);
    }

    public boolean deleteFolder(String name) {
        try {
            getFolder(name).delete(false);
            return true;
        } catch (MessagingException e) {
            LogTimber.tag(TAG).w("deleteFolder %s: %s", name, e.getMessage());
            return false;
        }
    }

    /**
     * Lists every folder on the server and writes those the account lacks into its mailboxes
     * (typed by their special use or their name). Returns the folders, named by server id.
     */
    @Override
    public Folder[] updateFolders() throws MessagingException {
        ImapConnection connection = getConnection();
        List<ImapResponse> responses;
        try {
            // The connection goes back to the pool as soon as LIST returns, before any parsing; a
            // failed LIST still pools it and then throws.
            responses = connection.executeSimpleCommand("LIST \"\" \"*\"");
        } finally {
            poolConnection(connection);
        }
        // Without an account, folders are only returned and nothing is written.
        MailboxRepository mailboxRepository = mAccount != null ? mDomainFactory.getMailboxRepository() : null;
        List<Folder> folders = new ArrayList<>();
        for (ImapResponse response : responses) {
            if (!response.isDataResponse(0, "LIST")) {
                continue;
            }
            ImapList attributes = response.getListOrEmpty(1);
            // Folders that cannot be selected or do not exist are neither returned nor saved.
            if (attributes.contains("\\Noselect") || attributes.contains("\\NonExistent")) {
                continue;
            }
            String separator = response.getStringOrEmpty(2).getString();
            // The name is read from index 3, has its backslashes replaced, and is then decoded.
            String serverId = ImapUtils.decodeImapName(ImapUtils.replaceBackslash(response.getStringOrEmpty(3).getString()));
            folders.add(getFolder(serverId));
            if (mailboxRepository != null) {
                saveMailbox(mailboxRepository, serverId, "NIL".equalsIgnoreCase(separator) ? "" : separator,
                        getMailboxType(serverId, attributes, mailboxRepository));
            }
        }
        if (mailboxRepository != null) {
            // Done after every folder is saved, since a parent may be listed after its child.
            mailboxRepository.fixUpParentKeyWithAccount(mAccount);
        }
        return folders.toArray(new Folder[0]);
    }

    /**
     * Checks run in a fixed order: INBOX by name first, then the attributes. For example, a folder
     * flagged both \Drafts and \Sent gets 3. Only with no match is the type inferred from the
     * name.
     */
    private static int getMailboxType(String serverId, ImapList attributes, MailboxRepository repository) {
        if ("INBOX".equalsIgnoreCase(serverId)) return 0;
        if (attributes.contains("\\Drafts")) return 3;
        if (attributes.contains("\\Sent")) return 5;
        if (attributes.contains("\\Trash")) return 6;
        if (attributes.contains("\\Junk")) return 7;
        if (attributes.contains("\\Archive")) return 13;
        return repository.inferMailboxTypeFromName(serverId);
    }

    private void saveMailbox(MailboxRepository repository, String serverId, String separator, int type) {
        long accountId = mAccount.getId();
        MailboxEntity mailbox = repository.findMailbox(accountId, serverId);
        // Types 1 and 13 never take over an existing mailbox of the same type.
        if (mailbox == null && type != 1 && type != 13) {
            // a system folder made before the server was asked takes the server's name
            MailboxEntity system = repository.getMailboxByAccountIdAndType(accountId, type);
            // Adopts the server name only when that mailbox has no server id yet; returning here
            // keeps a second row from being created.
            if (system != null && TextUtils.isEmpty(system.getServerId())) {
                repository.updateServerId(system, serverId);
                return;
            }
        }
        // An already known mailbox is left unchanged, so listing again or listing a name twice
        // adds no rows.
        if (mailbox != null) {
            return;
        }
        // For "INBOX.Work.Reports" with ".", cut is 10, so the display name is "Reports" and the
        // parent is "INBOX.Work". With no separator, cut is -1, so the whole name is shown and
        // there is no parent.
        int cut = separator.isEmpty() ? -1 : serverId.lastIndexOf(separator);
        mailbox = repository.createEmptyMailbox();
        mailbox.setAccountKey(accountId);
        mailbox.setServerId(serverId);
        mailbox.setDisplayName(cut < 0 ? serverId : serverId.substring(cut + separator.length()));
        mailbox.setParentServerId(cut < 0 ? null : serverId.substring(0, cut));
        // Only the separator's first character is stored, with 0 when there is none.
        mailbox.setDelimiter(separator.isEmpty() ? 0 : separator.charAt(0));
        mailbox.setType(type);
        mailbox.setFlagVisible(type < 64);
        repository.save(mailbox);
    }

    /**
     * STATUS of each mailbox: messages, unseen, next UID, recent and, with CONDSTORE, the highest
     * mod-sequence. A mailbox the server refuses is left out.
     */
    @Override
    public List<Pair<MailboxEntity, RemoteMailboxInfo>> fetchStatus(List<? extends MailboxEntity> list) {
        List<Pair<MailboxEntity, RemoteMailboxInfo>> result = new ArrayList<>();
        ImapConnection connection = null;
        try {
            connection = getConnection();
            // Asked once per call; without CONDSTORE the mod-sequence is passed as null.
            boolean condStore = connection.hasCapability("CONDSTORE");
            for (MailboxEntity mailbox : list) {
                // Mailboxes without a server id are skipped, not reported.
                if (TextUtils.isEmpty(mailbox.getServerId())) {
                    continue;
                }
                // Per-mailbox try, so one refused STATUS does not end the loop for the rest.
                try {
                    ImapList status = ImapFolder.status(connection, mailbox.getServerId(), condStore);
                    // Missing counts become 0, and the casts truncate counts above the int range;
                    // UIDNEXT stays a string.
                    result.add(new Pair<>(mailbox, new RemoteMailboxInfo(
                            (int) status.getKeyedStringOrEmpty("MESSAGES").getNumberOrZero(),
                            (int) status.getKeyedStringOrEmpty("UNSEEN").getNumberOrZero(),
                            status.getKeyedStringOrEmpty("UIDNEXT").getString(),
                            (int) status.getKeyedStringOrEmpty("RECENT").getNumberOrZero(),
                            condStore ? status.getKeyedStringOrEmpty("HIGHESTMODSEQ").getString() : null)));
                } catch (MessagingException e) {
                    LogTimber.tag(TAG).w("STATUS %s: %s", mailbox.getServerId(), e.getMessage());
                }
            }
        } catch (MessagingException e) {
            LogTimber.tag(TAG).w("fetchStatus: %s", e.getMessage());
            // Null, unlike an empty list, tells the caller that no connection could be made.
            return null;
        } finally {
            poolConnection(connection);
        }
        return result;
    }

    /**
     * The storage quota of the inbox's quota root (RFC 2087), in bytes; null when the server
     * has no QUOTA or answers none.
     */
    @Override
    public MailboxUsage getMailboxQuota() {
        ImapConnection connection = null;
        try {
            connection = getConnection();
            // Returning here still runs the finally block, so the connection is pooled.
            if (!connection.hasCapability("QUOTA")) {
                return null;
            }
            for (ImapResponse response : connection.executeSimpleCommand("GETQUOTAROOT \"INBOX\"")) {
                if (response.isDataResponse(0, "QUOTA")) {
                    ImapList resources = response.getListOrEmpty(2);
                    // Resources come as triplets of name, usage and limit, and i + 2 < size keeps
                    // a trailing partial triplet from being read. For "(STORAGE 512 1024)", the
                    // limit 1048576 is passed first and the usage 524288 second.
                    for (int i = 0; i + 2 < resources.size(); i += 3) {
                        if (resources.is(i, "STORAGE")) {
                            // STORAGE is counted in units of 1024 octets
                            return new MailboxUsage(resources.getStringOrEmpty(i + 2).getNumberOrZero() * 1024,
                                    resources.getStringOrEmpty(i + 1).getNumberOrZero() * 1024);
                        }
                    }
                }
            }
        } catch (MessagingException e) {
            LogTimber.tag(TAG).w("getMailboxQuota: %s", e.getMessage());
        } finally {
            poolConnection(connection);
        }
        return null;
    }

    /**
     * Connects and logs in. The result code is -1 when that worked; otherwise the failure
     * (5 for refused credentials, 10 for the certificate, 1 for the network) is thrown.
     */
    @Override
    public ValidateResult checkSettings(long accountId, boolean useTrace) throws MessagingException {
        // Kept out of the pool: it is logged out in finally even when open throws, and the
        // exception then reaches the caller.
        ImapConnection connection = new ImapConnection(mHostAuth, mUsername, secret());
        try {
            connection.open();
        } finally {
            connection.logout();
        }
        ValidateResult result = new ValidateResult();
        result.setResultCode(-1);
        result.setStatusCode(0);
        return result;
    }

    @Override
    public void closeConnections() {
        ImapConnection connection;
        // Connections currently lent out are not in the queue and are left open.
        while ((connection = mConnectionPool.poll()) != null) {
            connection.logout();
        }
    }
}
