/*
 * Stores a header block as an ordered list of name/value pairs and turns it back into text. Every
 * lookup scans the whole list and compares names ignoring case. Duplicate names are allowed unless
 * setHeader collapses them. Nothing in the class reads the partial flag; it is only carried for
 * callers.
 */
package com.brivirix.hd3.domain.utils.mime;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The header block of a message or body part: fields in their order, names matched ignoring case.
 * Values are kept as they stand in the message, folded lines (CRLF plus white space) and encoded
 * words included, so a parsed header is written back unchanged.
 */
public class MimeHeader {
    /**
     * Each entry is a two-element array, with the name at index 0 and the value at index 1;
     * insertion order is also the output order of toString.
     */
    private final ArrayList<String[]> mFields = new ArrayList<>();

    private final boolean mPartial;

    public MimeHeader() {
        this(false);
    }

    /**
     * @param partial true when the fields were rebuilt from a few item properties rather than
     *                copied from a whole header block.
     */
    public MimeHeader(boolean partial) {
        mPartial = partial;
    }

    public boolean isPartial() {
        return mPartial;
    }

    public void addHeader(String name, String value) {
        mFields.add(new String[] {name, value});
    }

    /**
     * Replaces the first field of that name in place and removes the others, or appends the field
     * when there is none.
     */
    public void setHeader(String name, String value) {
        int first = -1;
        // Scanning from the end lets each later match be removed without shifting the indexes
        // still to visit: for fields A, B, A, A under name A, index 3 is removed when 2 is found,
        // 2 is removed when 0 is found, and 0 is replaced.
        for (int i = mFields.size() - 1; i >= 0; i--) {
            if (mFields.get(i)[0].equalsIgnoreCase(name)) {
                if (first >= 0) {
                    mFields.remove(first);
                }
                first = i;
            }
        }
        if (first >= 0) {
            // The replacement keeps the caller's spelling of the name, not the old one.
            mFields.set(first, new String[] {name, value});
        } else {
            addHeader(name, value);
        }
    }

    /**
     * Every value of the field in order, or null when there is none.
     */
    public String[] getHeader(String name) {
        ArrayList<String> values = new ArrayList<>();
        for (String[] field : mFields) {
            if (field[0].equalsIgnoreCase(name)) {
                values.add(field[1]);
            }
        }
        return values.isEmpty() ? null : values.toArray(new String[0]);
    }

    public String getFirstHeader(String name) {
        String[] values = getHeader(name);
        return values == null ? null : values[0];
    }

    public void removeHeader(String name) {
        mFields.removeIf(field -> field[0].equalsIgnoreCase(name));
    }

    public int size() {
        return mFields.size();
    }

    /**
     * Writes each field as "Name: value" and CRLF; values are written in UTF-8.
     */
    public void writeTo(OutputStream out) throws IOException {
        out.write(toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String[] field : mFields) {
            // Values go out exactly as stored, so folded values keep their CRLF continuation lines
            // and no new folding is added.
            sb.append(field[0]).append(": ").append(field[1]).append("\r\n");
        }
        return sb.toString();
    }
}
