/*
 * Base for atoms, quoted strings and literals. Subclasses supply the text, bytes and stream, and
 * this class builds case-insensitive comparison and number and INTERNALDATE conversion on top of
 * getString.
 */
package com.brivirix.hd3.api.imap.store.imap;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A string element: an atom, a quoted string or a literal.
 */
public abstract class ImapString extends ImapElement {
    public static final ImapString EMPTY = new ImapSimpleString("");

    /**
     * The form of INTERNALDATE, e.g. "17-Jul-1996 02:44:25 -0700".
     */
    private static final String INTERNAL_DATE_FORMAT = "dd-MMM-yyyy HH:mm:ss Z";

    public abstract String getString();

    public abstract byte[] toByteArray();

    public abstract InputStream getAsStream();

    @Override
    public final boolean isList() {
        return false;
    }

    @Override
    public final boolean isString() {
        return true;
    }

    public boolean isEmpty() {
        return getString().isEmpty();
    }

    public boolean is(String s) {
        return s != null && s.equalsIgnoreCase(getString());
    }

    public boolean startsWith(String prefix) {
        String s = getString();
        return s.length() >= prefix.length() && s.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * The value as a number, or 0 when it is not one.
     */
    public long getNumberOrZero() {
        try {
            // Empty text, NIL or a value outside long range all give 0, the same as a real zero.
            return Long.parseLong(getString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The value read as an INTERNALDATE, or null when it is not one.
     */
    public Date getDateOrNull() {
        try {
            // SimpleDateFormat is not thread-safe, so each call builds its own. Locale.US keeps
            // month names such as Jul in English, and trim drops the leading space of a
            // space-padded day.
            return new SimpleDateFormat(INTERNAL_DATE_FORMAT, Locale.US).parse(getString().trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
