/*
 * Fetches one message's full body over IMAP, stores its text, HTML, snippet and any meeting info,
 * and marks it loaded. performSync opens the folder that holds the message and fetches the body
 * once. The folder parses it into remoteMessage and also hands the raw bytes to a listener that
 * copies them into the message's SMIMEFile. The parsed parts drive the repository updates, and the
 * raw copy goes to the EML manager for signed or encrypted mail or is deleted otherwise. Temp
 * files named with createSearchSuffix are removed at the end.
 */
package com.brivirix.hd3.data.service.imap;

import android.content.Context;
import android.text.TextUtils;

import com.brivirix.hd3.LogTimber;
import com.brivirix.hd3.api.base.ops.MessageBodyFetchOperation;
import com.brivirix.hd3.api.base.ops.MessageFetchSMIMEOperation;
import com.brivirix.hd3.data.TempDirectory;
import com.brivirix.hd3.data.message.ConversionUtilities;
import com.brivirix.hd3.domain.DomainFactory;
import com.brivirix.hd3.domain.entity.AccountEntity;
import com.brivirix.hd3.domain.entity.MailboxEntity;
import com.brivirix.hd3.domain.entity.MessageEntity;
import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.manager.AppChangeNotifier;
import com.brivirix.hd3.domain.model.ICalResult;
import com.brivirix.hd3.domain.platform.Store;
import com.brivirix.hd3.domain.platform.cypher.file.IFile;
import com.brivirix.hd3.domain.platform.cypher.file.SMIMEFile;
import com.brivirix.hd3.domain.repository.MessageRepository;
import com.brivirix.hd3.domain.utils.mime.MimeMessage;
import com.brivirix.hd3.domain.utils.mime.MimeUtility;
import com.brivirix.hd3.domain.utils.mime.mail.FetchProfile;
import com.brivirix.hd3.domain.utils.mime.mail.Folder;
import com.brivirix.hd3.domain.utils.mime.mail.Message;
import com.brivirix.hd3.domain.utils.mime.mail.Part;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Fetches a message's full body from the server, stores its parsed HTML and text, and marks it
 * loaded. A signed or encrypted message is kept as it came (its SMIMEFile) and opened by the
 * S/MIME code.
 */
public class ImapFetchHandler implements MessageBodyFetchOperation, MessageFetchSMIMEOperation {
    public static final String TAG = "ImapFetchHandler";
    private final Context mContext;
    private final AccountEntity mAccount;
    private final MailboxEntity mMailbox;
    private final DomainFactory mDomainFactory;
    /**
     * Fixed at construction; together with the mailbox key it names the folder's temp bodies and
     * the files the cleanup deletes.
     */
    private long mSearchTime;

    public ImapFetchHandler(DomainFactory domainFactory, AccountEntity account, MailboxEntity mailbox) {
        mContext = domainFactory.getContext();
        mAccount = account;
        mMailbox = mailbox;
        mDomainFactory = domainFactory;
        mSearchTime = System.currentTimeMillis();
    }

    /**
     * The whole body is always fetched, so fullFetch asks for nothing more.
     */
    @Override
    public int performSync(MessageEntity message, boolean fullFetch) {
        return performSync(message);
    }

    /**
     * Returns 5 when the mailbox type is 64 or above or the server work failed, and 0 otherwise,
     * including when the server no longer has the message or parsing throws MessagingException.
     * Only the full path sets the loaded flag.
     */
    @Override
    public int performSync(MessageEntity message) {
        // mailbox types from 64 on are not syncable
        if (mMailbox.getType() >= 64) {
            return 5;
        }
        Store remoteStore;
        Message remoteMessage = null;
        // Created before the fetch so the raw stream can be written into it; it is keyed by the
        // message id.
        final IFile smimeFile = new SMIMEFile(mDomainFactory.getFileManager(), message.getId());
        Folder remoteFolder = null;

        try {
            remoteStore = mDomainFactory.getOrCreateStore(mAccount);
            final String remoteServerId;
            // A non-empty protocol search info names the server folder to read from in place of
            // this handler's mailbox.
            if (!TextUtils.isEmpty(message.getProtocolSearchInfo())) {
                remoteServerId = message.getProtocolSearchInfo();
            } else {
                remoteServerId = mMailbox.getServerId();
            }
            final boolean needInAppEncryption = mDomainFactory.getComplianceManager().needInAppEncryption();

            remoteFolder = remoteStore.getFolder(remoteServerId);
            remoteFolder.open(Folder.OpenMode.READ_WRITE);
            remoteFolder.setTempBodySuffix(createSearchSuffix(message.getMailboxKey()));
            // When compliance requires in-app encryption, the folder writes its temp bodies in
            // secure form.
            remoteFolder.setTempBodyUseSecure(needInAppEncryption);

            remoteMessage = remoteFolder.getMessage(message.getServerId());
            if (remoteMessage == null) {
                // Returns 0 with nothing stored; the finally still closes the folder.
                return 0;
            }

            FetchProfile fp = new FetchProfile();
            // The whole body is requested so both the parsed message and the raw copy are
            // complete.
            fp.add(FetchProfile.Item.BODY);
            // The message as it came is kept as its S/MIME original, which the S/MIME code opens.
            remoteFolder.fetch(new Message[] {
                    remoteMessage
            }, fp, null, new Folder.MessageRawStreamListener() {
                @Override
                public void messageRawBody(InputStream in) {
                    // A copy failure is only logged and does not fail the sync.
                    try (OutputStream out = smimeFile.newBufferedOutputStream()) {
                        IOUtils.copy(in, out);
                    } catch (IOException e) {
                        LogTimber.tag(TAG).w(e, "S/MIME original");
                    }
                }

                @Override
                public boolean useParseMessage() {
                    // True lets the folder also parse the body into remoteMessage, which the code
                    // after the fetch reads.
                    return true;
                }
            });
        } catch (Exception ex) {
            LogTimber.tag(TAG).wtf(ex, "exception, ");
            remoteMessage = null;
        } finally {
            if (remoteFolder != null)
                remoteFolder.close(false);
        }

        // remoteMessage is null if getting the store, folder or message, or fetching the body, threw.
        if (remoteMessage == null) {
            return 5;
        }

        MimeMessage mimeMessage = (MimeMessage) remoteMessage;

        try {
            ArrayList<Part> viewables = new ArrayList<>();
            ArrayList<Part> attachments = new ArrayList<>();
            // collectParts splits the MIME tree into viewable parts, used for the body, and
            // attachment parts, which are scanned below for a calendar.
            MimeUtility.collectParts(mimeMessage, viewables, attachments);
            ConversionUtilities.BodyFieldData data =
                    ConversionUtilities.parseBodyFields(viewables);
            MessageRepository repository = mDomainFactory.getMessageRepository();
            AppChangeNotifier appChangeNotifier = mDomainFactory.getAppChangeNotifier();

            // The snippet is derived from the parsed text and HTML and kept on the entity, so the
            // loaded-flag update below writes the same value.
            message.setSnippet(repository.getSnippet(data.textContent, data.htmlContent));
            repository.updateBody(message.getId(), data.htmlContent, "", data.textContent);
            // A meeting mail keeps what its iCalendar part says: the meeting info and, for an
            // invitation or a cancellation, its flag.
            for (Part part : attachments) {
                String iCal = part.isMimeType("text/calendar") ? MimeUtility.getTextFromPart(part) : null;
                ICalResult meeting = iCal == null ? null
                        : mDomainFactory.getICalendarMeetingManager().parseICalMeetingToICalResult(iCal.getBytes(StandardCharsets.UTF_8));
                // Only the first calendar part that parses to a meeting is used; the loop stops
                // there.
                if (meeting != null) {
                    repository.updateMessage(message.getServerId(), message.getFlagRead(), true, message.getFlagMimeLoaded(), 0,
                            meeting.getRawMeetingInfo(), null, (int) message.getMailboxKey(), null, null, 0);
                    // OR-ing keeps the message's existing flags and adds the meeting's.
                    repository.updateMessageFlagAndLastReplyTime(message.getId(), message.getFlags() | meeting.getFlags(), null);
                    break;
                }
            }
            // Both multipart/signed and application/pkcs7-mime hand the raw copy to the S/MIME
            // parser; for any other message the copy is deleted.
            if (mimeMessage.isMimeType("multipart/signed") || mimeMessage.isMimeType("application/pkcs7-mime")) {
                mDomainFactory.getEmlManager().smimeParser(message, smimeFile, null);
            } else {
                smimeFile.delete();
            }
            // 1: body loaded
            repository.updateFlagLoadedAndSnippet(message.getId(), 1, message.getSnippet());
            appChangeNotifier.notifyMessageBodyChange(message);
        } catch (MessagingException e) {
            e.printStackTrace();
            // Returns 0 without setting the loaded flag or notifying; the finally cleanup still
            // runs.
            return 0;
        } finally {
            try {
                // Deletes this handler's temp bodies for the message's mailbox key; errors here
                // are only printed.
                File[] cacheFiles = TempDirectory.getTempDirectory().listFiles();
                String suffix = createSearchSuffix(message.getMailboxKey());
                String checkPrefix = "body_" + suffix;
                for (File file : cacheFiles) {
                    String filename = file.getName();
                    if (filename.startsWith(checkPrefix) || filename.startsWith(suffix)) {
                        file.delete();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    private String createSearchSuffix(long id) {
        return "simap_" + id + "_" + mSearchTime;
    }
}
