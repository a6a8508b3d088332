/*
 * Holds the parts of a multipart body together with the boundary that separates them when written.
 * A parsed body keeps the subtype and boundary from its Content-Type, so writing it reproduces the
 * same delimiters. A new one gets the mixed subtype and a generated boundary. The parser fills the
 * preamble through the package-private setter, and writeTo emits the preamble, the parts and the
 * closing delimiter in that order.
 */
package com.brivirix.hd3.domain.utils.mime;

import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.utils.mime.mail.BodyPart;
import com.brivirix.hd3.domain.utils.mime.mail.Multipart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.james.mime4j.util.MimeUtil;

/**
 * A multipart body: its subtype, boundary, the preamble before the first part, and the parts.
 */
public class MimeMultipart extends Multipart {
    private String mSubType;

    private final String mBoundary;

    private byte[] mPreamble;

    /**
     * A new multipart/mixed body with a fresh boundary.
     */
    public MimeMultipart() {
        mSubType = "mixed";
        mBoundary = MimeUtil.createUniqueBoundary();
    }

    /**
     * A body for a parsed Content-Type such as {@code multipart/alternative; boundary="b1"}; it
     * keeps that subtype and boundary.
     */
    public MimeMultipart(String contentType) {
        // contentType must not be null, because the mime type taken here is indexed directly. For
        // multipart/alternative the slash is at index 9, so the subtype is alternative.
        String mimeType = MimeUtility.getHeaderParameter(contentType, null);
        int slash = mimeType.indexOf('/');
        mSubType = slash >= 0 ? mimeType.substring(slash + 1) : "mixed";
        String boundary = MimeUtility.getHeaderParameter(contentType, "boundary");
        // A missing boundary parameter gets a generated one, which getContentType then reports.
        mBoundary = boundary != null ? boundary : MimeUtil.createUniqueBoundary();
    }

    public void setSubType(String subType) {
        mSubType = subType;
    }

    public String getBoundary() {
        return mBoundary;
    }

    void setPreamble(byte[] preamble) {
        mPreamble = preamble;
    }

    @Override
    public String getContentType() {
        return "multipart/" + mSubType + "; boundary=\"" + mBoundary + "\"";
    }

    /**
     * A multipart has no single content stream.
     */
    @Override
    public InputStream getInputStream() throws MessagingException {
        return null;
    }

    /**
     * Writes the preamble, each part after a delimiter line and the closing delimiter.
     */
    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        if (mPreamble != null && mPreamble.length > 0) {
            out.write(mPreamble);
            out.write(CRLF);
        }
        byte[] delimiter = ("--" + mBoundary).getBytes(StandardCharsets.US_ASCII);
        for (BodyPart part : mParts) {
            out.write(delimiter);
            out.write(CRLF);
            part.writeTo(out);
            // This CRLF and the next delimiter together form the line break that must precede
            // every boundary line. With boundary b1, a single part is written as --b1, CRLF, the
            // part, CRLF, then --b1-- and CRLF.
            out.write(CRLF);
        }
        out.write(delimiter);
        out.write('-');
        out.write('-');
        out.write(CRLF);
    }

    private static final byte[] CRLF = {'\r', '\n'};
}
