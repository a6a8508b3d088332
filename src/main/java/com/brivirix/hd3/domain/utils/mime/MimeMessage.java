/*
 * Wraps one MimeBodyPart as a whole message: parse fills it through MimeParser, and every header,
 * body and type method delegates to it. The typed getters read the first matching header on each
 * call and turn it into a subject, date, message id or address list; nothing is cached. Each parse
 * asks the compliance manager whether bodies must be encrypted and reads the temp body suffix at
 * that moment, so the suffix must be set before parse to apply.
 */
package com.brivirix.hd3.domain.utils.mime;

import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.manager.ComplianceManager;
import com.brivirix.hd3.domain.manager.FileManager;
import com.brivirix.hd3.domain.utils.mime.mail.Address;
import com.brivirix.hd3.domain.utils.mime.mail.Body;
import com.brivirix.hd3.domain.utils.mime.mail.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;


/**
 * An RFC 822 / MIME message, parsed by MimeParser: every header is kept as it stands and each leaf
 * body, with its transfer encoding removed, goes to a temp file named after the temp body suffix,
 * encrypted when the compliance policy asks for in-app encryption. Such a body can be read or
 * written once.
 */
public class MimeMessage extends Message {
    /**
     * The forms are tried in order and the first that parses wins, so the forms with seconds come
     * before the minute-only ones. Each pair covers a value with and without the leading weekday,
     * and the last two accept a zone name instead of a numeric offset.
     */
    private static final String[] DATE_FORMATS = {
            "EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z",
            "EEE, d MMM yyyy HH:mm Z", "d MMM yyyy HH:mm Z",
            "EEE, d MMM yyyy HH:mm:ss z", "d MMM yyyy HH:mm:ss z",
    };

    private final ComplianceManager mComplianceManager;

    private final FileManager mFileManager;

    /**
     * The message's header block and body.
     */
    private MimeBodyPart mContent = new MimeBodyPart();

    private int mSize;

    /**
     * Passed to the parser as it stands; the stream constructor parses before this can be set.
     */
    private String mTempBodySuffix;

    public MimeMessage(ComplianceManager complianceManager, FileManager fileManager) {
        mComplianceManager = complianceManager;
        mFileManager = fileManager;
    }

    public MimeMessage(InputStream in, ComplianceManager complianceManager, FileManager fileManager)
            throws IOException, MessagingException {
        this(complianceManager, fileManager);
        parse(in);
    }

    public String getTempBodySuffix() {
        return mTempBodySuffix;
    }

    public void setTempBodySuffix(String tempBodySuffix) {
        mTempBodySuffix = tempBodySuffix;
    }

    /**
     * Replaces the headers and body with those read from the stream. Line length, header count
     * and nesting are not limited.
     */
    public void parse(InputStream in) throws IOException, MessagingException {
        // A fresh part is used so headers from an earlier parse are not mixed with the new ones.
        mContent = new MimeBodyPart();
        mSize = new MimeParser(mFileManager, mComplianceManager.needInAppEncryption(), mTempBodySuffix)
                .parse(in, mContent);
    }

    public MimeHeader getHeaders() throws MessagingException {
        return mContent.getHeaders();
    }

    public String getFirstHeader(String name) throws MessagingException {
        return getHeaders().getFirstHeader(name);
    }

    @Override
    public String getSubject() throws MessagingException {
        // A missing Subject gives null, since unfold and decode both return null for null.
        return MimeUtility.unfoldAndDecode(getFirstHeader("Subject"));
    }

    /**
     * The Date header, or null when it is missing or does not parse.
     */
    @Override
    public Date getSentDate() throws MessagingException {
        String value = MimeUtility.unfold(getFirstHeader("Date"));
        if (value == null) {
            return null;
        }
        // Comments such as "(UTC)" carry nothing the zone offset does not.
        value = value.replaceAll("\\([^)]*\\)", "").trim().replaceAll("\\s+", " ");
        for (String format : DATE_FORMATS) {
            try {
                // Locale.ENGLISH keeps weekday and month names in English whatever the device
                // locale. SimpleDateFormat.parse(String) need not use the whole text, so trailing
                // words after a matched form are ignored.
                return new SimpleDateFormat(format, Locale.ENGLISH).parse(value);
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return null;
    }

    public String getMessageId() throws MessagingException {
        String messageId = MimeUtility.unfold(getFirstHeader("Message-ID"));
        // A value folded straight after the colon is stored as CRLF plus " <id>". It unfolds to "
        // <id>", and trim removes that leading space.
        return messageId == null ? null : messageId.trim();
    }

    public Address[] getFrom() throws MessagingException {
        return Address.parse(getFirstHeader("From"));
    }

    public Address[] getReplyTo() throws MessagingException {
        return Address.parse(getFirstHeader("Reply-To"));
    }

    public Address[] getRecipients(RecipientType type) throws MessagingException {
        switch (type) {
            case TO:
                return Address.parse(getFirstHeader("To"));
            case CC:
                return Address.parse(getFirstHeader("Cc"));
            default:
                // Any type other than TO and CC reads Bcc.
                return Address.parse(getFirstHeader("Bcc"));
        }
    }

    @Override
    public void addHeader(String name, String value) {
        mContent.addHeader(name, value);
    }

    @Override
    public void removeHeader(String name) {
        mContent.removeHeader(name);
    }

    @Override
    public void setHeader(String name, String value) {
        mContent.setHeader(name, value);
    }

    @Override
    public String[] getHeader(String name) {
        return mContent.getHeader(name);
    }

    @Override
    public Body getBody() {
        return mContent.getBody();
    }

    @Override
    public void setBody(Body body) {
        mContent.setBody(body);
    }

    @Override
    public String getContentType() {
        return mContent.getContentType();
    }

    @Override
    public String getMimeType() {
        return mContent.getMimeType();
    }

    @Override
    public boolean isMimeType(String mimeType) {
        return mContent.isMimeType(mimeType);
    }

    @Override
    public String getDisposition() {
        return mContent.getDisposition();
    }

    @Override
    public String getContentId() {
        return mContent.getContentId();
    }

    /**
     * The number of bytes parsed, 0 for a message that was not parsed.
     */
    @Override
    public int getSize() {
        // Counts the raw stream bytes the parser consumed, not the decoded body sizes.
        return mSize;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        mContent.writeTo(out);
    }
}
