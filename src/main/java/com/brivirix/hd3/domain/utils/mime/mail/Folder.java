package com.brivirix.hd3.domain.utils.mime.mail;

import android.content.Context;

import com.google.common.annotations.VisibleForTesting;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.model.AttachmentDownloadListener;
import com.brivirix.hd3.domain.model.ISearchParams;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Subclasses must supply the abstract operations. Searching by flags, roles, temp body settings
 * and idle support have defaults here that either fail or do nothing.
 */
public abstract class Folder {
    public enum OpenMode {
        READ_WRITE,
        READ_ONLY,
    }

    public enum FolderType {
        HOLDS_FOLDERS,
        HOLDS_MESSAGES
    }

    /**
     * UNKNOWN is what getRole returns unless a subclass overrides it. OTHER is never returned by
     * this class.
     */
    public enum FolderRole {
        INBOX, TRASH, SENT, DRAFTS, OUTBOX, OTHER, UNKNOWN
    }

    /**
     * messageRetrieved receives both the retrieved message and the original message it was
     * requested for.
     */
    public interface MessageRetrievalListener {
        void messageRetrieved(Message message, Message originalMessage);

        void loadAttachmentProgress(int progress);

        AttachmentDownloadListener getLiteralListener();
    }

    /**
     * Callback interface that hands back the raw (rfc822) InputStream of a message.
     */
    public interface MessageRawStreamListener {
        void messageRawBody(InputStream in);
        boolean useParseMessage();
    }


    /**
     * Callbacks used by {@link Folder#copyMessages(Message[], Folder, MessageUpdateCallbacks)}
     * to report a changed UID or a message that could not be found.
     */
    public interface MessageUpdateCallbacks {
        void onMessageUidChange(Message message, String newUid) throws MessagingException;
        void onMessageNotFound(Message message) throws MessagingException;
    }

    public abstract void open(OpenMode mode) throws MessagingException;

    public abstract void pushOpen(OpenMode mode) throws MessagingException;

    public abstract void close(boolean abnormal);

    @VisibleForTesting
    public abstract boolean isOpen();

    public abstract OpenMode getMode() throws MessagingException;

    public abstract boolean canCreate(FolderType type);

    public abstract boolean create(FolderType type) throws MessagingException;

    public abstract boolean renameFolder(String newName) throws MessagingException;

    /**
     * @return true if the folder exists.
     */
    public abstract boolean exists() throws MessagingException;

    public abstract int getMessageCount() throws MessagingException;

    public abstract int getUnreadMessageCount() throws MessagingException;

    public abstract Message getMessage(String uid) throws MessagingException;

    /**
     * Java binds int arguments to this overload and long arguments to the next, so the argument
     * type picks the version.
     */
    public abstract Message[] getMessages(
            int start, int end,
            MessageRetrievalListener listener)
            throws MessagingException;

    public abstract Message[] getMessages(
            long start, long end,
            MessageRetrievalListener listener)
            throws MessagingException;

    public abstract Message[] getMessages(
            ISearchParams searchParams,
            MessageRetrievalListener listener)
            throws MessagingException;

    public abstract Message[] getMessages(String[] uids, MessageRetrievalListener listener)
            throws MessagingException;

    /**
     * Retrieves messages by flags. Not implemented by default.
     */
    public Message[] getMessages(
            Flag[] setFlags,
            Flag[] clearFlags,
            MessageRetrievalListener listener)
            throws MessagingException {
        // This default always fails. A subclass must override it to support searching by flags.
        throw new MessagingException("Not implemented");
    }

    public abstract String fetchGmailId(final Context context, String messageId) throws MessagingException;

    public abstract void uploadMessage(final Context context, final AccountEntity account,
                    Message message, final boolean isDraft) throws MessagingException;

    public abstract void appendMessage(final Context context, final AccountEntity account,
                    Message message, MessageEntity msg, final boolean isDraft) throws MessagingException;

    public abstract String updateMessage(final Context context, final AccountEntity account,
                    MessageEntity msg, final boolean isDraft) throws MessagingException;

    public abstract void importMessage(Message message, File file,
                                       final boolean isSeen, final String uid)
            throws MessagingException;

    /**
     * Copy the given messages into the specified folder.
     * @param messages The messages to copy.
     * @param folder The folder to copy them into.
     */
    public abstract void copyMessages(Message[] messages, Folder folder, MessageUpdateCallbacks callbacks)
            throws MessagingException;

    public abstract void setFlags(Message[] messages, Flag[] flags, boolean value)
            throws MessagingException;

    /**
     * Adds or removes labels for the message.
     *
     * @param message The message to change the labels for.
     * @param addLabels The labels to add to the message.
     * @param removeLabels The labels to remove from the message.
     */
    public abstract int setLabels(Message message, List<String> addLabels, List<String> removeLabels)
            throws MessagingException;

    public abstract Message[] expunge() throws MessagingException;

    /**
     * Fetches the given list of messages.
     *
     * @param messages The messages to populate.
     * @param fetchProfile Specifies what parts of the message to populate.
     * @param listener A listener that is notified as the request progresses.
     */
    public abstract void fetch(Message[] messages, FetchProfile fetchProfile,
                               MessageRetrievalListener listener,
                               MessageRawStreamListener rawStreamListener) throws MessagingException;

    /**
     * Deletes the folder.
     */
    public abstract void delete(boolean recurse) throws MessagingException;

    public abstract String getName();

    /**
     * Returns the permanent flags for this folder.
     *
     * @return A list of permanent flags.
     */
    public abstract Flag[] getPermanentFlags() throws MessagingException;

    /**
     * Defaults to UNKNOWN rather than OTHER.
     */
    public FolderRole getRole() {
        return FolderRole.UNKNOWN;
    }

    /**
     * Factory method for creating a message from a folder. The concrete type of message depends on
     * the underlying store.
     *
     * @param uid UID of the requested message.
     *
     * @return a Message for the given UID.
     *
     * @throws MessagingException
     */
    public abstract Message createMessage(String uid) throws MessagingException;

    /**
     * String concatenation and logging therefore show the folder name.
     */
    @Override
    public String toString() {
        return getName();
    }

    /**
     * Ignored by default, so the suffix has no effect unless a subclass overrides it.
     */
    public void setTempBodySuffix(String tempBodySuffix) {
    }

    /**
     * Ignored by default, like setTempBodySuffix.
     */
    public void setTempBodyUseSecure(boolean useSecure) {
    }

    /**
     * Check if Forward flag is supported by this folder.
     *
     * @return <code>true</code> is supported; <code>false</code> otherwise
     */
    public boolean supportForwardFlag() {
        // Defaults to false, so Flag.FORWARD is unsupported unless a subclass overrides this.
        return false;
    }

    /**
     * Sends the idle command to the server.
     * @param callback
     * @throws MessagingException
     */
    public void sendIdle(PushCallback callback) throws MessagingException {
    }

    /**
     * Returns false by default because there is no idle session to stop.
     */
    public boolean stopIdle() {
        return false;
    }

    /**
     * Returns false by default because there is nothing to stop.
     */
    public boolean forceStop() {
        return false;
    }

    /**
     * This overload takes hasMoreMessages, returns nothing, and is a no-op by default.
     */
    public void stopIdle(boolean hasMoreMessages) {
    }

    /**
     * Returns false by default. The sendIdle and stopIdle defaults are no-ops to match.
     */
    public boolean isSupportIdle() {
        return false;
    }
}
