package com.brivirix.hd3.domain.utils.mime;

import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.manager.ComplianceManager;
import com.brivirix.hd3.domain.manager.FileManager;
import com.brivirix.hd3.domain.utils.mime.mail.Address;
import com.brivirix.hd3.domain.utils.mime.mail.Body;
import com.brivirix.hd3.domain.utils.mime.mail.Message;
import com.brivirix.hd3.domain.utils.mime.mail.Part;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.CountingInputStream;
import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.parser.AbstractContentHandler;
import org.apache.james.mime4j.parser.MimeStreamParser;
import org.apache.james.mime4j.stream.BodyDescriptor;
import org.apache.james.mime4j.stream.Field;
import org.apache.james.mime4j.stream.MimeConfig;

/**
 * An RFC 822 / MIME message. Parsing keeps every header as it stands and stores each leaf body,
 * with its transfer encoding removed, in a temp file (BinaryTempFileBody, named after the temp
 * body suffix); when the compliance policy asks for in-app encryption those files are encrypted.
 * Such a body can be read or written once. Nested message/rfc822 parts stay opaque bodies.
 */
public class MimeMessage extends Message {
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
        mContent = new MimeBodyPart();
        MimeStreamParser parser = new MimeStreamParser(MimeConfig.PERMISSIVE);
        parser.setContentDecoding(false);
        parser.setNoRecurse();
        parser.setContentHandler(new Builder());
        CountingInputStream counter = new CountingInputStream(in);
        try {
            parser.parse(counter);
        } catch (MimeException e) {
            throw new MessagingException("Unable to parse message", e);
        }
        mSize = counter.getCount();
    }

    public MimeHeader getHeaders() throws MessagingException {
        return mContent.getHeaders();
    }

    public String getFirstHeader(String name) throws MessagingException {
        return getHeaders().getFirstHeader(name);
    }

    @Override
    public String getSubject() throws MessagingException {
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
                return new SimpleDateFormat(format, Locale.ENGLISH).parse(value);
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return null;
    }

    public String getMessageId() throws MessagingException {
        String messageId = MimeUtility.unfold(getFirstHeader("Message-ID"));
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
        return mSize;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        mContent.writeTo(out);
    }

    /**
     * Raw header bytes are read as UTF-8 when they are valid UTF-8 (RFC 6532), else as
     * ISO-8859-1. The value keeps its folding, with every line break made CRLF.
     */
    private static String fieldValue(Field field) {
        if (field.getRaw() == null) {
            return field.getBody();
        }
        byte[] raw = field.getRaw().toByteArray();
        String text;
        try {
            text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(raw)).toString();
        } catch (CharacterCodingException e) {
            text = new String(raw, StandardCharsets.ISO_8859_1);
        }
        String value = text.substring(text.indexOf(':') + 1).replaceFirst("^[ \t]+", "");
        return value.replaceAll("\r?\n", "\r\n");
    }

    private Body createBody(InputStream in) throws IOException {
        BinaryTempFileBody body = mComplianceManager.needInAppEncryption()
                ? new SecureTempFileBody(mTempBodySuffix, mFileManager)
                : new BinaryTempFileBody(mTempBodySuffix, mFileManager);
        try (OutputStream out = body.getOutputStream()) {
            IOUtils.copy(in, out);
        }
        return body;
    }

    /**
     * Builds the part tree from the parser's events: the message, then for each multipart its
     * parts, each on top of the stack while its fields and body arrive.
     */
    private class Builder extends AbstractContentHandler {
        private final ArrayDeque<Object> mStack = new ArrayDeque<>();

        @Override
        public void startMessage() {
            mStack.push(MimeMessage.this);
        }

        @Override
        public void endMessage() {
            mStack.pop();
        }

        @Override
        public void startBodyPart() {
            MimeBodyPart part = new MimeBodyPart();
            ((MimeMultipart) mStack.peek()).addBodyPart(part);
            mStack.push(part);
        }

        @Override
        public void endBodyPart() {
            mStack.pop();
        }

        @Override
        public void field(Field field) throws MimeException {
            try {
                ((Part) mStack.peek()).addHeader(field.getName(), fieldValue(field));
            } catch (MessagingException e) {
                throw new MimeException(e);
            }
        }

        @Override
        public void startMultipart(BodyDescriptor bd) throws MimeException {
            try {
                Part part = (Part) mStack.peek();
                MimeMultipart multipart = new MimeMultipart(part.getContentType());
                part.setBody(multipart);
                mStack.push(multipart);
            } catch (MessagingException e) {
                throw new MimeException(e);
            }
        }

        @Override
        public void endMultipart() {
            mStack.pop();
        }

        @Override
        public void preamble(InputStream is) throws IOException {
            ((MimeMultipart) mStack.peek()).setPreamble(IOUtils.toByteArray(is));
        }

        @Override
        public void body(BodyDescriptor bd, InputStream is) throws MimeException, IOException {
            try {
                Part part = (Part) mStack.peek();
                CountingInputStream decoded =
                        new CountingInputStream(MimeUtility.decodeBody(is, bd.getTransferEncoding()));
                part.setBody(createBody(decoded));
                if (part instanceof MimeBodyPart) {
                    ((MimeBodyPart) part).setSize(decoded.getCount());
                }
            } catch (MessagingException e) {
                throw new MimeException(e);
            }
        }
    }

    /**
     * A temp file body whose file holds the content encrypted through the file manager's secure
     * streams.
     */
    private static class SecureTempFileBody extends BinaryTempFileBody {
        private final FileManager mFileManager;

        SecureTempFileBody(String tempBodySuffix, FileManager fileManager) {
            super(tempBodySuffix, fileManager);
            mFileManager = fileManager;
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            try {
                return mFileManager.newSecureStream(new BufferedOutputStream(super.getOutputStream()));
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }

        @Override
        public InputStream getInputStream() throws MessagingException {
            try {
                return mFileManager.newSecureStream(new BufferedInputStream(super.getInputStream()));
            } catch (GeneralSecurityException e) {
                throw new MessagingException("Unable to open body", e);
            }
        }
    }
}
