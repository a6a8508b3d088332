/*
 * Holds a header block and a body for one MIME part and serialises them. Header calls go straight
 * to one MimeHeader; content type, disposition and content id are read from the first header of
 * each name, unfolded. writeTo rewrites Content-Type or Content-Transfer-Encoding from the body
 * before writing, so a body set after the headers still comes out matching them.
 */
package com.brivirix.hd3.domain.utils.mime;

import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.utils.mime.mail.Body;
import com.brivirix.hd3.domain.utils.mime.mail.BodyPart;
import com.brivirix.hd3.domain.utils.mime.mail.Multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * One part of a multipart body: a header block and a body. MimeMessage keeps its own content in
 * one, so the header rules here serve both.
 */
public class MimeBodyPart extends BodyPart {
    private final MimeHeader mHeader = new MimeHeader();

    private Body mBody;

    /**
     * Nothing here computes this; it stays 0 until setSize is called.
     */
    private int mSize;

    @Override
    public void addHeader(String name, String value) {
        mHeader.addHeader(name, value);
    }

    @Override
    public void removeHeader(String name) {
        mHeader.removeHeader(name);
    }

    @Override
    public void setHeader(String name, String value) {
        mHeader.setHeader(name, value);
    }

    @Override
    public String[] getHeader(String name) {
        return mHeader.getHeader(name);
    }

    @Override
    public Body getBody() {
        return mBody;
    }

    @Override
    public void setBody(Body body) {
        mBody = body;
    }

    @Override
    public String getContentType() {
        String contentType = MimeUtility.unfold(mHeader.getFirstHeader("Content-Type"));
        // A part without Content-Type counts as text/plain, so getMimeType and isMimeType work
        // from that default.
        return contentType == null ? "text/plain" : contentType;
    }

    @Override
    public String getMimeType() {
        return MimeUtility.getHeaderParameter(getContentType(), null).toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean isMimeType(String mimeType) {
        return getMimeType().equalsIgnoreCase(mimeType);
    }

    @Override
    public String getDisposition() {
        return MimeUtility.unfold(mHeader.getFirstHeader("Content-Disposition"));
    }

    @Override
    public String getContentId() {
        String contentId = MimeUtility.unfold(mHeader.getFirstHeader("Content-ID"));
        // Drops one leading < and one trailing > after trimming, so " <abc@x> " gives "abc@x"; an
        // id without brackets is kept as is.
        return contentId == null ? null : contentId.trim().replaceAll("^<|>$", "");
    }

    /**
     * The size the store announced, or after parsing the decoded size of the body.
     */
    @Override
    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        mSize = size;
    }

    MimeHeader getHeaders() {
        return mHeader;
    }

    /**
     * Writes the header block and the body. Before that, the headers are made to match the body:
     * a multipart's boundary goes into Content-Type when the header lacks it, and a leaf body's
     * own transfer encoding into Content-Transfer-Encoding.
     */
    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        if (mBody instanceof Multipart) {
            Multipart multipart = (Multipart) mBody;
            // Content-Type is replaced by the multipart's own type unless the body is a
            // MimeMultipart whose boundary equals the header's. A header with no boundary (null)
            // never equals one, so it is always replaced.
            String boundary = MimeUtility.getHeaderParameter(mHeader.getFirstHeader("Content-Type"), "boundary");
            if (!(multipart instanceof MimeMultipart)
                    || !((MimeMultipart) multipart).getBoundary().equals(boundary)) {
                mHeader.setHeader("Content-Type", multipart.getContentType());
            }
        } else if (mBody != null && mBody.getEncoding() != null) {
            mHeader.setHeader("Content-Transfer-Encoding", mBody.getEncoding());
        }
        mHeader.writeTo(out);
        // The CRLF ends the header block; with a null body, only the headers and this blank line
        // are written.
        out.write('\r');
        out.write('\n');
        if (mBody != null) {
            mBody.writeTo(out);
        }
    }
}
