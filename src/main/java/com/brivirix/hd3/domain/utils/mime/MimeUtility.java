/*
 * Static helpers shared by the parser and the message classes. Header text is unfolded before
 * anything else reads it, then either decoded for display or split into a value and its
 * parameters. getHeaderParameter underlies decodeBody, getTextFromPart and collectParts. The body
 * helpers wrap or read a part's stream, so each one consumes the stream it is given.
 */
package com.brivirix.hd3.domain.utils.mime;

import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.utils.mime.mail.Body;
import com.brivirix.hd3.domain.utils.mime.mail.Multipart;
import com.brivirix.hd3.domain.utils.mime.mail.Part;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.james.mime4j.codec.Base64InputStream;
import org.apache.james.mime4j.codec.DecodeMonitor;
import org.apache.james.mime4j.codec.DecoderUtil;
import org.apache.james.mime4j.codec.QuotedPrintableInputStream;
import org.apache.james.mime4j.util.CharsetUtil;

/**
 * Header and body helpers of the MIME model: unfolding, RFC 2047 decoding, header parameters,
 * transfer decoding, text extraction and sorting a message's parts.
 */
public class MimeUtility {
    /**
     * The lookahead leaves the space or tab in place and matches only a break that starts a
     * continuation line; a break not followed by white space is kept. For example "Hi\r\n there"
     * unfolds to "Hi there".
     */
    private static final Pattern FOLD = Pattern.compile("\r?\n(?=[ \t])");

    /**
     * Removes the line breaks of a folded header value (RFC 5322 2.2.3); the white space that
     * starts each continuation line stays.
     */
    public static String unfold(String s) {
        return s == null ? null : FOLD.matcher(s).replaceAll("");
    }

    /**
     * Decodes RFC 2047 encoded words ("=?charset?B|Q?...?="); white space between two adjacent
     * encoded words is dropped, and malformed words stay as they are.
     */
    public static String decode(String s) {
        return s == null ? null : DecoderUtil.decodeEncodedWords(s, DecodeMonitor.SILENT);
    }

    public static String unfoldAndDecode(String s) {
        return decode(unfold(s));
    }

    /**
     * Returns a parameter of a structured header value such as
     * {@code text/plain; charset="utf-8"}, or with a null name the value before the first ';'.
     * Names match ignoring case; quotes and backslash escapes are removed. Null when absent.
     */
    public static String getHeaderParameter(String header, String name) {
        if (header == null) {
            return null;
        }
        // splitParameters always returns at least one entry, so get(0) exists even for an empty
        // header, which gives an empty string.
        ArrayList<String> fields = splitParameters(unfold(header));
        if (name == null) {
            return fields.get(0).trim();
        }
        // Index 0 is the value itself, so only later entries are parameters, and the first
        // matching name wins. For text/plain; charset="utf-8", the second entry splits at its '='
        // into charset and "utf-8", and unquote gives utf-8.
        for (int i = 1; i < fields.size(); i++) {
            String field = fields.get(i);
            // eq > 0 skips entries that have no '=' or nothing before it.
            int eq = field.indexOf('=');
            if (eq > 0 && field.substring(0, eq).trim().equalsIgnoreCase(name)) {
                return unquote(field.substring(eq + 1).trim());
            }
        }
        return null;
    }

    private static ArrayList<String> splitParameters(String header) {
        ArrayList<String> fields = new ArrayList<>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < header.length(); i++) {
            char c = header.charAt(i);
            // Inside quotes a backslash skips the next character, so an escaped quote does not end
            // the quoted text; outside quotes a backslash is literal.
            if (c == '\\' && quoted) {
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (c == ';' && !quoted) {
                fields.add(header.substring(start, i));
                start = i + 1;
            }
        }
        fields.add(header.substring(start));
        return fields;
    }

    private static String unquote(String value) {
        if (value.length() < 2 || value.charAt(0) != '"') {
            return value;
        }
        StringBuilder sb = new StringBuilder();
        // Stops at the first unescaped closing quote and drops anything after it; an unterminated
        // quoted value takes the rest of the string.
        for (int i = 1; i < value.length() && value.charAt(i) != '"'; i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                c = value.charAt(++i);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Wraps a body stream so that it reads the content with its transfer encoding (base64 or
     * quoted-printable) removed. Both decoders are lenient: bad characters are skipped. Any other
     * encoding (7bit, 8bit, binary, none) passes through.
     */
    public static InputStream decodeBody(InputStream in, String contentTransferEncoding) {
        if (contentTransferEncoding == null) {
            return in;
        }
        // Only the token before any ';' counts. It is lower-cased with Locale.ROOT, so Base64
        // matches whatever the default locale is.
        String encoding = getHeaderParameter(contentTransferEncoding, null).toLowerCase(Locale.ROOT);
        if ("base64".equals(encoding)) {
            return new Base64InputStream(in, DecodeMonitor.SILENT);
        }
        if ("quoted-printable".equals(encoding)) {
            return new QuotedPrintableInputStream(in, DecodeMonitor.SILENT);
        }
        return in;
    }

    /**
     * Reads a text part into a String in its charset. Without a charset parameter the bytes are
     * taken as UTF-8 unless they look like UTF-16LE; an unknown charset also falls back to UTF-8.
     * Returns null for a part that is not text or has no body. Reading consumes the body.
     */
    public static String getTextFromPart(Part part) {
        try {
            if (part == null || part.getBody() == null || !part.getMimeType().startsWith("text/")) {
                return null;
            }
            byte[] bytes;
            // try-with-resources closes the body stream even when reading fails.
            try (InputStream in = part.getBody().getInputStream()) {
                bytes = IOUtils.toByteArray(in);
            }
            String charsetName = getHeaderParameter(part.getContentType(), "charset");
            if (charsetName == null) {
                charsetName = new Utf16Detector(bytes, "UTF-8").getCharset();
            }
            Charset charset = CharsetUtil.lookup(charsetName);
            return new String(bytes, charset != null ? charset : StandardCharsets.UTF_8);
        } catch (IOException | MessagingException e) {
            return null;
        }
    }

    /**
     * Walks a part tree: text/plain and text/html parts that are not attachments go to viewables
     * in order, every other leaf part to attachments. A part is an attachment when its disposition
     * says so, or when it names a file (disposition filename, or content type name) and is not
     * marked inline.
     */
    public static void collectParts(Part part, ArrayList<Part> viewables, ArrayList<Part> attachments)
            throws MessagingException {
        Body body = part.getBody();
        if (body instanceof Multipart) {
            Multipart multipart = (Multipart) body;
            // Recurses depth-first in part order, so viewables keep document order; the multipart
            // containers themselves are never added.
            for (int i = 0; i < multipart.getCount(); i++) {
                collectParts(multipart.getBodyPart(i), viewables, attachments);
            }
            return;
        }
        String disposition = part.getDisposition();
        String dispositionType = getHeaderParameter(disposition, null);
        String fileName = getHeaderParameter(disposition, "filename");
        if (fileName == null) {
            fileName = getHeaderParameter(part.getContentType(), "name");
        }
        boolean attachment = "attachment".equalsIgnoreCase(dispositionType)
                || (fileName != null && !"inline".equalsIgnoreCase(dispositionType));
        if (!attachment && (part.isMimeType("text/plain") || part.isMimeType("text/html"))) {
            viewables.add(part);
        } else {
            attachments.add(part);
        }
    }
}
