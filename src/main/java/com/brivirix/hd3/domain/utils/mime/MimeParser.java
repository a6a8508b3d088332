package com.brivirix.hd3.domain.utils.mime;

import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.manager.FileManager;
import com.brivirix.hd3.domain.utils.mime.mail.Body;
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
import java.util.ArrayDeque;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.CountingInputStream;
import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.parser.AbstractContentHandler;
import org.apache.james.mime4j.parser.MimeStreamParser;
import org.apache.james.mime4j.stream.BodyDescriptor;
import org.apache.james.mime4j.stream.Field;
import org.apache.james.mime4j.stream.MimeConfig;

/**
 * Reads an RFC 822 / MIME stream into a part tree (mime4j's stream parser underneath). Headers are
 * kept as they stand; each leaf body, with its transfer encoding removed, is stored in a
 * BinaryTempFileBody named after the temp body suffix, encrypted through the file manager's secure
 * streams when asked. Nested message/rfc822 parts stay opaque bodies. Line length, header count
 * and nesting are not limited.
 */
public class MimeParser {
    private final FileManager mFileManager;

    private final boolean mSecureBodies;

    private final String mTempBodySuffix;

    MimeParser(FileManager fileManager, boolean secureBodies, String tempBodySuffix) {
        mFileManager = fileManager;
        mSecureBodies = secureBodies;
        mTempBodySuffix = tempBodySuffix;
    }

    /**
     * Adds the stream's headers and body to the target part and returns the number of bytes read.
     */
    int parse(InputStream in, Part target) throws IOException, MessagingException {
        MimeStreamParser parser = new MimeStreamParser(MimeConfig.PERMISSIVE);
        parser.setContentDecoding(false);
        parser.setNoRecurse();
        parser.setContentHandler(new Builder(target));
        CountingInputStream counter = new CountingInputStream(in);
        try {
            parser.parse(counter);
        } catch (MimeException e) {
            throw new MessagingException("Unable to parse message", e);
        }
        return counter.getCount();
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
        BinaryTempFileBody body = mSecureBodies
                ? new SecureTempFileBody(mTempBodySuffix, mFileManager)
                : new BinaryTempFileBody(mTempBodySuffix, mFileManager);
        try (OutputStream out = body.getOutputStream()) {
            IOUtils.copy(in, out);
        }
        return body;
    }

    /**
     * Builds the part tree from the parser's events: the target, then for each multipart its
     * parts, each on top of the stack while its fields and body arrive.
     */
    private class Builder extends AbstractContentHandler {
        private final ArrayDeque<Object> mStack = new ArrayDeque<>();

        private final Part mTarget;

        Builder(Part target) {
            mTarget = target;
        }

        @Override
        public void startMessage() {
            mStack.push(mTarget);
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
    public static class SecureTempFileBody extends BinaryTempFileBody {
        private final FileManager mFileManager;

        public SecureTempFileBody(String tempBodySuffix, FileManager fileManager) {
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
