/*
 * Holds an IMAP string value in memory and gives it out as text, as ASCII bytes or as a byte
 * stream, converting from the stored string on each call.
 */
package com.brivirix.hd3.api.imap.store.imap;

import com.brivirix.hd3.api.imap.ImapUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ImapSimpleString extends ImapString {
    private String mString;

    ImapSimpleString(String value) {
        // Null input becomes an empty string, so a freshly built instance never holds null.
        this.mString = value != null ? value : "";
    }

    @Override
    public void destroy() {
        mString = null;

        super.destroy();
    }

    @Override
    public String getString() {
        return mString;
    }

    @Override
    public byte[] toByteArray() {
        return ImapUtils.toAscii(mString);
    }

    @Override
    public InputStream getAsStream() {
        return new ByteArrayInputStream(ImapUtils.toAscii(mString));
    }

    @Override
    public String toString() {
        return "\"" + mString + "\"";
    }
}
