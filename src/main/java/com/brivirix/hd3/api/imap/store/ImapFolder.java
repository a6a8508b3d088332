/*
 * Gives the mail layer one IMAP mailbox. Folder-level commands (CREATE, RENAME, LIST, DELETE,
 * STATUS, APPEND) go through onConnection, so they work whether or not the folder is open. Search,
 * flag, label, copy, fetch and IDLE calls need open() first and use the selected connection held
 * in mConnection. fetch sends one UID FETCH for all messages, applyFetch turns each reply into
 * flags, headers and a part tree whose section ids later drive fetchPart, and sendIdle blocks on
 * the connection while stopIdle and forceStop end it through the volatile idle fields.
 */
package com.brivirix.hd3.api.imap.store;

import android.content.Context;
import android.text.TextUtils;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.imap.ImapUtils;
import com.brivirix.hd3.api.imap.store.imap.ImapConnection;
import com.brivirix.hd3.api.imap.store.imap.ImapElement;
import com.brivirix.hd3.api.imap.store.imap.ImapList;
import com.brivirix.hd3.api.imap.store.imap.ImapResponse;
import com.brivirix.hd3.api.imap.store.imap.ImapString;
import com.brivirix.hd3.api.imap.transport.SmtpSender;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.model.ISearchParams;
import com.brivirix.hd3.domain.utils.mime.BinaryTempFileBody;
import com.brivirix.hd3.domain.utils.mime.MimeBodyPart;
import com.brivirix.hd3.domain.utils.mime.MimeMessage;
import com.brivirix.hd3.domain.utils.mime.MimeMultipart;
import com.brivirix.hd3.domain.utils.mime.MimeParser;
import com.brivirix.hd3.domain.utils.mime.MimeUtility;
import com.brivirix.hd3.domain.utils.mime.mail.Body;
import com.brivirix.hd3.domain.utils.mime.mail.FetchProfile;
import com.brivirix.hd3.domain.utils.mime.mail.Fetchable;
import com.brivirix.hd3.domain.utils.mime.mail.Flag;
import com.brivirix.hd3.domain.utils.mime.mail.Folder;
import com.brivirix.hd3.domain.utils.mime.mail.Message;
import com.brivirix.hd3.domain.utils.mime.mail.Part;
import com.brivirix.hd3.domain.utils.mime.mail.PushCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;

/**
 * One IMAP mailbox, named by its server id (decoded; encoded in modified UTF-7 on the wire).
 * Messages are addressed by UID. Opening it selects it (EXAMINE when read-only) on a connection
 * of the store's pool; closing gives the connection back. Message bodies are parsed into the MIME
 * model, leaf bodies kept in temp files named "body_" + the temp body suffix.
 */
public class ImapFolder extends Folder {
    private static final String TAG = "ImapFolder";
    /**
     * Returned by getPermanentFlags whatever the server announced; the server's own PERMANENTFLAGS
     * list only feeds supportForwardFlag.
     */
    private static final Flag[] PERMANENT_FLAGS = {Flag.DELETED, Flag.SEEN, Flag.FLAGGED, Flag.ANSWERED, Flag.DRAFT};

    private final ImapStore mStore;
    private final DomainFactory mFactory;
    private final String mName;
    /**
     * Set from open until releaseConnection; while set, onConnection runs work on it instead of
     * borrowing from the pool.
     */
    private ImapConnection mConnection;
    /**
     * Null whenever the folder is closed; isOpen needs it set, and open compares it to skip a
     * repeated SELECT.
     */
    private OpenMode mMode;
    /**
     * -1 until a SELECT or EXAMINE reports EXISTS.
     */
    private int mMessageCount = -1;
    /**
     * Handed to every MimeMessage this folder creates or parses and to each temp file body made in
     * fetchPart.
     */
    private String mTempBodySuffix;
    private boolean mTempBodyUseSecure;
    /**
     * The flag names from the last open's PERMANENTFLAGS response; cleared and refilled on each
     * open.
     */
    private final List<String> mPermanentFlags = new ArrayList<>();
    /**
     * True from sending IDLE until DONE is written or sendIdle ends. volatile lets a call on
     * another thread see the current value while sendIdle blocks.
     */
    private volatile boolean mIdling;
    /**
     * The tag of the running IDLE command; the tagged reply carrying it ends sendIdle.
     */
    private volatile String mIdleTag;

    /**
     * No connection is taken here; the first open or folder command gets one.
     */
    public ImapFolder(ImapStore store, String name) {
        mStore = store;
        mFactory = store.getDomainFactory();
        mName = name;
    }

    private String encodedName() {
        return encodedName(mName);
    }

    /**
     * A mailbox name as a command gives it: modified UTF-7, quoted.
     */
    private static String encodedName(String name) {
        return ImapConnection.quote(ImapUtils.encodeImapName(name));
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public synchronized void open(OpenMode mode) throws MessagingException {
        // Opening again in the same mode is a no-op; another mode re-selects on the connection
        // already held.
        if (isOpen() && mMode == mode) {
            return;
        }
        if (mConnection == null) {
            mConnection = mStore.getConnection();
        }
        try {
            // READ_WRITE sends SELECT; any other mode sends EXAMINE, which opens the mailbox
            // read-only.
            List<ImapResponse> responses = mConnection.executeSimpleCommand(
                    (mode == OpenMode.READ_WRITE ? "SELECT " : "EXAMINE ") + encodedName());
            // mMode is set only once the command succeeded, so a failed open leaves isOpen false.
            mMode = mode;
            mPermanentFlags.clear();
            for (ImapResponse response : responses) {
                // A line such as "* 12 EXISTS" has the count at element 0 and EXISTS at element 1,
                // giving mMessageCount 12.
                if (response.isDataResponse(1, "EXISTS")) {
                    mMessageCount = (int) response.getStringOrEmpty(0).getNumberOrZero();
                } else if (response.isOk() && response.getResponseCodeOrEmpty().is(0, "PERMANENTFLAGS")) {
                    ImapList flags = response.getResponseCodeOrEmpty().getListOrEmpty(1);
                    for (int i = 0; i < flags.size(); i++) {
                        mPermanentFlags.add(flags.getStringOrEmpty(i).getString());
                    }
                }
            }
        } catch (MessagingException e) {
            // The connection is closed, not pooled, because its state after a failed SELECT is
            // unknown; the error is then rethrown.
            releaseConnection(false);
            throw e;
        }
    }

    /**
     * Opens the folder for IDLE: as open does, on a connection of its own.
     */
    @Override
    public void pushOpen(OpenMode mode) throws MessagingException {
        open(mode);
    }

    @Override
    public synchronized void close(boolean abnormal) {
        // The connection goes back to the pool only on a normal close with no IDLE running, since
        // an idling connection takes no other command before DONE; otherwise it is closed.
        releaseConnection(!abnormal && !mIdling);
    }

    /**
     * Clears the connection, mode and idle flag even when no connection was held, so isOpen is
     * false afterwards.
     */
    private void releaseConnection(boolean reuse) {
        if (mConnection != null) {
            if (reuse) {
                mStore.poolConnection(mConnection);
            } else {
                mConnection.close();
            }
        }
        mConnection = null;
        mMode = null;
        mIdling = false;
    }

    @Override
    public boolean isOpen() {
        // All three must hold: a connection that was closed underneath, as by forceStop, makes the
        // folder count as not open even though mConnection is still set.
        return mConnection != null && mConnection.isOpen() && mMode != null;
    }

    @Override
    public OpenMode getMode() {
        return mMode;
    }

    @Override
    public boolean canCreate(FolderType type) {
        return true;
    }

    /** Work on a connection. */
    private interface ConnectionWork<T> {
        T run(ImapConnection connection) throws MessagingException;
    }

    /**
     * Runs work that needs no selected mailbox: on the open connection, else on one borrowed from
     * the pool.
     */
    private <T> T onConnection(ConnectionWork<T> work) throws MessagingException {
        // When the folder is open, the work shares the selected connection; a borrowed one goes
        // back to the pool in finally, even when the work throws.
        if (mConnection != null) {
            return work.run(mConnection);
        }
        ImapConnection connection = mStore.getConnection();
        try {
            return work.run(connection);
        } finally {
            mStore.poolConnection(connection);
        }
    }

    private List<ImapResponse> runCommand(String command) throws MessagingException {
        return onConnection(connection -> connection.executeSimpleCommand(command));
    }

    @Override
    public boolean create(FolderType type) throws MessagingException {
        // Only a MessagingException is turned into false; it is logged with the folder name.
        try {
            runCommand("CREATE " + encodedName());
            return true;
        } catch (MessagingException e) {
            LogTimber.tag(TAG).w("CREATE %s: %s", mName, e.getMessage());
            return false;
        }
    }

    @Override
    public boolean renameFolder(String newName) throws MessagingException {
        try {
            // mName is final, so this object keeps the old name after a successful rename.
            runCommand("RENAME " + encodedName() + " " + encodedName(newName));
            return true;
        } catch (MessagingException e) {
            LogTimber.tag(TAG).w("RENAME %s: %s", mName, e.getMessage());
            return false;
        }
    }

    @Override
    public boolean exists() throws MessagingException {
        // LIST with an empty reference and the quoted name; a LIST line marked \NonExistent does
        // not count, and no LIST line at all gives false.
        for (ImapResponse response : runCommand("LIST \"\" " + encodedName())) {
            if (response.isDataResponse(0, "LIST") && !response.getListOrEmpty(1).contains("\\NonExistent")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void delete(boolean recurse) throws MessagingException {
        runCommand("DELETE " + encodedName());
    }

    /**
     * Static so it can run on any connection given to it; condStore adds HIGHESTMODSEQ. From "*
     * STATUS name (MESSAGES 5 UNSEEN 1 ...)" it returns the list at element 2, or ImapList.EMPTY
     * when no STATUS line came back.
     */
    static ImapList status(ImapConnection connection, String name, boolean condStore) throws MessagingException {
        for (ImapResponse response : connection.executeSimpleCommand("STATUS " + encodedName(name)
                + " (MESSAGES UNSEEN UIDNEXT RECENT" + (condStore ? " HIGHESTMODSEQ)" : ")"))) {
            if (response.isDataResponse(0, "STATUS")) {
                return response.getListOrEmpty(2);
            }
        }
        return ImapList.EMPTY;
    }

    private ImapList status() throws MessagingException {
        return onConnection(connection -> status(connection, mName, false));
    }

    @Override
    public int getMessageCount() throws MessagingException {
        // Each call sends a fresh STATUS instead of using mMessageCount; for (MESSAGES 12 ...) it
        // gives 12, and a missing key gives 0.
        return (int) status().getKeyedStringOrEmpty("MESSAGES").getNumberOrZero();
    }

    @Override
    public int getUnreadMessageCount() throws MessagingException {
        return (int) status().getKeyedStringOrEmpty("UNSEEN").getNumberOrZero();
    }

    private void checkOpen() throws MessagingException {
        if (!isOpen()) {
            throw new MessagingException("Folder " + mName + " is not open");
        }
    }

    @Override
    public Message createMessage(String uid) throws MessagingException {
        // Makes a stub with only the UID and the temp body suffix, without asking the server;
        // fetch fills it later.
        MimeMessage message = mFactory.createMimeMessage();
        message.setUid(uid);
        message.setTempBodySuffix(mTempBodySuffix);
        return message;
    }

    private Message[] searchUids(String criteria) throws MessagingException {
        checkOpen();
        List<Message> messages = new ArrayList<>();
        // From "* SEARCH 4 7 9" the elements after the keyword become stubs with UIDs 4, 7 and 9;
        // a bare "* SEARCH" gives an empty array.
        for (ImapResponse response : mConnection.executeSimpleCommand("UID SEARCH " + criteria)) {
            if (response.isDataResponse(0, "SEARCH")) {
                for (int i = 1; i < response.size(); i++) {
                    messages.add(createMessage(response.getStringOrEmpty(i).getString()));
                }
            }
        }
        return messages.toArray(new Message[0]);
    }

    @Override
    public Message getMessage(String uid) throws MessagingException {
        // The criterion limits the search to that UID; when the server finds no such message the
        // loop finds nothing and null comes back.
        Message[] found = searchUids("UID " + uid);
        for (Message message : found) {
            if (message.getUid().equals(uid)) {
                return message;
            }
        }
        return null;
    }

    /**
     * Messages by sequence number, from start to end (1-based, inclusive).
     */
    @Override
    public Message[] getMessages(int start, int end, MessageRetrievalListener listener) throws MessagingException {
        // Without a UID prefix the set is read as sequence numbers, so (1, 50) picks the first
        // fifty messages by position but returns their UIDs.
        return searchUids(start + ":" + end);
    }

    /**
     * Messages by date: received on or after the day of end (SINCE, when end is above 0) and
     * before the day of start (BEFORE, when start is above 0). (0, 86400000) gives every message.
     */
    @Override
    public Message[] getMessages(long start, long end, MessageRetrievalListener listener) throws MessagingException {
        // With both bounds the criteria read "ALL SINCE <end day> BEFORE <start day>"; a bound of
        // 0 or below adds nothing.
        StringBuilder criteria = new StringBuilder("ALL");
        if (end > 0) {
            criteria.append(" SINCE ").append(searchDate(end));
        }
        if (start > 0) {
            criteria.append(" BEFORE ").append(searchDate(start));
        }
        return searchUids(criteria.toString());
    }

    private static String searchDate(long millis) {
        // A new formatter on each call avoids sharing a SimpleDateFormat, which is not
        // thread-safe. Locale.US gives the English month names IMAP dates use, and UTC keeps the
        // day from shifting with the device's zone.
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * Server search: the filter text in the subject, the sender or the body, within the dates.
     */
    @Override
    public Message[] getMessages(ISearchParams searchParams, MessageRetrievalListener listener) throws MessagingException {
        StringBuilder criteria = new StringBuilder();
        String filter = searchParams.getFilter();
        if (!TextUtils.isEmpty(filter)) {
            // Any non-ASCII character in the filter adds a CHARSET UTF-8 prefix; plain ASCII text
            // uses the server's default charset.
            if (!filter.matches("\\p{ASCII}*")) {
                criteria.append("CHARSET UTF-8 ");
            }
            String q = ImapConnection.quote(filter);
            // IMAP search keys are prefix: "OR OR SUBJECT q FROM q BODY q" reads as (SUBJECT or
            // FROM) or BODY, so one match in any of the three is enough.
            criteria.append("OR OR SUBJECT ").append(q).append(" FROM ").append(q).append(" BODY ").append(q);
        } else {
            criteria.append("ALL");
        }
        // Here the start date gives SINCE and the end date BEFORE, the other way round from the
        // long overload.
        if (searchParams.getStartDate() != null) {
            criteria.append(" SINCE ").append(searchDate(searchParams.getStartDate().getTime()));
        }
        if (searchParams.getEndDate() != null) {
            criteria.append(" BEFORE ").append(searchDate(searchParams.getEndDate().getTime()));
        }
        return searchUids(criteria.toString());
    }

    @Override
    public Message[] getMessages(String[] uids, MessageRetrievalListener listener) throws MessagingException {
        // A null array asks the server for every UID; otherwise stubs are built straight from the
        // given UIDs, which are not checked against the server.
        if (uids == null) {
            return searchUids("1:*");
        }
        Message[] messages = new Message[uids.length];
        for (int i = 0; i < uids.length; i++) {
            messages[i] = createMessage(uids[i]);
        }
        return messages;
    }

    @Override
    public Message[] getMessages(Flag[] setFlags, Flag[] clearFlags, MessageRetrievalListener listener)
            throws MessagingException {
        // Set flags add their key and cleared flags the same key with UN: set {SEEN} and clear
        // {FLAGGED, FORWARD} give "ALL SEEN UNFLAGGED UNKEYWORD $Forwarded".
        StringBuilder criteria = new StringBuilder("ALL");
        if (setFlags != null) {
            for (Flag flag : setFlags) {
                String key = searchKey(flag);
                if (key != null) {
                    criteria.append(' ').append(key);
                }
            }
        }
        if (clearFlags != null) {
            for (Flag flag : clearFlags) {
                String key = searchKey(flag);
                if (key != null) {
                    criteria.append(" UN").append(key);
                }
            }
        }
        return searchUids(criteria.toString());
    }

    /**
     * The search key of a flag ("SEEN", "KEYWORD $Forwarded"); null for a flag with no IMAP name.
     */
    private static String searchKey(Flag flag) {
        String name = flagName(flag);
        if (name == null) {
            return null;
        }
        // A system flag loses its backslash and is upper-cased ("\Seen" gives "SEEN"); a keyword
        // goes behind KEYWORD.
        return name.startsWith("\\") ? name.substring(1).toUpperCase(Locale.ROOT) : "KEYWORD " + name;
    }

    /**
     * Gmail's message id (X-GM-MSGID) of the message with this Message-ID; null elsewhere.
     */
    @Override
    public String fetchGmailId(Context context, String messageId) throws MessagingException {
        checkOpen();
        // Without the X-GM-EXT-1 capability the server has no Gmail ids, so no search is sent.
        if (!mConnection.hasCapability("X-GM-EXT-1")) {
            return null;
        }
        // Only the first match is used when several messages share the Message-ID.
        Message[] found = searchUids("HEADER Message-ID " + ImapConnection.quote(messageId));
        if (found.length == 0) {
            return null;
        }
        for (ImapResponse response : mConnection.executeSimpleCommand("UID FETCH " + found[0].getUid() + " (X-GM-MSGID)")) {
            if (response.isDataResponse(1, "FETCH")) {
                return response.getListOrEmpty(2).getKeyedStringOrEmpty("X-GM-MSGID").getString();
            }
        }
        return null;
    }

    /**
     * Gives "4,7,9" for three messages and an empty string for none, which is why callers return
     * early on an empty array.
     */
    private static String joinUids(Message[] messages) {
        StringBuilder sb = new StringBuilder();
        for (Message message : messages) {
            if (sb.length() > 0) sb.append(',');
            sb.append(message.getUid());
        }
        return sb.toString();
    }

    /**
     * Flags missing from this switch map to null and are skipped by flagList and searchKey.
     */
    private static String flagName(Flag flag) {
        switch (flag) {
            case SEEN: return "\\Seen";
            case DELETED: return "\\Deleted";
            case FLAGGED: return "\\Flagged";
            case ANSWERED: return "\\Answered";
            case DRAFT: return "\\Draft";
            case FORWARD: return "$Forwarded";
            default: return null;
        }
    }

    /**
     * {SEEN, FORWARD} gives "\Seen $Forwarded"; flags without a name leave no extra space.
     */
    private static String flagList(Flag[] flags) {
        StringBuilder sb = new StringBuilder();
        for (Flag flag : flags) {
            String name = flagName(flag);
            if (name != null) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(name);
            }
        }
        return sb.toString();
    }

    @Override
    public void setFlags(Message[] messages, Flag[] flags, boolean value) throws MessagingException {
        checkOpen();
        if (messages.length == 0) {
            return;
        }
        // Sends, for example, "UID STORE 4,7 +FLAGS.SILENT (\Seen)"; .SILENT keeps the server from
        // sending FETCH replies. The local flags change only after the command returned, so a
        // failure leaves them as they were.
        mConnection.executeSimpleCommand("UID STORE " + joinUids(messages) + (value ? " +" : " -")
                + "FLAGS.SILENT (" + flagList(flags) + ")");
        for (Message message : messages) {
            for (Flag flag : flags) {
                message.setFlag(flag, value);
            }
        }
    }

    /**
     * Gmail labels (X-GM-LABELS); returns how many commands ran, 0 where labels are not offered.
     */
    @Override
    public int setLabels(Message message, List<String> addLabels, List<String> removeLabels) throws MessagingException {
        checkOpen();
        if (!mConnection.hasCapability("X-GM-EXT-1")) {
            return 0;
        }
        int count = 0;
        // Runs twice: pass 0 adds the labels, pass 1 removes them. Labels are encoded and quoted
        // like mailbox names, and an empty or null list skips its command, so the count is 0, 1 or
        // 2.
        for (int add = 0; add < 2; add++) {
            List<String> labels = add == 0 ? addLabels : removeLabels;
            if (labels == null || labels.isEmpty()) {
                continue;
            }
            StringBuilder sb = new StringBuilder();
            for (String label : labels) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(ImapConnection.quote(ImapUtils.encodeImapName(label)));
            }
            mConnection.executeSimpleCommand("UID STORE " + message.getUid() + (add == 0 ? " +" : " -")
                    + "X-GM-LABELS (" + sb + ")");
            count++;
        }
        return count;
    }

    /**
     * Copies the messages; where the server reports the new UIDs (UIDPLUS COPYUID) each one is
     * handed to the callbacks.
     */
    @Override
    public void copyMessages(Message[] messages, Folder folder, MessageUpdateCallbacks callbacks) throws MessagingException {
        checkOpen();
        if (messages.length == 0) {
            return;
        }
        // The target must be an ImapFolder, since its encoded name is read directly.
        List<ImapResponse> responses = mConnection.executeSimpleCommand("UID COPY " + joinUids(messages) + " "
                + ((ImapFolder) folder).encodedName());
        if (callbacks == null) {
            return;
        }
        // COPYUID arrives in the tagged reply, the last response, as [COPYUID validity source-set
        // target-set]. The two expanded sets pair up by position; source UIDs not among the
        // messages are ignored, and messages left unmatched go to onMessageNotFound. Without
        // COPYUID no callback runs.
        ImapList code = responses.get(responses.size() - 1).getResponseCodeOrEmpty();
        if (code.is(0, "COPYUID")) {
            List<String> source = expandUidSet(code.getStringOrEmpty(2).getString());
            List<String> target = expandUidSet(code.getStringOrEmpty(3).getString());
            Map<String, Message> byUid = new HashMap<>();
            for (Message message : messages) {
                byUid.put(message.getUid(), message);
            }
            for (int i = 0; i < source.size() && i < target.size(); i++) {
                Message message = byUid.remove(source.get(i));
                if (message != null) {
                    callbacks.onMessageUidChange(message, target.get(i));
                }
            }
            for (Message message : byUid.values()) {
                callbacks.onMessageNotFound(message);
            }
        }
    }

    /**
     * "4,7:9" gives 4, 7, 8, 9.
     */
    static List<String> expandUidSet(String set) {
        // A range written backwards, "9:7", also gives 7, 8, 9; a bound that is not a number
        // throws NumberFormatException.
        List<String> uids = new ArrayList<>();
        for (String range : set.split(",")) {
            int colon = range.indexOf(':');
            if (colon < 0) {
                uids.add(range);
            } else {
                long from = Long.parseLong(range.substring(0, colon));
                long to = Long.parseLong(range.substring(colon + 1));
                for (long uid = Math.min(from, to); uid <= Math.max(from, to); uid++) {
                    uids.add(Long.toString(uid));
                }
            }
        }
        return uids;
    }

    @Override
    public Message[] expunge() throws MessagingException {
        // Removes every \Deleted message of the selected mailbox; the removed messages are not
        // reported, so the result is always empty.
        checkOpen();
        mConnection.executeSimpleCommand("EXPUNGE");
        return new Message[0];
    }

    @Override
    public Flag[] getPermanentFlags() {
        return PERMANENT_FLAGS;
    }

    @Override
    public boolean supportForwardFlag() {
        // \* means the server accepts new keywords, so $Forwarded can be stored; before any open
        // the list is empty and the answer is false.
        return mPermanentFlags.contains("\\*") || mPermanentFlags.contains("$Forwarded");
    }

    @Override
    public void setTempBodySuffix(String tempBodySuffix) {
        mTempBodySuffix = tempBodySuffix;
    }

    @Override
    public void setTempBodyUseSecure(boolean useSecure) {
        mTempBodyUseSecure = useSecure;
    }

    // ---- APPEND ----

    /**
     * APPEND of RFC 822 data; returns the new UID where the server reports it (APPENDUID).
     */
    private String append(InputStream data, long length, String flags, String internalDate) throws MessagingException {
        // Gives "APPEND <name> (flags) "<date>"", with the flag list and the date left out when
        // empty; the data goes as a literal of length bytes.
        StringBuilder command = new StringBuilder("APPEND ").append(encodedName());
        if (!TextUtils.isEmpty(flags)) {
            command.append(" (").append(flags).append(')');
        }
        if (!TextUtils.isEmpty(internalDate)) {
            command.append(" \"").append(internalDate).append('"');
        }
        // Runs through onConnection, so appending works whether or not this folder is selected.
        List<ImapResponse> responses = onConnection(connection -> connection.executeWithLiteral(command.toString(), data, length));
        // [APPENDUID validity uid] holds the new UID at element 2; without that code the result is
        // null.
        ImapList code = responses.get(responses.size() - 1).getResponseCodeOrEmpty();
        return code.is(0, "APPENDUID") ? code.getStringOrEmpty(2).getString() : null;
    }

    private String appendMessage(Message message, boolean draft) throws MessagingException {
        // The message is written to memory first because the literal must announce its exact byte
        // count.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            message.writeTo(out);
        } catch (IOException e) {
            throw new MessagingException(1, "Unable to write the message", e);
        }
        byte[] bytes = out.toByteArray();
        String flags = draft ? "\\Seen \\Draft" : "\\Seen";
        String uid = append(new ByteArrayInputStream(bytes), bytes.length, flags, null);
        // Without a reported UID the message keeps the UID it had.
        if (uid != null) {
            message.setUid(uid);
        }
        return uid;
    }

    @Override
    public void uploadMessage(Context context, AccountEntity account, Message message, boolean isDraft) throws MessagingException {
        appendMessage(message, isDraft);
    }

    @Override
    public void appendMessage(Context context, AccountEntity account, Message message, MessageEntity msg, boolean isDraft)
            throws MessagingException {
        String uid = appendMessage(message, isDraft);
        // The entity's server id changes only when both the UID and the entity are there.
        if (uid != null && msg != null) {
            msg.setServerId(uid);
        }
    }

    /**
     * Stores the local message as a new server message (as it is sent: its RFC 822 form, or its
     * S/MIME file) in place of the old one, which is deleted; returns the new UID.
     */
    @Override
    public String updateMessage(Context context, AccountEntity account, MessageEntity msg, boolean isDraft)
            throws MessagingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The new copy is appended before the old one goes, so a failing append leaves the old
        // message in place.
        SmtpSender.writeRfc822(mFactory, account, msg.getId(), out, isDraft);
        byte[] bytes = out.toByteArray();
        String uid = append(new ByteArrayInputStream(bytes), bytes.length, isDraft ? "\\Seen \\Draft" : "\\Seen", null);
        // The old message is removed only when it had a server id and the folder is open. EXPUNGE
        // then removes every message marked \Deleted in this mailbox, not just this one.
        if (!TextUtils.isEmpty(msg.getServerId()) && isOpen()) {
            setFlags(new Message[]{createMessage(msg.getServerId())}, new Flag[]{Flag.DELETED}, true);
            expunge();
        }
        return uid;
    }

    /**
     * APPENDs the file as it is, seen or not, with the internal date given in the IMAP form
     * ("17-Jul-1996 02:44:25 -0700"), where there is one.
     */
    @Override
    public void importMessage(Message message, File file, boolean isSeen, String internalDate) throws MessagingException {
        // The stream is closed by try-with-resources; the file's length is the literal size, and
        // isSeen false sends no flag list.
        try (InputStream in = new FileInputStream(file)) {
            String uid = append(in, file.length(), isSeen ? "\\Seen" : null, internalDate);
            if (message != null && uid != null) {
                message.setUid(uid);
            }
        } catch (IOException e) {
            throw new MessagingException(1, "Unable to read " + file, e);
        }
    }

    // ---- FETCH ----

    /**
     * FLAGS fetches flags; STRUCTURE adds the internal date, the size, the header block and the
     * MIME structure (each leaf part empty, named by X-Android-Attachment-StoreData); BODY the
     * whole message, parsed or handed raw to the stream listener; a part of a message fetches
     * that part's body, decoded.
     */
    @Override
    public void fetch(Message[] messages, FetchProfile fetchProfile, MessageRetrievalListener listener,
                      MessageRawStreamListener rawStreamListener) throws MessagingException {
        checkOpen();
        if (messages == null || messages.length == 0) {
            return;
        }
        // Keeps the request order and drops duplicate UIDs; responses are matched back to messages
        // through it.
        LinkedHashMap<String, Message> byUid = new LinkedHashMap<>();
        for (Message message : messages) {
            byUid.put(message.getUid(), message);
        }
        List<String> items = new ArrayList<>();
        // UID is always asked for so each FETCH reply can be tied to its message.
        items.add("UID");
        if (fetchProfile.contains(FetchProfile.Item.FLAGS)) {
            items.add("FLAGS");
        }
        if (fetchProfile.contains(FetchProfile.Item.STRUCTURE)) {
            items.add("FLAGS");
            items.add("INTERNALDATE");
            items.add("RFC822.SIZE");
            items.add("BODY.PEEK[HEADER]");
            items.add("BODYSTRUCTURE");
        }
        if (fetchProfile.contains(FetchProfile.Item.BODY)) {
            items.add("FLAGS");
            items.add("INTERNALDATE");
            items.add("BODY.PEEK[]");
        }
        // More than one item means something besides UID was asked for. The LinkedHashSet drops
        // the repeated FLAGS and INTERNALDATE when STRUCTURE and BODY are both in the profile. The
        // PEEK forms leave \Seen unchanged on the server.
        if (items.size() > 1) {
            fetchItems(byUid, String.join(" ", new java.util.LinkedHashSet<>(items)), listener, rawStreamListener);
        }
        // Each part (not a message) in the profile is fetched for every message, one command per
        // part and message.
        for (Fetchable fetchable : fetchProfile) {
            if (fetchable instanceof Part && !(fetchable instanceof Message)) {
                for (Message message : messages) {
                    fetchPart(message, (Part) fetchable, listener);
                }
            }
        }
    }

    private void fetchItems(Map<String, Message> byUid, String items, MessageRetrievalListener listener,
                            MessageRawStreamListener rawStreamListener) throws MessagingException {
        // The command is sent and its replies read one at a time, so each FETCH reply is applied
        // and released as it arrives instead of being collected first.
        String tag = mConnection.sendCommand("UID FETCH " + String.join(",", byUid.keySet()) + " (" + items + ")", false);
        MessagingException failure = null;
        while (true) {
            ImapResponse response = mConnection.readResponse();
            // The tagged reply ends the loop; a non-OK status throws at once, dropping any failure
            // kept from a single message.
            if (tag.equals(response.getTag())) {
                if (!response.isOk()) {
                    throw new MessagingException(110, "FETCH failed: " + response.getStatusResponseText());
                }
                break;
            }
            if (!response.isDataResponse(1, "FETCH")) {
                continue;
            }
            ImapList data = response.getListOrEmpty(2);
            // Replies for UIDs that were not requested, such as flag updates the server sends
            // unasked, are skipped.
            Message message = byUid.get(data.getKeyedStringOrEmpty("UID").getString());
            if (message == null) {
                continue;
            }
            try {
                applyFetch(message, data, rawStreamListener);
                if (listener != null) {
                    listener.messageRetrieved(message, message);
                }
            } catch (MessagingException e) {
                failure = e;
            } finally {
                // Releases the reply's data, also when applying it failed.
                response.destroy();
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    private void applyFetch(Message message, ImapList data, MessageRawStreamListener rawStreamListener)
            throws MessagingException {
        ImapElement flags = data.getKeyedElementOrNone("FLAGS");
        if (flags.isList()) {
            ImapList list = (ImapList) flags;
            // Every known flag is set or cleared, so one missing from FLAGS is cleared locally;
            // with no FLAGS in the reply, the flags stay as they were.
            for (Flag flag : new Flag[]{Flag.SEEN, Flag.DELETED, Flag.FLAGGED, Flag.ANSWERED, Flag.DRAFT, Flag.FORWARD}) {
                message.setFlag(flag, list.contains(flagName(flag)));
            }
        }
        Date internalDate = data.getKeyedStringOrEmpty("INTERNALDATE").getDateOrNull();
        if (internalDate != null) {
            message.setInternalDate(internalDate);
        }
        try {
            ImapString header = data.getKeyedStringOrEmpty("BODY[HEADER]");
            // The header block is parsed first, then the BODYSTRUCTURE replaces the body with its
            // part tree, starting at the root id "TEXT".
            if (!header.isEmpty() && message instanceof MimeMessage) {
                MimeMessage mime = (MimeMessage) message;
                mime.setTempBodySuffix(mTempBodySuffix);
                mime.parse(header.getAsStream());
                ImapList structure = data.getKeyedListOrEmpty("BODYSTRUCTURE");
                if (!structure.isEmpty()) {
                    parseBodyStructure(structure, mime, "TEXT");
                }
            }
            ImapString whole = null;
            // The items come as key/value pairs, so only even positions are checked for the key;
            // if BODY[] came twice, the last one wins.
            for (int i = 0; i + 1 < data.size(); i += 2) {
                if (data.is(i, "BODY[]")) {
                    whole = data.getStringOrEmpty(i + 1);
                }
            }
            if (whole != null) {
                if (rawStreamListener != null) {
                    rawStreamListener.messageRawBody(whole.getAsStream());
                }
                // The raw listener gets the stream first; the message is parsed too unless that
                // listener turns parsing off.
                if ((rawStreamListener == null || rawStreamListener.useParseMessage()) && message instanceof MimeMessage) {
                    MimeMessage mime = (MimeMessage) message;
                    mime.setTempBodySuffix(mTempBodySuffix);
                    mime.parse(whole.getAsStream());
                }
            }
        } catch (IOException e) {
            throw new MessagingException(1, "Unable to parse the message " + message.getUid(), e);
        }
    }

    /**
     * Builds the part tree of a BODYSTRUCTURE: multiparts with their parts, leaf parts with their
     * headers (type, transfer encoding, id, disposition) and their section id, "1", "2.1" ...
     */
    private void parseBodyStructure(ImapList bs, Part part, String id) throws MessagingException {
        // A multipart starts with a list. Children run until the first element that is not a list,
        // which is the subtype: ((text plain ...)(text html ...) "alternative") gives parts "1"
        // and "2" with subtype alternative, and a part nested under "2" gets "2.1".
        if (bs.getElementOrNone(0).isList()) {
            MimeMultipart multipart = new MimeMultipart(part.getContentType());
            int i = 0;
            for (; i < bs.size() && bs.getElementOrNone(i).isList(); i++) {
                MimeBodyPart child = new MimeBodyPart();
                parseBodyStructure(bs.getListOrEmpty(i), child, "TEXT".equals(id) ? Integer.toString(i + 1) : id + "." + (i + 1));
                multipart.addBodyPart(child);
            }
            multipart.setSubType(bs.getStringOrEmpty(i).getString().toLowerCase(Locale.ROOT));
            part.setBody(multipart);
            return;
        }
        // A single part lists type, subtype, parameters, id, description, encoding and size at
        // elements 0 to 6; ("TEXT" "PLAIN" ("CHARSET" "utf-8") ...) gives text/plain;
        // charset="utf-8".
        String mimeType = (bs.getStringOrEmpty(0).getString() + "/" + bs.getStringOrEmpty(1).getString()).toLowerCase(Locale.ROOT);
        StringBuilder contentType = new StringBuilder(mimeType);
        ImapList params = bs.getListOrEmpty(2);
        for (int i = 0; i + 1 < params.size(); i += 2) {
            contentType.append(";\n ").append(params.getStringOrEmpty(i).getString().toLowerCase(Locale.ROOT))
                    .append("=\"").append(params.getStringOrEmpty(i + 1).getString()).append('"');
        }
        // The size is the part's encoded byte count; it is copied onto MimeBodyPart parts and into
        // the disposition.
        long size = bs.getStringOrEmpty(6).getNumberOrZero();
        if (part instanceof MimeBodyPart) {
            // Only MimeBodyPart parts get Content-Type here; a single-part message keeps the type
            // from its parsed header.
            part.setHeader("Content-Type", contentType.toString());
            ((MimeBodyPart) part).setSize((int) size);
        }
        String contentId = bs.getStringOrEmpty(3).getString();
        if (!contentId.isEmpty() && !"NIL".equalsIgnoreCase(contentId)) {
            part.setHeader("Content-ID", contentId);
        }
        String encoding = bs.getStringOrEmpty(5).getString();
        if (!encoding.isEmpty() && !"NIL".equalsIgnoreCase(encoding)) {
            part.setHeader("Content-Transfer-Encoding", encoding.toLowerCase(Locale.ROOT));
        }
        // Elements from 7 on are scanned for the first list starting with attachment or inline;
        // text parts have a line count at 7, which this scan skips.
        for (int i = 7; i < bs.size(); i++) {
            ImapList disposition = bs.getListOrEmpty(i);
            if (disposition.is(0, "attachment") || disposition.is(0, "inline")) {
                StringBuilder value = new StringBuilder(disposition.getStringOrEmpty(0).getString().toLowerCase(Locale.ROOT));
                ImapList dispositionParams = disposition.getListOrEmpty(1);
                for (int j = 0; j + 1 < dispositionParams.size(); j += 2) {
                    value.append(";\n ").append(dispositionParams.getStringOrEmpty(j).getString().toLowerCase(Locale.ROOT))
                            .append("=\"").append(dispositionParams.getStringOrEmpty(j + 1).getString()).append('"');
                }
                // The size is added to the disposition, for example "attachment; filename="a.pdf";
                // size=2048".
                value.append(";\n size=").append(size);
                part.setHeader("Content-Disposition", value.toString());
                break;
            }
        }
        // A message that is not multipart stores "1", the section number of its only body.
        part.setHeader("X-Android-Attachment-StoreData", "TEXT".equals(id) ? "1" : id);
    }

    /**
     * Fetches the body of one part (the section in its X-Android-Attachment-StoreData header),
     * decodes its transfer encoding into a temp file body (encrypted when secure temp bodies are
     * set) and sets it on the part.
     */
    private void fetchPart(Message message, Part part, MessageRetrievalListener listener) throws MessagingException {
        // Parts without a section, that is parts not built by parseBodyStructure, are skipped.
        String[] storeData = part.getHeader("X-Android-Attachment-StoreData");
        if (storeData == null || storeData.length == 0) {
            return;
        }
        String section = storeData[0];
        if (listener != null) {
            // The literal listener reports download progress; finally removes it so later commands
            // report nothing.
            mConnection.setLiteralListener(listener.getLiteralListener());
        }
        List<ImapResponse> responses;
        try {
            responses = mConnection.executeSimpleCommand("UID FETCH " + message.getUid() + " (UID BODY.PEEK[" + section + "])");
        } finally {
            mConnection.setLiteralListener(null);
        }
        for (ImapResponse response : responses) {
            if (!response.isDataResponse(1, "FETCH")) {
                continue;
            }
            ImapString data = response.getListOrEmpty(2).getKeyedStringOrEmpty("BODY[");
            String[] encoding = part.getHeader("Content-Transfer-Encoding");
            // Secure temp bodies go through MimeParser.SecureTempFileBody; otherwise a plain
            // BinaryTempFileBody, both with the folder's suffix.
            BinaryTempFileBody body = mTempBodyUseSecure
                    ? new MimeParser.SecureTempFileBody(mTempBodySuffix, mFactory.getFileManager())
                    : new BinaryTempFileBody(mTempBodySuffix, mFactory.getFileManager());
            // The body is decoded by its Content-Transfer-Encoding, or passed with null when the
            // part has none.
            try (InputStream in = MimeUtility.decodeBody(data.getAsStream(), encoding == null ? null : encoding[0]);
                 OutputStream out = body.getOutputStream()) {
                IOUtils.copy(in, out);
            } catch (IOException e) {
                throw new MessagingException(1, "Unable to store part " + section, e);
            } finally {
                response.destroy();
            }
            // The body is set only after the copy succeeded; progress jumps to 100 once per part.
            part.setBody(body);
            if (listener != null) {
                listener.loadAttachmentProgress(100);
            }
        }
    }

    // ---- IDLE ----

    @Override
    public boolean isSupportIdle() {
        // False while no connection is held, even on a server that offers IDLE.
        return mConnection != null && mConnection.hasCapability("IDLE");
    }

    /**
     * IDLE on the open folder: every untagged response and the "+" that starts idling go to the
     * callback, until stopIdle ends it or the callback's refresh time passes without news (then
     * the idle is ended normally). forceStop drops the connection, which fails the call.
     */
    @Override
    public void sendIdle(PushCallback callback) throws MessagingException {
        checkOpen();
        ImapConnection connection = mConnection;
        // The read timeout becomes the refresh time: 10 minutes gives 600000 ms. finally restores
        // READ_TIMEOUT when the connection is still open.
        connection.setReadTimeout(callback.getIdleRefreshMinutes() * 60 * 1000);
        mIdleTag = connection.sendCommand("IDLE", false);
        // Set only once IDLE was sent, so stopIdle cannot write DONE before the command.
        mIdling = true;
        try {
            while (true) {
                ImapResponse response;
                try {
                    response = connection.readResponse();
                } catch (MessagingException e) {
                    // A timeout while still idling on an open connection sends DONE and keeps
                    // reading up to the tagged OK, so the call returns normally. A timeout after
                    // DONE was written finds mIdling false and is rethrown.
                    if (e.getCause() instanceof java.net.SocketTimeoutException && mIdling && connection.isOpen()) {
                        stopIdle();
                        continue;
                    }
                    throw e;
                }
                // The tagged reply to IDLE ends the call; a non-OK status throws.
                if (mIdleTag.equals(response.getTag())) {
                    if (!response.isOk()) {
                        throw new MessagingException(110, "IDLE failed: " + response.getStatusResponseText());
                    }
                    return;
                }
                // Everything else, including the "+" that starts idling, goes to the callback.
                callback.handleAsyncUntaggedResponse(response);
            }
        } finally {
            mIdling = false;
            if (connection.isOpen()) {
                connection.setReadTimeout(ImapConnection.READ_TIMEOUT);
            }
        }
    }

    /**
     * Ends a running IDLE (DONE); false when none runs.
     */
    @Override
    public boolean stopIdle() {
        // A local copy so the check and the write use the same connection.
        ImapConnection connection = mConnection;
        if (!mIdling || connection == null) {
            return false;
        }
        try {
            // Cleared before writing, so a second call returns false and DONE goes out once; when
            // writing fails the flag stays cleared.
            mIdling = false;
            connection.writeLine("DONE");
            return true;
        } catch (MessagingException e) {
            return false;
        }
    }

    /**
     * Called with false when the server reported a change: the idle ends so the folder can be
     * synced. With true (the server confirmed idling) it goes on.
     */
    @Override
    public void stopIdle(boolean hasMoreMessages) {
        // The true case leaves the idle running.
        if (!hasMoreMessages) {
            stopIdle();
        }
    }

    @Override
    public boolean forceStop() {
        ImapConnection connection = mConnection;
        if (connection == null) {
            return false;
        }
        // Closes the connection without DONE; a sendIdle blocked on it then fails on its read and
        // throws.
        connection.close();
        return true;
    }
}
