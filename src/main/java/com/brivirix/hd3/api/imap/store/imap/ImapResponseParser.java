/*
 * Turns the byte stream into ImapResponse objects, one per readResponse call, with a single byte
 * of lookahead kept by peek and read. A status word sends the rest of the line to the response
 * code and the text. Anything else goes through readElements, which recurses through readList for
 * brackets and through readStringElement for atoms, quoted strings and literals. A malformed line
 * or an end of stream is an IOException.
 */
package com.brivirix.hd3.api.imap.store.imap;

import com.brivirix.hd3.domain.exception.MessagingException;
import com.brivirix.hd3.domain.model.AttachmentDownloadListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads IMAP responses (RFC 3501 section 7) from the server's stream: tagged, untagged ("*") and
 * continuation ("+") lines, with atoms, quoted strings, literals and nested lists. A status
 * response (OK, NO, BAD, BYE, PREAUTH) keeps its bracketed response code as a list and the rest of
 * its line as text.
 */
public class ImapResponseParser {
    private final InputStream mIn;
    private AttachmentDownloadListener mLiteralListener;

    public ImapResponseParser(InputStream in) {
        mIn = in;
    }

    /**
     * While set, the bytes of each literal read so far are reported to the listener; when it
     * answers false, reading stops with an IOException.
     */
    public void setLiteralListener(AttachmentDownloadListener listener) {
        mLiteralListener = listener;
    }

    public static boolean equalsIgnoreCase(String s1, String s2) {
        if (s1 != null && s2 != null) {
            return s1.equalsIgnoreCase(s2);
        }
        return s1 == s2;
    }

    public static boolean equalsIgnoreCase(ImapString s1, String s2) {
        return equalsIgnoreCase(s1 == null ? null : s1.getString(), s2);
    }

    /**
     * Reads one whole response. An end of stream is an IOException.
     */
    public ImapResponse readResponse() throws IOException, MessagingException {
        // A continuation keeps only its text; "+ Ready" gives a response with no elements and the
        // text Ready.
        int ch = peek();
        ImapResponse response;
        if (ch == '+') {
            read();
            response = new ImapResponse(null, true);
            skipSpace();
            response.setText(readRestOfLine());
            return response;
        }
        String tag = readAtom();
        // The untagged marker "*" becomes a null tag, which isTagged and the tag comparisons in
        // ImapConnection depend on.
        response = new ImapResponse("*".equals(tag) ? null : tag, false);
        skipSpace();
        if (peek() == '\r') {
            expectCrlf();
            return response;
        }
        ImapString first = readStringElement();
        response.add(first);
        // For a status word only the optional response code is parsed as elements. The rest is
        // free text that may hold characters, such as an unbalanced parenthesis, that readElements
        // would reject.
        if (isStatus(first.getString())) {
            skipSpace();
            if (peek() == '[') {
                read();
                response.add(readList(']'));
                skipSpace();
            }
            response.setText(readRestOfLine());
            return response;
        }
        readElements(response, '\r');
        expectCrlf();
        return response;
    }

    private static boolean isStatus(String s) {
        return "OK".equalsIgnoreCase(s) || "NO".equalsIgnoreCase(s) || "BAD".equalsIgnoreCase(s)
                || "BYE".equalsIgnoreCase(s) || "PREAUTH".equalsIgnoreCase(s);
    }

    /**
     * Adds elements to the list until the end character, which is not consumed.
     */
    private void readElements(ImapList list, char end) throws IOException {
        while (true) {
            skipSpace();
            int ch = peek();
            // The end character is left unread so the caller can consume it: readList reads the
            // bracket, and readResponse passes '\r' and then calls expectCrlf.
            if (ch == end) {
                return;
            }
            // A literal's own CRLF and data are consumed inside readLiteral, so a list that holds
            // a literal never reaches this check.
            if (ch == '\r') {
                throw new IOException("Unexpected end of line in a list");
            }
            if (ch == '(') {
                read();
                list.add(readList(')'));
            } else if (ch == '[') {
                read();
                list.add(readList(']'));
            } else {
                list.add(readStringElement());
            }
        }
    }

    private ImapList readList(char end) throws IOException {
        ImapList list = new ImapList();
        readElements(list, end);
        read();
        return list;
    }

    private ImapString readStringElement() throws IOException {
        int ch = peek();
        if (ch == '"') {
            read();
            return new ImapSimpleString(readQuoted());
        }
        if (ch == '{' || ch == '~') {
            return readLiteral();
        }
        return new ImapSimpleString(readAtom());
    }

    private String readQuoted() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int ch;
        while ((ch = read()) != '"') {
            // A backslash makes the next byte part of the value, so an escaped quote or backslash
            // is kept and does not end the string.
            if (ch == '\\') {
                ch = read();
            }
            out.write(ch);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * {n} or literal8 ~{n}, then CRLF and n bytes.
     */
    private ImapString readLiteral() throws IOException {
        if (peek() == '~') {
            read();
        }
        read();
        StringBuilder size = new StringBuilder();
        int ch;
        while ((ch = read()) != '}') {
            size.append((char) ch);
        }
        expectCrlf();
        // The '+' of a non-synchronizing literal is dropped, so {12+} gives 12. A size that is not
        // a number throws NumberFormatException, not IOException.
        int length = Integer.parseInt(size.toString().replace("+", ""));
        byte[] data = new byte[length];
        int pos = 0;
        while (pos < length) {
            // Reads at most 16384 bytes at a time, and InputStream.read may return fewer, so the
            // listener hears of progress at least once per chunk.
            int n = mIn.read(data, pos, Math.min(length - pos, 16384));
            if (n < 0) {
                throw new IOException("End of stream inside a literal");
            }
            pos += n;
            // The listener gets the running total; a 20000-byte literal read in two full chunks
            // reports 16384 and then 20000.
            if (mLiteralListener != null && !mLiteralListener.onAttachmentCopy(pos)) {
                throw new IOException("Literal reading aborted");
            }
        }
        return new ImapMemoryLiteral(data);
    }

    /**
     * An atom ends at a space, a parenthesis, a bracket that opens no section, or the line end;
     * a bracketed section inside it such as BODY[HEADER.FIELDS (DATE)] is part of it.
     */
    private String readAtom() throws IOException {
        StringBuilder sb = new StringBuilder();
        while (true) {
            int ch = peek();
            if (ch == ' ' || ch == '(' || ch == ')' || ch == '\r' || ch == ']') {
                break;
            }
            if (ch == '[') {
                // At the start of an atom, '[' ends it empty and leaves the bracket to the caller.
                // After text, as in BODY[, the whole bracketed section joins the atom.
                if (sb.length() == 0) {
                    break;
                }
                // Depth counting copies everything up to the matching ']', spaces and parentheses
                // included, so BODY[HEADER.FIELDS (DATE)] is one atom. A partial range such as
                // <0.100> that follows is appended by the main loop.
                int depth = 0;
                do {
                    ch = read();
                    if (ch == '[') depth++;
                    if (ch == ']') depth--;
                    sb.append((char) ch);
                } while (depth > 0);
                continue;
            }
            sb.append((char) read());
        }
        return sb.toString();
    }

    private String readRestOfLine() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int ch;
        while ((ch = read()) != '\r') {
            out.write(ch);
        }
        if (read() != '\n') {
            throw new IOException("Expected LF after CR");
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void skipSpace() throws IOException {
        while (peek() == ' ') {
            read();
        }
    }

    private void expectCrlf() throws IOException {
        if (read() != '\r' || read() != '\n') {
            throw new IOException("Expected CRLF");
        }
    }

    /**
     * -2 marks an empty lookahead. It differs from every byte value 0 to 255 and from the -1
     * end-of-stream result, which peek turns into an IOException.
     */
    private int mPeeked = -2;

    private int peek() throws IOException {
        if (mPeeked == -2) {
            mPeeked = mIn.read();
            if (mPeeked < 0) {
                throw new IOException("End of stream");
            }
        }
        return mPeeked;
    }

    private int read() throws IOException {
        int ch = peek();
        mPeeked = -2;
        return ch;
    }
}
